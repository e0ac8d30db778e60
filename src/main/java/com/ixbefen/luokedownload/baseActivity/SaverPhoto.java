/*
 * Shows an image loaded with Glide from a pay link and lets the user save that image to the root
 * of external storage. The save button downloads the same link with OneHttpUtil.getFile, writes
 * the bytes with writeImage, reports the outcome in a toast and dismisses
 * OpenMemberAcitivity.mPopupSave. The other static helpers write a byte array to a file, download
 * a URL into memory, and read a stream into a byte array.
 */
package com.ixbefen.luokedownload.baseActivity;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.hjq.shape.view.ShapeTextView;
import com.ixbefen.luokedownload.R;
import com.ixbefen.luokedownload.activity.OpenMemberAcitivity;
import com.ixbefen.luokedownload.yyHttp.OneHttpUtil;
import com.lxj.xpopup.core.BasePopupView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SaverPhoto extends BasePopupView {
    private String mPayLink;

    private Context mContext;

    public SaverPhoto(Context context,String payLink) {
        super(context);
        mPayLink=payLink;
        mContext=context;
    }

    @Override
    protected int getInnerLayoutId() {
        return R.layout.saver_photo;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        ImageView imageView=findViewById(R.id.image_pay_photo);
        Glide.with(mContext).load(mPayLink).into(imageView);
        ShapeTextView saver_payLink=findViewById(R.id.register_succeed);
        saver_payLink.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only a 200 answer whose bytes were written is reported as saved.
                OneHttpUtil.getFile(mPayLink, new OneHttpUtil.GetFileCallBack() {
                    @Override
                    public void onGetFile(byte[] fileByt, int resultCode) {
                        // With the && short-circuit, writeImage is not called unless the code is
                        // 200, so a failed request creates no file.
                        if (resultCode == 200 && writeImage(Environment.getExternalStorageDirectory().getAbsolutePath()+"/p2p会员二维码.png",fileByt)) {
                            Toast.makeText(mContext,"已下载到文件夹",Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext,"下载失败",Toast.LENGTH_SHORT).show();
                        }
                        // Runs after both outcomes, so the popup closes whether or not the save
                        // worked.
                        OpenMemberAcitivity.mPopupSave.dismiss();
                    }
                });

            }
        });
    }

    /**
     * Opening the stream creates or truncates the file. True is returned only after every byte is
     * written. Any exception, such as a null array or a folder that can't be written, is printed
     * and gives false. Try-with-resources closes the stream on both paths.
     */
    public static  boolean writeImage(String path, byte[] bytes){
        try (FileOutputStream fos=new FileOutputStream(path)) {
            fos.write(bytes);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    //根据byte数组，生成文件
    public static void writeImageToDisk(byte[] img, String fileName) {
        try {
            File file = new File(fileName);
            // Missing parent folders are made first and createNewFile runs only in that case;
            // otherwise the FileOutputStream below creates the file.
            if (!file.getParentFile().exists()) {

                //创建所需文件夹

                file.getParentFile().mkdirs();

                //创建完文件夹后,创建文件(表示在已创建文件夹下,再创建一个文件)
                file.createNewFile();
            }
                FileOutputStream fos = new FileOutputStream(file);
                fos.write(img);
                fos.flush();
                fos.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取指定Url图片byte数据
    public static byte[] getImageFromNetByUrl(String strUrl) {
        try {
            URL url = new URL(strUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            // The connect timeout is 3000 ms. Any failure returns null, including a bad URL or an
            // error status that makes getInputStream throw.
            conn.setRequestMethod("GET"); //使用GET方法获取
            conn.setConnectTimeout(3000);//设置连接超时时间
            InputStream inStream = conn.getInputStream();//获取输入流
            return readInputStream(inStream);//获得图片的二进制数据
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 输入流转byte数组
     */
    public static byte[] readInputStream(InputStream inStream) throws Exception {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();

        // Reads at most 1024 bytes per call until read returns -1, e.g. a 2500-byte stream may
        // arrive as 1024, 1024 and 452, then closes the input stream.
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);

        }
        inStream.close();
        return outStream.toByteArray();
    }
}
