/*
 * Static helpers for a download app. The type checks compare the extension returned by
 * StringUtils.lastName against fixed lists. The rest covers file time, size and a recursive name
 * search, a saved download path kept in one file on external storage, SharedPreferences wrappers,
 * and creating and starting Xunlei library tasks for a URL or a torrent. createPaht must have
 * written the path file before replacePaht can return a path. Otherwise replacePaht shows a toast
 * and returns null.
 */
package com.ixbefen.luokedownload.baseActivity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.xunlei.downloadlib.XLDownloadManager;
import com.xunlei.downloadlib.XLTaskHelper;
import com.xunlei.downloadlib.parameter.BtIndexSet;
import com.xunlei.downloadlib.parameter.BtTaskParam;
import com.xunlei.downloadlib.parameter.GetTaskId;
import com.xunlei.downloadlib.parameter.P2spTaskParam;
import com.xunlei.downloadlib.parameter.TorrentFileInfo;
import com.xunlei.downloadlib.parameter.TorrentInfo;
import com.xunlei.downloadlib.parameter.XLConstant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FileUtils {
    private static final String PREFIX_VIDEO = "video/";

    public static boolean isVideoFile(String url) {
        // Every is* check uses String.equals on whatever lastName returns, so matching is exact
        // and case-sensitive; a name returning ".MP4" fails this list.
        String last_name = StringUtils.lastName(url);
        //input new format if you need
        return last_name.equals(".avi") || last_name.equals(".wmv") || last_name.equals(".mp4")
                || last_name.equals(".m3u8") || last_name.equals(".rmvb") || last_name.equals(".rm")
                || last_name.equals(".flv") || last_name.equals(".mkv") || last_name.equals(".mov")
                || last_name.equals(".mpg") || last_name.equals(".mpeg") || last_name.equals(".vob")
                || last_name.equals(".3gp") || last_name.equals(".ts");
    }

    public static boolean isIamge(String url) {
        String last_name = StringUtils.lastName(url);
        //input new format if you need
        return last_name.equals(".jpg") || last_name.equals(".png") || last_name.equals(".bmp")
                || last_name.equals(".tif") || last_name.equals(".gif") || last_name.equals(".pcx")
                || last_name.equals(".tga") || last_name.equals(".exif") || last_name.equals(".fpx")
                || last_name.equals(".svg") || last_name.equals(".psd") || last_name.equals(".cdr")
                || last_name.equals(".pcd") || last_name.equals(".dxf") || last_name.equals(".ufo")
                || last_name.equals(".eps") || last_name.equals(".ai") || last_name.equals(".raw")
                || last_name.equals(".WMF") || last_name.equals(".webp") || last_name.equals(".avif") || last_name.equals(".apng");
    }

    public static boolean isZip(String url) {
        String last_name = StringUtils.lastName(url);
        //input new format if you need
        return last_name.equals(".rar") || last_name.equals(".zip");
    }

    public static boolean isTorrent(String url) {
        String last_name = StringUtils.lastName(url);
        //input new format if you need
        return last_name.equals(".torrent");
    }

    public static boolean isExcel(String url) {
        String last_name = StringUtils.lastName(url);
        //input new format if you need
        return last_name.equals(".excel") || last_name.equals(".xls") || last_name.equals(".xlsx");
    }

    public static boolean isWord(String url) {
        String last_name = StringUtils.lastName(url);
        //input new format if you need
        return last_name.equals(".word") || last_name.equals(".doc") || last_name.equals(".docx");
    }

    public static boolean isPpt(String url) {
        String last_name = StringUtils.lastName(url);
        //input new format if you need
        return last_name.equals(".ppt") || last_name.equals(".pptx") || last_name.equals(".pps")
                || last_name.equals(".ppsx") || last_name.equals(".ppa") || last_name.equals(".ppam")
                || last_name.equals(".pot") || last_name.equals(".potx") || last_name.equals(".thmx");
    }

    /**
     * ".mov" also appears in isVideoFile, so a .mov name passes both checks and the caller's order
     * of checks decides which type wins.
     */
    public static boolean isMp3(String url) {
        String last_name = StringUtils.lastName(url);
        //input new format if you need
        return last_name.equals(".mp3") || last_name.equals(".wav") || last_name.equals(".wma")
                || last_name.equals(".mp2") || last_name.equals(".flac") || last_name.equals(".midi")
                || last_name.equals(".ra") || last_name.equals(".ape") || last_name.equals(".aac")
                || last_name.equals(".cda") || last_name.equals(".mov");
    }

    /**
     * Treats a name as a link when it ends in one of these top-level domains, or in ".url" or
     * ".html".
     */
    public static boolean isLink(String url) {
        String last_name = StringUtils.lastName(url);
        //input new format if you need
        return last_name.equals(".com") || last_name.equals(".net") || last_name.equals(".ru")
                || last_name.equals(".org") || last_name.equals(".de") || last_name.equals(".cn")
                || last_name.equals(".br") || last_name.equals(".uk") || last_name.equals(".info")
                || last_name.equals(".it") || last_name.equals(".fr") || last_name.equals(".url") || last_name.equals(".html");
    }

    public static boolean isTxt(String url) {
        String last_name = StringUtils.lastName(url);
        //input new format if you need
        return last_name.equals(".txt");
    }


    //文件的最后修改时间
    public static String getFileLastModifiedTime(File f) {
        // File.lastModified gives 0 for a missing file, so the result is then the epoch,
        // 1970/01/01, shifted into the device's local time zone.
        Calendar cal = Calendar.getInstance();
        long time = f.lastModified();
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy/MM/dd HH:mm:ss");
        cal.setTimeInMillis(time);

        return formatter.format(cal.getTime());
    }

    //获取文件大小，文件不存在则返回大小0
    public static long getFileSize(File f) {
        FileInputStream fis = null;
        long size = 0;
        if (f.exists()) {
            try {
                // If the file cannot be opened, the exception is thrown before length is read, so
                // size stays 0; the stream is only a readability probe and the size comes from
                // File.length.
                fis = new FileInputStream(f);
                size = f.length();
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return size;
        } else {
            return size;
        }
    }

    /**
     * Name of the file under the dataBase folder that holds the saved download path; createPaht
     * writes it and replacePaht reads it back.
     */
    private static final String FILENAME = "savePaht";

    public static void createPaht(String paht, Context context) {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {//判断sd卡是否挂载
            String sdcardPath = Environment.getExternalStorageDirectory() + "/P2P下载器/dataBase/";//得到路径
            File dir = new File(sdcardPath);//用的是file下的包
//                如果dir.exists（）不存在创建一个文件目录
            if (!dir.exists()) {
                dir.mkdirs();//文件不存在,创建目录，可以在应用启动的时候创建
            }
            String path = sdcardPath + "/" + FILENAME;//创建一个文件名字
            FileOutputStream out = null;//文件转换流
            try {
                // FileOutputStream truncates an existing file, so each call replaces the
                // previously saved path rather than appending to it.
                out = new FileOutputStream(path);//创建转换
                out.write(paht.getBytes("utf-8"));//写入文件
                out.close();//关闭
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(context, "SD卡没有挂载", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the string saved by createPaht, null if the read fails, and also null when storage
     * is not mounted, because path is only assigned inside the mounted branch.
     */
    public static String replacePaht(Context context) {
        String path = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String sdcardPath = Environment.getExternalStorageDirectory() + "/P2P下载器/dataBase/";
            path = sdcardPath + "/" + FILENAME;
            FileInputStream inStream = null;
            try {
                inStream = new FileInputStream(path);
                byte[] input = new byte[1024];
                StringBuffer sb = new StringBuffer();
                int len = 0;
                String text = null;
                // Reads in 1024-byte chunks and decodes each chunk with the platform default
                // charset before appending; read returns -1 at end of file, which ends the loop.
                while ((len = inStream.read(input)) > 0) {
                    text = new String(input, 0, len);
                    sb.append(text);
                }
                path = String.valueOf(sb);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "读取失败", Toast.LENGTH_SHORT).show();
                path = null;
            } finally {
                if (inStream != null) {
                    try {
                        inStream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        } else {
            Toast.makeText(context, "SD卡没有挂载", Toast.LENGTH_SHORT).show();
        }
        return path;
    }

    public static void saveSetting(String tag, String reading, Context context) {
        // Each tag gets its own preferences file named after the tag, holding one key of the same
        // name.
        SharedPreferences sharedPreferences = context.getSharedPreferences(tag, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(tag, reading);
        editor.commit();
    }

    /**
     * Uses the same one-file-per-tag scheme as saveSetting; commit writes synchronously. Reading a
     * tag back with the other type's getter throws ClassCastException, so one tag must keep one
     * type.
     */
    public static void saveIntSetting(String tag, int reading, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(tag, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(tag, reading);
        editor.commit();
    }

    /**
     * A tag that was never saved yields the fallback "one"; readIntSetting falls back to 0 and
     * readCitySetting to "BeiJing".
     */
    public static String readSettingFile(String tag, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(tag, Context.MODE_PRIVATE);
        return sharedPreferences.getString(tag, "one");//第二个参数是默认值
    }

    public static int readIntSetting(String tag, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(tag, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(tag, 0);//第二个参数是默认值
    }

    public static String readCitySetting(String tag, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(tag, Context.MODE_PRIVATE);
        return sharedPreferences.getString(tag, "BeiJing");//第二个参数是默认值
    }

    public static void ispreferences2(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("phone", Context.MODE_PRIVATE);//phone为所保存的文件的名字
        boolean isFirstRun = preferences.getBoolean("firststart", true);//判断应用程序第一次启动,true为默认值
        // Only the first call ever finds the default true and writes false; every later call reads
        // false and changes nothing. The method returns nothing, so it does not report which case
        // happened.
        if (isFirstRun) {
            SharedPreferences.Editor editor = preferences.edit();//实例化编辑器
            editor.putBoolean("firststart", false);//第一次运行时写入firststart的值为false,
            //之后再执行到判断处语句时,firststart的值已经变为false.
            editor.commit();//最后提交保存数据.
        }
    }

    //相当加载界面，只不过是动画效果
    public static void loading(Context context) {
        LottieAnimationView view = new LottieAnimationView(context);
        view.setAnimationFromJson("lottie/loading.json");
        view.setVisibility(View.VISIBLE);
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive values, e.g.
        // 10dp at density 2.75 gives 27.5 + 0.5 = 28.0, so 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static String getFilePath(String parent_path, String name) {
        // parent_path and name are joined directly, so parent_path needs a trailing separator for
        // the direct check to hit; otherwise the recursive search takes over and returns null if
        // nothing matches.
        if (fileIsExits(parent_path + name)) {
            return parent_path + name;
        } else {
            return getSubFilePath(parent_path, name);
        }
    }

    public static boolean fileIsExits(String strFile) {
        File f = new File(strFile);
        return f.exists();
    }

    public static String getSubFilePath(String parent_path, String name) {//查找顶级目录里面是否存在这个文件
        return findFile(parent_path, name);//文件递归查找函数
    }

    public static String findFile(String parent_path_name, String file_name) {
        String sfile = findSubFile(parent_path_name, file_name);
        if (sfile != null) {
            return sfile;
        }
        return null;
    }

    /**
     * Depth-first search that returns the absolute path of the first file whose name equals
     * targetFileName. A subdirectory is searched completely before later siblings are checked. The
     * order follows listFiles, which is not sorted.
     */
    private static String findSubFile(String baseDirName, String targetFileName) {
        String tempName = null;
        String mulu = null;
        File baseDir = new File(baseDirName);
        if (!baseDir.exists()) {
            return null;
        }
        File[] files = baseDir.listFiles();
        // listFiles returns null when the path is not a directory or cannot be read, so a plain
        // file passed as base ends the search here.
        if (files == null) {
            return null;
        }
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                mulu = files[i].getAbsolutePath();
                tempName = findSubFile(mulu, targetFileName);
                if (tempName != null) {
                    return tempName;
                }
            } else {
                tempName = files[i].getName();
                if (tempName.equals(targetFileName)) {
                    return files[i].getAbsolutePath();
                }
            }
        }
        return null;
    }


    /**
     * 添加迅雷下载任务
     */
    public static long addThunderTask(String downloadUrl, String localPath, String fileName, int id) {
        Log.e("测试", "addThunderTask id " + id);
        GetTaskId getTaskId = new GetTaskId();
        P2spTaskParam param = new P2spTaskParam();
        param.setCreateMode(XLConstant.XLCreateTaskMode.CONTINUE_TASK.ordinal());
        param.setFileName(fileName);
        param.setFilePath(localPath);
        param.setUrl(downloadUrl);
        // seq is a shared counter on the XLTaskHelper instance; incrementAndGet gives each created
        // task a new sequence id.
        param.setSeqId(XLTaskHelper.getInstance().seq.incrementAndGet());
        param.setCookie("");
        param.setRefUrl("");
        param.setUser("");
        param.setPass("");
        // The id parameter is only logged; the returned value is the task id that createP2spTask
        // put into getTaskId.
        int code = XLDownloadManager.getInstance().createP2spTask(param, getTaskId);
        System.out.println("code " + code);

        // 9000 is the code this class treats as successful creation; only then are the origin and
        // user agent set and the task started. On any other code the task is not started and
        // getTaskId's value is returned as is.
        if (code == 9000) {
            XLDownloadManager.getInstance().setDownloadTaskOrigin(getTaskId.getTaskId(), "out_app/out_app_paste");
            XLDownloadManager.getInstance().setOriginUserAgent(getTaskId.getTaskId(), "AndroidDownloadManager/5.41.2.4980 (Linux; U; Android 4.4.4; Build/KTU84Q)");
            XLDownloadManager.getInstance().startTask(getTaskId.getTaskId(), false);
        }

        System.out.println("task " + getTaskId.getTaskId());
        return getTaskId.getTaskId();
    }


    /**
     * 添加迅雷种子任务
     */
    public static long addXlTorrentTask(String torrent, String localPath, int[] selectFileIndexs, int id) {
        Log.e("测试", "addXlTorrentTask id " + torrent);
        TorrentInfo torrentinfo = new TorrentInfo();
        // getTorrentInfo fills torrentinfo from the torrent file; mSubFileInfo lists its files by
        // index, and the selection indexes refer to positions in that list.
        XLDownloadManager.getInstance().getTorrentInfo(torrent, torrentinfo);
        TorrentFileInfo[] tfilist = torrentinfo.mSubFileInfo;
        final BtTaskParam btParam = new BtTaskParam();
        btParam.setCreateMode(1);
        btParam.setFilePath(localPath);
        // At most three sub-files are downloaded at once by the BT task.
        btParam.setMaxConcurrent(3);
        btParam.setSeqId(XLTaskHelper.getInstance().seq.incrementAndGet());
        btParam.setTorrentPath(torrent);
        GetTaskId tid = new GetTaskId();
        int code = XLDownloadManager.getInstance().createBtTask(btParam, tid);
        // No task was made: its id stays 0, which callers read as an error code.
        if (code != 9000) {
            return tid.getTaskId();
        }
        // Builds the list to deselect as all file indexes minus the selected ones. For example, 4
        // files with selection {0, 2} leave deletes = [1, 3]. A duplicate or out-of-range selected
        // index is skipped because contains fails.
        List<Integer> deletes = new ArrayList<>();
        for (int j = 0; j < tfilist.length; j++) {
            deletes.add(j);
        }
        for (int i = 0; i < selectFileIndexs.length; i++) {
            if (deletes.contains(selectFileIndexs[i])) {
                // indexOf converts the value into a position first, so remove(int) drops that
                // element; calling remove with the raw index would remove by position instead.
                int index = deletes.indexOf(selectFileIndexs[i]);
                deletes.remove(index);
            }
        }
        // Deselection runs only for multi-file torrents with something left unselected; a
        // single-file torrent or a full selection downloads every file.
        if (tfilist.length > 1 && deletes.size() > 0) {
            BtIndexSet btset = new BtIndexSet(deletes.size());
            int j = 0;
            for (int index : deletes) {
                btset.mIndexSet[j] = index;
                j++;
            }
            XLDownloadManager.getInstance().deselectBtSubTask(tid.getTaskId(), btset);
        }
        // The DCDN start call is made once for each index from 0 to mFileCount - 1, with empty
        // strings for its other arguments.
        for (int file = 0; file < torrentinfo.mFileCount; file++) {
            XLDownloadManager.getInstance().startDcdn(tid.getTaskId(), file, "", "", "");
        }
        XLDownloadManager.getInstance().setTaskLxState(tid.getTaskId(), 0, 1);
        XLDownloadManager.getInstance().startTask(tid.getTaskId(), false);
        return tid.getTaskId();
    }
}
