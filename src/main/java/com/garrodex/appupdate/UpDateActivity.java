/*
 * Shows an update prompt with a version name and scrollable release notes, then either downloads a
 * new APK inside the app or opens a share-folder link in the browser. Callers start it through one
 * of the static upDate overloads, which pack the link, notes, version name, flags and optional
 * share links into Intent extras. initData copies those extras into fields and views. In in-app
 * mode, the update button either downloads the direct link or first asks a parsing service to
 * resolve the share link, falling back to the direct link on any failure. The download writes to
 * one fixed update.apk path, shows progress in a DownloadDialog and then launches the system
 * installer, which has its own fallbacks if the launch fails.
 */
package com.garrodex.appupdate;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.miyouquan.library.DVPermissionUtils;
import com.garrodex.appupdate.util.DownloadDialog;
import com.garrodex.appupdate.util.FileUtils;
import com.garrodex.appupdate.util.HttpUtil;
import com.garrodex.appupdate.util.LogUtil;
import com.garrodex.appupdate.util.Utils;

import java.io.File;

import org.json.JSONObject;

/**
 * desc   :应用升级界面
 */
public class UpDateActivity extends Activity {

    /**
     * 版本描述的key
     */
    public static final String KEY_CONTENT = "content";
    /**
     * 版本号的key
     */
    public static final String KEY_VERSIONS_NAME = "versionsName";
    /**
     * 是否是强制更新的key
     */
    public static final String KEY_IS_ForcedUpdating = "isForcedUpdating";
    /**
     * 蓝奏云分享链接key
     */
    public static final String KEY_LAN_ZOU_URL = "lanZouUlr";
    /**
     * 蓝奏云分享文件夹链接key
     */
    public static final String KEY_LAN_ZOU_DIR_URL = "lanZouDirUlr";
    /**
     * 是否是链式下载key
     */
    public static final String KEY_IS_LinearChain = "isLinearChain";
    /**
     * 下载文件链接的key
     */
    public static final String KEY_LIKE = "link";
    private static final String TAG = "UpDateActivity";
    private TextView tv_content;
    private TextView tv_version;
    private TextView tv_update;
    private TextView tv_copy;
    private ImageView img_close;
    /**
     * When true, the update button downloads inside the app. When false, it only opens
     * lanZouDirUlr in the browser.
     */
    private boolean isLinearChain = false;
    /**
     * 文件保存路径
     */
    private String apkPath = "";
    /**
     * 要下载的文件链接
     */
    private String url = "";
    /**
     * 要下载文件的父链接
     */
    private String lanZouUrl;
    /**
     * Stays null when the first upDate overload is used, because getStringExtra returns null for
     * an absent extra.
     */
    private String lanZouDirUlr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. The downloader must be configured before any task is created,
        // apkPath must be set before the click listeners can read it, and the views must be found
        // before initData writes into them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_up_datae);
        initDownloader();
        // Every download reuses this single path, so a new download replaces the previous file
        // rather than adding another.
        apkPath = FileUtils.getThisAppInstallDir(this).concat("/update.apk");
        initView();
        initData();
    }

    /**
     * initialize file downloader
     * 初始化文件下载器
     */
    private void initDownloader() {
        // Sets up the download library with the application context and 15-second connect and read
        // timeouts; commit applies the settings. This runs on every onCreate of this activity.
        FileDownloader.setupOnApplicationOnCreate(getApplication())
                .connectionCreator(new FileDownloadUrlConnection
                        .Creator(new FileDownloadUrlConnection.Configuration()
                        .connectTimeout(15_000) // set connection timeout.
                        .readTimeout(15_000) // set read timeout.
                ))
                .commit();
    }

    /**
     * 跳转到应用更新界面
     *
     * @param context         activity
     * @param link            必填 下载文件地址
     * @param content         必填 更新版本描述
     * @param versionsName    必填 版本名字
     * @param isForcedUpdating 必填 是否是强制更新
     * @param isLinearChain   必填 是否是链式下载
     */
    public static void upDate(Context context, String link, String content, String versionsName,
                              boolean isForcedUpdating, boolean isLinearChain) {
        // Sets no share-link extras, so lanZouUrl is null and a tap in in-app mode goes straight
        // to download(url).
        Intent intent = new Intent(context, UpDateActivity.class);
        intent.putExtra(KEY_LIKE, link);
        intent.putExtra(KEY_CONTENT, content);
        intent.putExtra(KEY_VERSIONS_NAME, versionsName);
        intent.putExtra(KEY_IS_ForcedUpdating, isForcedUpdating);
        intent.putExtra(KEY_IS_LinearChain,isLinearChain);
        context.startActivity(intent);
    }

    /**
     * 跳转到应用更新界面 , 使用蓝奏云分享链接进行下载
     *
     * @param context         activity
     * @param link            必填 下载文件地址
     * @param content         必填 更新版本描述
     * @param versionsName    必填 版本名字
     * @param lanZouUlr       选填 蓝奏云分享链接
     * @param lanZouDirUlr    选填 蓝奏云分享文件夹链接
     * @param isForcedUpdating 必填 是否是强制更新
     * @param isLinearChain   必填 是否是链式下载
     */
    public static void upDate(Context context, String link, String content,String versionsName,
                              String lanZouUlr, String lanZouDirUlr,boolean isForcedUpdating,boolean isLinearChain){
        Intent intent = new Intent(context, UpDateActivity.class);
        intent.putExtra(KEY_LIKE, link);
        intent.putExtra(KEY_CONTENT, content);
        intent.putExtra(KEY_VERSIONS_NAME, versionsName);
        intent.putExtra(KEY_IS_ForcedUpdating, isForcedUpdating);
        intent.putExtra(KEY_IS_LinearChain,isLinearChain);
        intent.putExtra(KEY_LAN_ZOU_URL,lanZouUlr);
        intent.putExtra(KEY_LAN_ZOU_DIR_URL,lanZouDirUlr);
        context.startActivity(intent);
    }

    private void initData() {
        try {
            if (getIntent() != null) {
                Intent intent = getIntent();
                url = intent.getStringExtra(KEY_LIKE);
                tv_content.setText(intent.getStringExtra(KEY_CONTENT));
                tv_version.setText(intent.getStringExtra(KEY_VERSIONS_NAME));
                // A missing extra defaults to forced update, which hides the close button.
                // Together with the swallowed back key, this leaves no way to dismiss the screen
                // from here.
                boolean isForcedUpdating = intent.getBooleanExtra(KEY_IS_ForcedUpdating, true);
                // A missing extra defaults to false, so the update button opens the folder link
                // instead of downloading.
                isLinearChain = intent.getBooleanExtra(KEY_IS_LinearChain,false);
                lanZouUrl = intent.getStringExtra(KEY_LAN_ZOU_URL);
                lanZouDirUlr = intent.getStringExtra(KEY_LAN_ZOU_DIR_URL);
                if (isForcedUpdating) {
                    img_close.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            LogUtil.D("initData", "" + e);
        }
    }

    private void initView() {
        img_close = findViewById(R.id.img_close);
        tv_copy = findViewById(R.id.tv_copy);
        tv_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the folder link, not the file link. If it was never passed, the clipboard
                // receives null.
                Utils.setClipboardText(UpDateActivity.this,lanZouDirUlr);
                Toast.makeText(UpDateActivity.this,"已复制链接",Toast.LENGTH_SHORT).show();
            }
        });
        tv_version = findViewById(R.id.tv_version);
        tv_content = findViewById(R.id.tv_content);
        tv_content.setMovementMethod(new ScrollingMovementMethod());
        tv_update = findViewById(R.id.tv_update);
        tv_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLinearChain){
                    // With no share link (null or empty), the direct link is downloaded. Otherwise
                    // the share link is resolved first.
                    if (TextUtils.isEmpty(lanZouUrl)) download(url); else paresLanzous(lanZouUrl);
                }else {
                    Utils.openUrl(UpDateActivity.this,lanZouDirUlr);
                }

            }
        });
    }

    // start download
    // 开始下载
    private void download(String url) {
        // Removes any leftover update.apk from an earlier run before the new task writes to the
        // same path.
        FileUtils.delFile(apkPath);
        LogUtil.D(TAG,"apkPath: "+apkPath+"  url: "+url);
        final DownloadDialog dialog = new DownloadDialog(UpDateActivity.this);
        dialog.show();
        dialog.commentPopup.setInfo(0, "正在下载", 0, 0,"安装");
        dialog.commentPopup.setOnClickCallBack(new DownloadDialog.OnClickCallBack() {
            @Override
            public void OnClick(String string,View view) {
                // Inside this callback, url is the method parameter, not the field. Pausing by
                // generateId(url, apkPath) therefore targets the same task that is created below
                // with that url and path.
                if (string.equals("取消")){
                    FileDownloader.getImpl().pause(FileDownloadUtils.generateId(url, apkPath));
                    FileUtils.delFile(apkPath);
                }else {
                    // Any label other than the cancel text counts as the install button.
                    installingAPK();
                }
            }
        });
        LogUtil.D(TAG, apkPath);
        FileDownloader.getImpl().create(url)
                .setPath(apkPath)
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        // Example: 5,242,880 of 10,485,760 bytes gives 0.5, which is shown as 50.
                        // If totalBytes is 0, the float division gives NaN (cast to 0) or Infinity
                        // (cast to Integer.MAX_VALUE).
                        float fraction = (float) soFarBytes / totalBytes;
                        dialog.commentPopup.setInfo((int) (fraction * 100), "正在下载", soFarBytes, totalBytes,"安装");
                        LogUtil.D("progress: ", "" + fraction);
                    }

                    @Override
                    protected void blockComplete(BaseDownloadTask task) {

                    }


                    @Override
                    protected void completed(BaseDownloadTask task) {
                        // Uses the downloaded byte count for both "so far" and "total", so the
                        // dialog shows a full bar.
                        dialog.commentPopup.setInfo(100, "下载完成", task.getSmallFileSoFarBytes(), task.getSmallFileSoFarBytes(),"安装");
                        // Installation starts automatically. Enabling the button afterwards lets
                        // the user start the installer again if it was dismissed.
                        installingAPK();
                        dialog.commentPopup.setButtonEnabled(true);
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }


                    @Override
                    protected void warn(BaseDownloadTask task) {
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                    }

                    @Override
                    protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {

                    }
                }).start();
        dialog.show();
    }

    /**
     * Its public signature taking a View matches what an XML onClick handler needs. It is the only
     * exit this class offers when the back key is swallowed.
     */
    public void finish(View v) {
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK://点击了返回键
                // Returning true consumes the back press, so the activity is not closed by it. All
                // other keys go to the default handling.
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // installing the app
    // 安装 app
    private void installingAPK() {
        try {
            Intent intentInstall = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // setFlags replaces all flags, so on this branch the intent carries only the read
                // grant and no new-task flag.
                intentInstall.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//对目标应用临时授权该Uri所代表的文件
                LogUtil.E("UpDateActivity", "getPackageName: com.garrodex.appupdate.fileProvider----" + getApplicationContext().getPackageName());
                Uri uriData = FileProvider.getUriForFile(this, "com.ixbefen.p2pdownload", new File(apkPath));
                intentInstall.setDataAndType(uriData, "application/vnd.android.package-archive");
            } else {
                intentInstall.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
                intentInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            startActivity(intentInstall);
        } catch (Exception e) {
            LogUtil.E("UpDateActivity", "运行时错误: " + e);
            try {
                // Fallback chain: if the installer intent fails, FileUtils.openFile tries next. If
                // that also throws, the share link is opened in the browser, and that link may be
                // null.
                FileUtils.openFile(this,apkPath);
            } catch (Exception e1) {
                e1.printStackTrace();
                Utils.openUrl(UpDateActivity.this,lanZouUrl);
            }
        }
    }

    /**
     * 蓝奏云解析链接
     *
     * @param lanZousLink 蓝奏云分享链接
     */
    private void paresLanzous(String lanZousLink) {
        // The share link is trimmed and appended as-is to the query of the parsing service.
        String lanzousUrl = "http://update.example/index.php?r=proxy/parseLanzous&url=" + (lanZousLink.trim());
        // Shows an indeterminate progress dialog that the user can cancel. The callback dismisses
        // it before parsing the response.
        final ProgressDialog dialog = ProgressDialog.show(this, "", "正在获取...", true, true);
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.get(lanzousUrl, new HttpUtil.CallBack() {
            @Override
            public void onCallBack(String response) {
                dialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    String msg = jsonObject.getString("msg");
                    // getString throws if the url key is missing. That lands in the catch below,
                    // which also falls back to the direct link.
                    String newDownloadUrl = jsonObject.getString("url");
                    // Only a code of 200 together with a non-empty resolved url downloads the
                    // resolved link. Every other outcome downloads the url field, because this
                    // method has no url parameter to shadow it.
                    if (code == 200) {
                        if (!TextUtils.isEmpty(newDownloadUrl)) {
                            download(newDownloadUrl);
                        } else {
                            download(url);
                        }
                    }else {
                        download(url);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    download(url);
                }
            }
        });
    }

    /**
     * 获取手机权限
     */
    public void getPermission() {
        String[] PERMISSION_ALL;
        // Builds the list of permissions to check from the library's file-storage group.
        PERMISSION_ALL = DVPermissionUtils.arrayConcatAll(DVPermissionUtils.PERMISSION_FILE_STORAGE
        );
        // Requests permissions only when at least one is missing. Granting does nothing further,
        // while a denial shows a toast saying that storage access is needed to update.
        if (!DVPermissionUtils.verifyHasPermission(getApplicationContext(), PERMISSION_ALL)) {
            DVPermissionUtils.requestPermissions(getApplicationContext(), PERMISSION_ALL, new DVPermissionUtils.OnPermissionListener() {
                @Override
                public void onPermissionGranted() {

                }

                @Override
                public void onPermissionDenied() {
                    Toast.makeText(getApplicationContext(), "权限申请失败,请允许存储权限才能正常更新", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
