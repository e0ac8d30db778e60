/*
 * Runs as a foreground service that starts link and torrent downloads through XLTaskHelper,
 * records each one in sqlite through SqliteBase, and watches the running ones until the service is
 * destroyed. Requests arrive as EventBus events. A TorrentFileInfo adds a link task. A Download
 * event goes to download(). A FinishDataBase event re-adds a stored task and saves its new task
 * id; autoDownload posts these at startup. A background thread polls every second, copies engine
 * status into sqlite and hands each record to attachInfo, which counts slow polls and stops or
 * re-adds stalled tasks. Selection state is read from static fields of DownloadNew and AdapterNew.
 */
package com.ixbefen.luokedownload.baseActivity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.blankj.utilcode.util.ToastUtils;
import com.ixbefen.luokedownload.DownloadNew;
import com.ixbefen.luokedownload.MainActivity;
import com.ixbefen.luokedownload.R;
import com.ixbefen.luokedownload.adapter.AdapterNew;
import com.ixbefen.luokedownload.bt.constant.TorrentFileInfo;
import com.ixbefen.luokedownload.entity.Download;
import com.ixbefen.luokedownload.finalData.FlagData;
import com.ixbefen.luokedownload.fragment.ManageDownloadFragment;
import com.ixbefen.luokedownload.sqliteData.SqliteBase;
import com.ixbefen.luokedownload.widget.FinishDataBase;
import com.xunlei.downloadlib.XLTaskHelper;
import com.xunlei.downloadlib.parameter.XLTaskInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadService extends Service {
    private long mTask;
    /**
     * Task ids added by onDownloadPk and by the selected-files branch of download are appended
     * here; this class never removes entries.
     */
    public static List<Long> mList = new ArrayList<>();
    /**
     * Titles of the selected torrent files whose task was added successfully in download, in the
     * order they were started.
     */
    public static List<String> mListTile = new ArrayList<>();
    private XLTaskInfo mTaskInfo;
    /**
     * Volatile so the polling thread sees the value set by onDestroy on the main thread; the loop
     * only checks it at the top of each pass.
     */
    private volatile boolean mDestroyed;
    public static String mPalyLink;

    public static Intent mIntentService;


    @Override
    public void onCreate() {
        super.onCreate();
        //创建前台通知
        receptionService();
        //订阅service
        EventBus.getDefault().register(this);
        //自动下载
        autoDownload();

        // Polls once a second until the service is destroyed. Only state 1 records are queried,
        // refreshed in sqlite, then passed to attachInfo for stall handling.
        new Thread(new Runnable() {

            @Override
            public void run() {
                while (!mDestroyed) {
                    try {

                        Thread.sleep(1000);

                        ManageDownloadFragment.ParameterItem fileItem = new ManageDownloadFragment.ParameterItem();

                        // The table is re-read on every pass, so rows inserted by the event
                        // handlers are picked up within about a second.
                        List<FinishDataBase> data = SqliteBase.record(getBaseContext());
                        for (int i = 0; i < data.size(); i++) {

                            if (data.get(i).state == 1) {
                                mTaskInfo = XLTaskHelper.getInstance().getTaskInfo(data.get(i).task);
                                System.out.println("getTaskInfo123-->" + mTaskInfo.mTaskStatus + "|" + mTaskInfo.mFileSize + "|" + mList.size() + "|" + data.get(i).name);

                                fileItem.title = data.get(i).name;
                                fileItem.downloadedSize = mTaskInfo.mDownloadSize;
                                fileItem.speed = mTaskInfo.mDownloadSpeed;
                                fileItem.totalFileSize = mTaskInfo.mFileSize;
                                fileItem.state = mTaskInfo.mTaskStatus;


                                //将最新的值存入sqlite
                                SqliteBase.conver(mTaskInfo.mTaskStatus, mTaskInfo.mFileSize, mTaskInfo.mDownloadSize, mTaskInfo.mDownloadSpeed, mTaskInfo.mTaskId, data.get(i).name);
                                //更新任务信息
                                attachInfo(SqliteBase.recordNamed(data.get(i).name));


                            }

                        }

                        // The broadcast carries the task info from the last state 1 record read,
                        // with an empty title, and is sent every pass even when no record is in
                        // state 1.
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("info", mTaskInfo);
                        bundle.putString("info_title", "");
                        sendBroadcast(new Intent(FlagData.ACTION_ONE)
                                .putExtras(bundle));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }
        }).start();


    }

    Notification notification;
    NotificationChannel notificationChannel;
    String CHANNEL_ID = "channel_id_01";
    String CHANNEL_NAME = "channel_name_test";
    int NOTIFICATION_ID = 1;

    /*
    创建前台通知
    */
    private void receptionService() {

        // Android O and later need a notification channel before a notification can be shown;
        // older versions build it without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setShowBadge(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);
            notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setContentTitle("p2p下载器")
                    .setContentText("高速引擎运行中")
                    .setSmallIcon(R.mipmap.logo)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.logo))
                    .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0))
                    .build();
        } else {
            notification = new Notification.Builder(this)
                    .setContentTitle("p2p下载器")
                    .setContentText("高速引擎运行中")
                    .setSmallIcon(R.mipmap.logo)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.logo))
                    .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0))
                    .build();
        }
        startForeground(NOTIFICATION_ID, notification);

    }


    /*
     订阅种子文件信息事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadPk(com.xunlei.downloadlib.parameter.TorrentFileInfo file) {

        // Duplicates are detected by file name; a name already in the table only shows a toast and
        // no task is added.
        List<FinishDataBase> sqliteData = SqliteBase.record(getBaseContext());
        if (SqliteBase.isExist(sqliteData, file.mFileName)) {
            ToastUtils.showLong("任务已存在");
            return;
        }

        // Saved under the app download path, then the folder DownloadNew.mFileName, then a
        // subfolder named after the file index, e.g. .../folder/3.
        String filePath = FileUtils.replacePaht(getApplicationContext()) + DownloadNew.mFileName + "/" + file.mFileIndex;
        mTask = FileUtils.addThunderTask(file.playUrl, filePath, file.mFileName, 1);
        Log.e("replacePaht12", DownloadNew.mFileName + "->" + file.mFileName);

        // The row starts with source "modeXl", zero sizes, state 1 and the new task id, so the
        // polling loop tracks it from its next pass.
        SqliteBase.insert("", filePath, file.mFileIndex, file.mFileName, "modeXl", 0L, 0L, 0L, 1, mTask, file.playUrl, 0, getApplicationContext());

        mList.add(mTask);

        ToastUtils.showLong("下载成功");

    }


    /*
     订阅下载事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(Download message) {
        // download treats position as a record id only when no torrent selection is pending, i.e.
        // when DownloadNew.mFileName is null.
        download(getApplicationContext(), message.getFilePath(), message.getPosition(), message.getLink());
    }


    private void autoDownload() {

        // Rows in state 0 or 1 are re-posted, so tasks that were waiting or running when the
        // service last stopped are added to the engine again with new task ids.
        List<FinishDataBase> data = SqliteBase.record(this);
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).state == 1 || data.get(i).state == 0) {
                Log.e("FinishDataBase123", data.get(i).state + "");
                EventBus.getDefault().post(data.get(i));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(FinishDataBase message) {
        Log.d("onFinishDataBase ", message.toString());
        // "modeXl" rows came from a link and are re-added by URL; any other source is re-added
        // from the saved torrent path for its one stored file index.
        if (message.source.equals("modeXl")) {
            Log.e("converNamed", "进入了3");
            mTask = FileUtils.addThunderTask(message.link, message.path, message.name, 2);
        } else {
            mTask = FileUtils.addXlTorrentTask(message.torrenPath, message.path, new int[]{message.saveIndex}, 3);
        }
        // Records the new task id against the row with this name, so the polling loop queries the
        // new task.
        SqliteBase.converTaskId(mTask, 1, message.name);

    }

    /*
     下载逻辑
     */


    private static String sTorrentPath;
    private static TorrentFileInfo sFileInfo;
    private static int[] sIndexes;
    private static int sIndex;

    /**
     * When DownloadNew.mFileName is null, it restarts the one stored record whose id equals
     * position. Otherwise it adds one torrent task per checked file in AdapterNew, saves each task
     * under address + "/" + index, and then clears DownloadNew's selection fields.
     */
    public void download(Context context, String address, int position, String link) {
        String mFileName = DownloadNew.mFileName;
        if (mFileName == null) {

            String torrentPath = null;
            String path = null;
            String name = null;
            FinishDataBase base = null;
            List<FinishDataBase> data = SqliteBase.record(context);
            // If several rows share the id, the last match wins, and sIndex keeps that row's save
            // index.
            for (FinishDataBase bean : data) {
                if (bean.id == position) {
                    torrentPath = bean.torrenPath;
                    path = bean.path;
                    sIndex = bean.saveIndex;
                    name = bean.name;
                    base = bean;
                }
            }


            sTorrentPath = torrentPath;
            sIndexes = new int[]{sIndex};
            Log.e("download exec ", base.toString());
            if (base.source.equals("modeXl")) {
                mTask = FileUtils.addThunderTask(base.link, path, base.name, 3);
            } else {
                mTask = FileUtils.addXlTorrentTask(sTorrentPath, path, sIndexes, 4);
            }
            SqliteBase.converTaskId(mTask, 1, name);
        } else {

            // Each checked index becomes its own task that downloads only that file of the
            // torrent, e.g. indexes {0, 2} give two tasks saved at address/0 and address/2.
            sIndexes = checkedIndexes();
            for (int i = 0; i < sIndexes.length; i++) {

                // Source "mode4" supplies a complete torrent path; any other source joins the
                // torrent folder and the file name.
                if (DownloadNew.source.equals("mode4")) {
                    sTorrentPath = DownloadNew.mTorrentPath;
                } else {
                    sTorrentPath = DownloadNew.mTorrentFilePath + DownloadNew.mFileName;
                }

                mTask = FileUtils.addXlTorrentTask(sTorrentPath, address + "/" + sIndexes[i], new int[]{sIndexes[i]}, 5);
                //返回值小于1000L时是错误码

                if (mTask < 1_000L) {
                    // A failed file only gets a toast; it is neither stored nor added to mList or
                    // mListTile.
                    Toast.makeText(context, "解析失败", Toast.LENGTH_SHORT).show();
                } else {
                    mListTile.add(AdapterNew.mListData.get(sIndexes[i]));

                    List<FinishDataBase> sqliteData = SqliteBase.record(getBaseContext());
                    // A title that already has a row only gets its task id updated; a new title
                    // gets a "mode2" row with state 1 and the given link.
                    if (SqliteBase.isExist(sqliteData, AdapterNew.mListData.get(sIndexes[i]))) {
                        SqliteBase.converTaskId(mTask, 1, AdapterNew.mListData.get(sIndexes[i]));
                        Toast.makeText(context, R.string.toast_permission8, Toast.LENGTH_SHORT).show();
                    } else {
                        String filePath = FileUtils.replacePaht(context) + mFileName + "/" + sIndexes[i];
                        SqliteBase.insert(sTorrentPath, filePath, sIndexes[i], AdapterNew.mListData.get(sIndexes[i]), "mode2", 0L, 0L, 0L, 1, mTask, link, 0, context);
                        Toast.makeText(context, R.string.toast_permission1, Toast.LENGTH_SHORT).show();
                    }

                    //将task存入mList中存储
                    mList.add(mTask);

                }
            }
            // With mFileName reset to null, the next Download event takes the single-record
            // restart path unless a new selection is made first.
            DownloadNew.source = "";
            DownloadNew.mFileName = null;
        }
    }

    //得到点击的复选框的角标返回集合
    public int[] checkedIndexes() {
        // Keys mapped to true are collected in the map's key iteration order; the result is also
        // kept in sIndexes, and an empty map gives a zero-length array.
        List<Integer> ints = new ArrayList<>();
        for (Integer j : AdapterNew.map.keySet()) {
            if (AdapterNew.map.get(j)) {
                ints.add(j);
            }
        }
        sIndexes = new int[ints.size()];
        for (int j = 0; j < ints.size(); j++) {
            sIndexes[j] = ints.get(j);
        }
        return sIndexes;
    }


    /*
   更新一波信息
    */
    public void attachInfo(FinishDataBase bean) {
        // Fresh engine status updates bean in memory; only the SqliteBase calls below persist it,
        // and errorCount is always saved at the end.
        XLTaskInfo taskInfo = XLTaskHelper.getInstance().getTaskInfo(bean.task);
        bean.state = taskInfo.mTaskStatus;

        bean.downloadedSize = taskInfo.mDownloadSize;
        bean.speed = taskInfo.mDownloadSpeed;
        // Whole percent from the float ratio, e.g. 512 of 2048 gives 0.25, so progress is 25;
        // integer division would give 0.
        bean.progress = (int) ((bean.downloadedSize / (float) bean.size) * 100);
        // A poll faster than 10240 resets the count, so errorCount counts consecutive slow polls.
        if (bean.speed > 10240L) {
            bean.errorCount = 0;
        }

        FileUtils.getFilePath(bean.path, bean.name);

        //没有速度，错误就累加
        if (bean.speed <= 10240L) {
            bean.errorCount += 1;
        }

        // A task with nothing downloaded gets 30 consecutive slow polls, about 30 seconds at one
        // poll per second, before it is stopped and marked 3. A task with data is restarted on its
        // sixth slow poll.
        if (bean.downloadedSize == 0) {

            if (bean.errorCount >= 30) {
                XLTaskHelper.getInstance().stopTask(bean.task);
                SqliteBase.converNamed(3, 0L, bean.name);

                bean.state = 3;
                bean.errorCount = 0;
            }

        } else {

            if (bean.errorCount > 5) {
                XLTaskHelper.getInstance().stopTask(bean.task);
                //恢复等待状态
                bean.state = 0;
                bean.errorCount = 0;

                // Restarting creates a fresh engine task from the stored link or torrent, so
                // bean.task changes and has to be saved.
                bean.task = addTorrentTask(bean);

                //将新的任务id写入sqlite
                SqliteBase.converTaskId(bean.task, 1, bean.name);
            }
        }
        SqliteBase.converErrorCount(bean.errorCount, bean.name);
    }

    /*
     种子任务再添加
     */
    public long addTorrentTask(FinishDataBase bean) {
        // Clears the stall count, then creates the task by source in the same way as the
        // FinishDataBase handler.
        bean.errorCount = 0;
        return XLTaskCreate(bean);
    }

    private long XLTaskCreate(FinishDataBase bean) {
        // This local shadows the field, so creating a task here leaves the service's mTask
        // unchanged.
        long mTask = 0;
        if (bean.source.equals("modeXl")) {
            mTask = FileUtils.addThunderTask(bean.link, bean.path, bean.name, 4);
        } else {
            mTask = FileUtils.addXlTorrentTask(bean.torrenPath, bean.path, new int[]{bean.saveIndex}, 6);
        }
        return mTask;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service cannot be bound and only runs when started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mDestroyed = true;
    }


}
