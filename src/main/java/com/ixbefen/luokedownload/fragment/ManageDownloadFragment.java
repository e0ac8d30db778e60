/*
 * Shows a two-page download manager: a ViewPager holds an unfinished-downloads list and a
 * finished-downloads list. Both lists are built from the rows SqliteBase.record returns, split by
 * state 2 (finished) versus any other state. onCreateView wires the tab labels, pages, adapters
 * and a popup menu that resumes, stops or batch-selects tasks. The static mManageAdapter,
 * mFirstPage and mSpeedHandler are shared with the nested StateBroadcast receiver, which rebuilds
 * the unfinished list on each ACTION_ONE broadcast and posts a running speed total to the handler.
 * onStart reapplies the chosen language and relabels the header and tabs.
 */
package com.ixbefen.luokedownload.fragment;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.blankj.utilcode.util.ThreadUtils;
import com.ixbefen.luokedownload.R;
import com.ixbefen.luokedownload.adapter.FinishAdapter;
import com.ixbefen.luokedownload.adapter.ManageAdapter;
import com.ixbefen.luokedownload.adapter.ViewPagerAdapter;
import com.ixbefen.luokedownload.baseActivity.DownloadService;
import com.ixbefen.luokedownload.baseActivity.FileUtils;
import com.ixbefen.luokedownload.baseActivity.SelectLine;
import com.ixbefen.luokedownload.baseActivity.StringUtils;
import com.ixbefen.luokedownload.finalData.FlagData;
import com.ixbefen.luokedownload.sqliteData.Sqlite;
import com.ixbefen.luokedownload.sqliteData.SqliteBase;
import com.ixbefen.luokedownload.widget.FinishDataBase;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.xunlei.downloadlib.XLTaskHelper;
import com.xunlei.downloadlib.parameter.XLTaskInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class ManageDownloadFragment  extends Fragment {

    private View mView;
    private TextView mSpeedText, mUnfinishedTab, mFinishedTab;
    private ImageView mImageView;
    private ViewPager mViewPager;
    private List<View> mList;
    private LottieAnimationView animation;
    /**
     * Static so StateBroadcast can reach it; BusSpeed creates it, and messages with what == 2
     * carry a formatted speed string for mSpeedText.
     */
    private static Handler mSpeedHandler;
    /**
     * Rows of the table whose state is not 2, rebuilt from scratch by readUnfinisd.
     */
    private List<ParameterItem> mUnDataRecord;
    /**
     * Rows of the table whose state is 2, rebuilt from scratch by readFile each time the finished
     * page is selected.
     */
    private List<FinishDataBase> mDataRecord;
    /**
     * Static so the receiver can reach this page's empty_show animation when it rebuilds the list.
     */
    private static View mFirstPage;
    private View mSecondPage;
    /**
     * Public and static so StateBroadcast can feed it; it is replaced with a new adapter each time
     * setRecyclerView runs.
     */
    public static ManageAdapter mManageAdapter;
    private FinishAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns this view and the framework attaches
        // it to the container.
        mView = inflater.inflate(R.layout.fragent_download_manage, container, false);
        mSpeedText = mView.findViewById(R.id.textView2);
        mImageView = mView.findViewById(R.id.dm_select);
        // The order of these calls matters. setTextSize must run before setViewPager because the
        // page listener resizes mUnfinishedTab and mFinishedTab. The pages must be inflated before
        // the recycler views look inside them. Both adapters must exist before readFile and
        // readUnfinisd fill them. mUnDataRecord must be filled before loadUnfinishedAnimation
        // checks whether it is empty.
        setTextSize();
        setViewPager();
        setRecyclerView();
        setFinisdRecyclerView();
        readFile();
        readUnfinisd();
        loadUnfinishedAnimation();
        BusSpeed();
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup lists three entries, and the selected position picks the action: 0
                // resumes, 1 stops everything, 2 starts batch selection.
                new XPopup.Builder(getContext())
                        .hasShadowBg(false)
                        .isClickThrough(true)
                        .isDestroyOnDismiss(true)
                        .offsetY(5)
                        .offsetX(15)
                        .atView(mImageView)
                        .asAttachList(new String[]{getResources().getString(R.string.home_management4),getResources().getString(R.string.home_management5),"批量处理"}, null,
                                new OnSelectListener() {
                                    @Override
                                    public void onSelect(int position, String text) {
                                        switch (position){
                                            case 0:
                                                // Before posting, a new empty Intent is stored in
                                                // SelectLine.mIntentService. Each row whose state is
                                                // neither 2 nor 1 is then posted to the default
                                                // EventBus.
                                                SelectLine.mTagDownload = "mode2";
                                                List<FinishDataBase> list = SqliteBase.record(getContext());
                                                SelectLine.mIntentService = new Intent();
                                                for (int i = 0; i < list.size(); i++){
                                                    if (list.get(i).state!=2 && list.get(i).state!=1){
                                                        EventBus.getDefault().post(list.get(i));
                                                    }
                                                }
                                                break;
                                            case 1:
                                                // Every row is stopped here, finished ones included,
                                                // and its task id and name are removed from the
                                                // DownloadService lists.
                                                List<FinishDataBase> list1 = SqliteBase.record(getContext());
                                                for (int i = 0; i < list1.size(); i++){
                                                    XLTaskHelper.getInstance().stopTask(list1.get(i).task);
                                                    DownloadService.mList.remove(list1.get(i).task);
                                                    DownloadService.mListTile.remove(list1.get(i).name);
                                                }
                                                // The table is read again after the tasks are
                                                // stopped, and only the rows found on this second
                                                // read are updated.
                                                List<FinishDataBase> data = SqliteBase.record(getContext());
                                                Sqlite sqlite = new Sqlite(getContext());
                                                SQLiteDatabase database = sqlite.getWritableDatabase();
                                                for (int i = 0; i < data.size(); i++){
                                                    // Unfinished rows get state 4 and speed 0. Rows are
                                                    // matched by their exact name.
                                                    if (data.get(i).state!=2){
                                                        ContentValues values = new ContentValues();
                                                        values.put("state", 4); //写状态
                                                        values.put("speed", 0);
                                                        database.update(Sqlite.TABLE, values, "name = ?", new String[]{data.get(i).name});
                                                    }
                                                }
                                                // The database is closed only after every update in
                                                // the loop has run.
                                                database.close();
                                                break;
                                            case 2:
                                                // Batch handling is delegated entirely to the
                                                // unfinished-list adapter.
                                                mManageAdapter.longClick();
                                                break;
                                        }

                                    }
                                },0,0)
                        .show();
            }
        });
        return mView;
    }

    /*
      加载语言模块
     */
    @Override
    public void onStart() {
        super.onStart();
        // The setting "true" selects Chinese and "false" selects English; any other value leaves
        // the current locale as it is.
        switch (FileUtils.readSettingFile("language",getContext())) {
            case "true" :
                swithLanguage(getContext(), Locale.CHINA);
                break;
            case "false" :
                swithLanguage(getContext(), Locale.ENGLISH);
                break;
        }
    }

    /*
      动画容器,未完成
     */
    private void loadUnfinishedAnimation(){
        // Finds the animation on the first page and plays it only while there are no unfinished
        // rows, hiding and pausing it otherwise.
        animation =  mFirstPage.findViewById(R.id.empty_show);
        if (mUnDataRecord.size()!=0){
            animation.pauseAnimation();
            animation.setVisibility(View.GONE);
        }else {
            animation.setVisibility(View.VISIBLE);
            animation.playAnimation();
        }
    }

    /*
      动画容器,已完成
     */
    private void loadFinishedAnimation(){
        // Same rule as loadUnfinishedAnimation, applied to the finished page.
        animation =  mSecondPage.findViewById(R.id.empty_show);
        if (mDataRecord.size()!=0){
            animation.pauseAnimation();
            animation.setVisibility(View.GONE);
        }else {
            animation.setVisibility(View.VISIBLE);
            animation.playAnimation();
        }
    }

    /*
      接受后台sever动态速度
     */
    private void BusSpeed(){
        // The handler is bound to the looper of the thread that calls BusSpeed, which is the
        // onCreateView thread, so handleMessage can touch mSpeedText safely even though
        // StateBroadcast sends from elsewhere.
        mSpeedHandler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Messages with any other what value are ignored; for example, a message whose obj
                // is "2 MB" sets the text to "  -  2 MB".
                if (msg.what == 2) {
                    mSpeedText.setText("  -  "+msg.obj.toString());
                }
            }
        };

    }

    /*
      编辑完成的下载
     */
    public void setFinisdRecyclerView(){
        // Finished downloads use a plain vertical list on the second page.
        RecyclerView mRecyclerView = mSecondPage.findViewById(R.id.manage_view_recycler2);
        LinearLayoutManager managers = new LinearLayoutManager(getContext());
        mAdapter = new FinishAdapter();
        mRecyclerView.setLayoutManager(managers);
        mRecyclerView.setAdapter(mAdapter);
    }

    /*
         变量化对象保存状态
    */
    public void readFile() {
        // Copies only name, size and source of each state-2 row into a fresh FinishDataBase. For
        // example, rows with states 2, 1 and 2 yield two entries.
        List<FinishDataBase> mDataBases = SqliteBase.record(getContext());
        mDataRecord = new ArrayList<>();
        for (int i = 0; i < mDataBases.size(); i++) {
            FinishDataBase data = new FinishDataBase();
            if (mDataBases.get(i).state == 2) {
                data.name = mDataBases.get(i).name;
                data.size = mDataBases.get(i).size;
                data.source = mDataBases.get(i).source;
                mDataRecord.add(data);
            }
        }
        // The whole list is handed to the adapter, then a full refresh is requested.
        mAdapter.addData(mDataRecord);
        mAdapter.notifyDataSetChanged();
    }

    /**
         变量化对象保存状态
     */
    public void readUnfinisd(){
        // Copies title, size, source, state, downloaded size and task for each row whose state is
        // not 2. speed and id keep their default 0 until StateBroadcast rebuilds the list.
        List<FinishDataBase> mDataBases = SqliteBase.record(getContext());
        mUnDataRecord = new ArrayList<>();
        for (int i = 0; i < mDataBases.size(); i++) {
            // An item is created for every row, but only rows that are not finished are added to
            // the list.
            ParameterItem data = new ParameterItem();
            if (mDataBases.get(i).state != 2) {
                data.title = mDataBases.get(i).name;
                data.totalFileSize = mDataBases.get(i).size;
                data.source = mDataBases.get(i).source;
                data.state = mDataBases.get(i).state;
                data.downloadedSize = mDataBases.get(i).downloadedSize;
                data.task = mDataBases.get(i).task;
                mUnDataRecord.add(data);
            }
        }
        mManageAdapter.addData(mUnDataRecord);
        mManageAdapter.notifyDataSetChanged();
    }

    /**
       缓冲区，未完成
     */
    public void setRecyclerView(){
        // The unfinished list lives on the first page, so setViewPager must already have inflated
        // mFirstPage.
        RecyclerView mRecyclerView = mFirstPage.findViewById(R.id.manage_view_recycler);
        mManageAdapter = new ManageAdapter(getContext());
        LinearLayoutManager managers = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(managers);
        mRecyclerView.setAdapter(mManageAdapter);

    }

    /**
       viewPager包含两个页面
     */
    public void setViewPager() {
        // The pages are inflated without a parent. Their order in mList gives the page indices: 0
        // is the unfinished list and 1 is the finished list.
        mFirstPage = LayoutInflater.from(getContext()).inflate(R.layout.downloading_recyclerview_recycler, null);
        mSecondPage = LayoutInflater.from(getContext()).inflate(R.layout.downloading_recyclerview_recycler2, null);
        mList = new ArrayList<>();
        mList.add(mFirstPage);
        mList.add(mSecondPage);
        mViewPager = mView.findViewById(R.id.manage_view_pager);
        ViewPagerAdapter mPagerAdapter = new ViewPagerAdapter(mList);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The selected tab gets size 20 and the other gets 14. Only page 1 reloads its
                // data and animation on selection; page 0 relies on readUnfinisd and the
                // broadcasts.
                switch (position) {
                    case 0:
                        mUnfinishedTab.setTextSize(20);
                        mFinishedTab.setTextSize(14);
                        break;
                    case 1:
                        mUnfinishedTab.setTextSize(14);
                        mFinishedTab.setTextSize(20);
                        readFile();
                        loadFinishedAnimation();
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
          改变字体大小，指示视图当前的状态
     */
    private void setTextSize() {
        // Each tab click sets the tab sizes and then switches the pager; when the page actually
        // changes, onPageSelected runs as well and sets the same sizes.
        mUnfinishedTab = mView.findViewById(R.id.textView3);
        mFinishedTab = mView.findViewById(R.id.textView4);
        mUnfinishedTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFinishedTab.setTextSize(14);
                mUnfinishedTab.setTextSize(20);
                mViewPager.setCurrentItem(0);
            }
        });
        mFinishedTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mUnfinishedTab.setTextSize(14);
                mFinishedTab.setTextSize(20);
                mViewPager.setCurrentItem(1);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /*
     语言模块切换
    */
    public void swithLanguage(Context context, Locale locale) {
        // Writes the locale into the shared Resources configuration using the current display
        // metrics, then calls onConfigurationChanged directly so the labels are reloaded in the
        // new language without recreating the fragment.
        Resources resources = context.getResources();// 获得res资源对象
        DisplayMetrics dm = resources.getDisplayMetrics();// 获得屏幕参数：主要是分辨率，像素等。
        Configuration config = resources.getConfiguration();// 获得设置对象
        config.locale = locale;
        resources.updateConfiguration(config, dm);
        this.onConfigurationChanged(config);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Relies on mView, which onCreateView sets; onStart reaches this only after the view
        // exists.
        TextView title = mView.findViewById(R.id.textView1);
        TextView unfinishedTab = mView.findViewById(R.id.textView3);
        TextView finishedTab = mView.findViewById(R.id.textView4);
        title.setText(R.string.home_management1);
        unfinishedTab.setText(R.string.home_management2);
        finishedTab.setText(R.string.home_management3);
    }

    /*
       存储保存进缓冲区池的的引用对象
    */
    public static class ParameterItem {

        /**
         * Filled only by StateBroadcast from the database row, and summed there to build the
         * header speed text.
         */
        public long speed;
        public String title;
        public String source;
        public long downloadedSize;
        public long totalFileSize;
        public int state;
        public long task;
        /**
         * Set only by StateBroadcast; readUnfinisd leaves it at 0.
         */
        public int id;

        @Override
        public String toString() {
            // task and id are not included in this text.
            return "ParameterItem{" +
                    "speed=" + speed +
                    ", title='" + title + '\'' +
                    ", source='" + source + '\'' +
                    ", downloadedSize=" + downloadedSize +
                    ", totalFileSize=" + totalFileSize +
                    ", state=" + state +
                    '}';
        }
    }


    /*
      广播
    */
    public static class StateBroadcast extends BroadcastReceiver {

        /**
         * Rebuilt on each ACTION_ONE broadcast and read afterwards by both the UI runnable and the
         * speed loop below.
         */
        private List<ParameterItem> mItemList;

        @Override
        public void onReceive(Context context, Intent intent) {
            // The full table is read on every broadcast before the action is checked.
            List<FinishDataBase> mDataBases = SqliteBase.record(context);
            // Only the ACTION_ONE broadcast rebuilds the list. A null mManageAdapter means no view
            // has been created yet, so there is nothing to update.
            if (intent.getAction().equals(FlagData.ACTION_ONE)) {
                if (mManageAdapter == null){ return;}
                XLTaskInfo info = intent.getExtras().getParcelable("info");
                mItemList = new ArrayList<>();
                for (int i = 0; i < mDataBases.size(); i++) {
                    if (mDataBases.get(i).state != 2) {
                        ParameterItem data = new ParameterItem();
                        data.title = mDataBases.get(i).name;
                        data.downloadedSize = mDataBases.get(i).downloadedSize;
                        data.speed = mDataBases.get(i).speed;
                        data.totalFileSize = mDataBases.get(i).size;
                        data.state = mDataBases.get(i).state;
                        data.source = mDataBases.get(i).source;
                        data.id = mDataBases.get(i).id;
                        data.task = mDataBases.get(i).task;
                        mItemList.add(data);
                    }
                }
                // The data is handed to the adapter on the receiver's thread, while the refresh
                // and the visibility change are posted to the UI thread through ThreadUtils.
                mManageAdapter.addData(mItemList);
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mManageAdapter.notifyDataSetChanged();
                        // The empty animation follows the list: shown only while it is empty.
                        mFirstPage.findViewById(R.id.empty_show).setVisibility(mItemList.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
            }
            // Each message carries the running total up to that item, so the last one holds the
            // sum. For example, speeds 100 and 250 give messages for 100 and then 350, and the
            // text ends showing 350 formatted. With an empty list no message is sent, and the text
            // keeps its last value.
            long speedData = 0;
            for (int i = 0; i < mItemList.size(); i++) {
                Message msg = new Message();
                msg.what = 2;
                speedData = speedData + mItemList.get(i).speed;
                msg.obj = StringUtils.convertFileSize(speedData);
                // The handler delivers each message on its own looper, so mSpeedText is updated on
                // the thread that created the handler.
                mSpeedHandler.sendMessage(msg);
            }
        }
    }
}
