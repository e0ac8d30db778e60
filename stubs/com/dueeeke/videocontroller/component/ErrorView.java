// Stand-in for DKPlayer's ErrorView (com.dueeeke.videocontroller.component): the view shown when
// the video cannot play (back, select_media).
package com.dueeeke.videocontroller.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.dueeeke.videocontroller.R;

public class ErrorView extends FrameLayout {

    public ErrorView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.dkplayer_layout_error_view, this, true);
    }
}
