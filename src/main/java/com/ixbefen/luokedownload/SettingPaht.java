/*
 * Lists the top-level folders of external storage so one can be chosen, and shows the current path
 * above them. onCreate fills folders, marks each row as unselected in the adapter's shared
 * mapPath, then hands the list to the adapter. The static mPathHandler lets other code change the
 * shown path: a message with what 1 sets the text to its obj, and any other message is ignored.
 */
package com.ixbefen.luokedownload;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixbefen.luokedownload.adapter.SettingPathAdapter;
import com.ixbefen.luokedownload.baseActivity.FileUtils;
import com.ixbefen.luokedownload.baseActivity.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SettingPaht extends AppCompatActivity {
    List<File> folders = new ArrayList<>();
    /**
     * Static so that senders need no reference to this activity. It is replaced on each onCreate
     * and bound to the looper of the thread running onCreate, which is the main thread for an
     * activity.
     */
    public static Handler mPathHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_path);
        StringUtils.setAndroidNativeLightStatusBar(SettingPaht.this, true);
        SettingPathAdapter handlerAdapter = new SettingPathAdapter();
        RecyclerView rv = findViewById(R.id.setting_path_lv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rv.setLayoutManager(layoutManager);
        rv.setAdapter(handlerAdapter);
        File file = Environment.getExternalStorageDirectory();
        File[] files = file.listFiles();

        // Storage that can't be listed gives no rows.
        for (File f : files == null ? new File[0] : files) {
            if (f.isDirectory()) {
                folders.add(f);
            }
        }

        // Marks every row as unselected. Keys are row indices, so they must follow the order of
        // folders.
        for (int i = 0; i < folders.size(); i++) {
            SettingPathAdapter.mapPath.put(i, false);
        }

        handlerAdapter.addData(folders);
        handlerAdapter.notifyDataSetChanged();
        TextView pahtShow = findViewById(R.id.path_show);
        // Starts with the text FileUtils.replacePaht returns for this context, until a handler
        // message replaces it.
        pahtShow.setText(FileUtils.replacePaht(this));
        mPathHandler = new Handler(Looper.myLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(msg.what == 1){
                    pahtShow.setText((msg.obj).toString());
                }
            }
        };
    }


}
