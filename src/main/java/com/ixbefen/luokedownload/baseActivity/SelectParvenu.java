package com.ixbefen.luokedownload.baseActivity;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixbefen.luokedownload.R;
import com.ixbefen.luokedownload.adapter.SelectLineAdapter;
import com.lxj.xpopup.core.BottomPopupView;

import java.util.Arrays;

/**
 * Line choice popup of the download tab (kept in DownloadFragment.mLinePopup). It lists the line
 * names DownloadFragment.city() maps; SelectLineAdapter saves the pick, tells the region label and
 * closes the popup.
 */
public class SelectParvenu extends BottomPopupView {

    public SelectParvenu(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_select_parvenu;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        RecyclerView recyclerView = findViewById(R.id.select_parvenu_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        SelectLineAdapter adapter = new SelectLineAdapter();
        adapter.addData(Arrays.asList("北京", "天津", "上海", "杭州", "福州", "广州", "深圳",
                "湛江", "中山", "桂林", "梧州", "南宁", "惠州", "青岛"));
        recyclerView.setAdapter(adapter);
    }
}
