// Stand-in for DKPlayer's TitleView (com.dueeeke.videocontroller.component): the top bar with
// back, the title and the cast button.
package com.dueeeke.videocontroller.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dueeeke.videocontroller.R;

public class TitleView extends FrameLayout {

    private final TextView title;

    public TitleView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.dkplayer_layout_title_view, this, true);
        title = findViewById(R.id.title);
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }
}
