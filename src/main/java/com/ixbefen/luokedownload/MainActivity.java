package com.ixbefen.luokedownload;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ixbefen.luokedownload.app.LjjApp;
import com.ixbefen.luokedownload.baseActivity.BaseAcitivityXp;
import com.ixbefen.luokedownload.baseActivity.DownloadService;
import com.ixbefen.luokedownload.baseActivity.StringUtils;
import com.ixbefen.luokedownload.finalData.FlagData;
import com.ixbefen.luokedownload.fragment.DownloadFragment;
import com.ixbefen.luokedownload.fragment.ManageDownloadFragment;
import com.ixbefen.luokedownload.sqliteData.Sqlite;

/**
 * Home screen: the download tab and the manage tab. It starts DownloadService and listens to its
 * one_brodest broadcast while it lives. The intent it was opened with stays its intent, so
 * DownloadFragment finds a magnet link from a VIEW intent there.
 */
public class MainActivity extends AppCompatActivity {

    private Fragment mDownloadFragment;
    private Fragment mManageFragment;
    private TextView mTabDownload, mTabManage;
    private ManageDownloadFragment.StateBroadcast mStateBroadcast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        StringUtils.setAndroidNativeLightStatusBar(MainActivity.this, true);
        setFragment();
        setTab();
        //启动下载服务
        startService(new Intent(this, DownloadService.class));
        mStateBroadcast = new ManageDownloadFragment.StateBroadcast();
        registerReceiver(mStateBroadcast, new IntentFilter(FlagData.ACTION_ONE));
        // Without the storage permission the permission popup asks for it; on grant it creates
        // the database, the default download folder and the language setting.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            BaseAcitivityXp.showDialogxp(MainActivity.this);
        }
    }

    /**
     * Both fragments are added once (a recreated activity finds them again by tag); the manage
     * tab starts hidden.
     */
    private void setFragment() {
        FragmentManager manager = getSupportFragmentManager();
        mDownloadFragment = manager.findFragmentByTag("download");
        mManageFragment = manager.findFragmentByTag("manage");
        if (mDownloadFragment == null) {
            mDownloadFragment = new DownloadFragment();
            mManageFragment = new ManageDownloadFragment();
            manager.beginTransaction()
                    .add(R.id.main_container, mDownloadFragment, "download")
                    .add(R.id.main_container, mManageFragment, "manage")
                    .hide(mManageFragment)
                    .commitNow();
        }
    }

    private void setTab() {
        mTabDownload = findViewById(R.id.main_tab_download);
        mTabManage = findViewById(R.id.main_tab_manage);
        mTabDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(mDownloadFragment, mManageFragment);
            }
        });
        mTabManage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(mManageFragment, mDownloadFragment);
            }
        });
        mTabDownload.setSelected(!mDownloadFragment.isHidden());
        mTabManage.setSelected(mDownloadFragment.isHidden());
    }

    private void showTab(Fragment show, Fragment hide) {
        getSupportFragmentManager().beginTransaction().show(show).hide(hide).commit();
        mTabDownload.setSelected(show == mDownloadFragment);
        mTabManage.setSelected(show == mManageFragment);
    }

    /**
     * 数据库创建
     */
    public static void createDatabasse() {
        Sqlite sqlite = new Sqlite(LjjApp.getContext());
        sqlite.getWritableDatabase();
        sqlite.close();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mStateBroadcast);
    }
}
