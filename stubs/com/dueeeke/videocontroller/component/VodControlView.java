// Stand-in for DKPlayer's VodControlView (com.dueeeke.videocontroller.component): the bottom bar
// (scale in a LinearLayout, fullscreen).
package com.dueeeke.videocontroller.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.dueeeke.videocontroller.R;

public class VodControlView extends FrameLayout {

    public VodControlView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.dkplayer_layout_vod_control_view, this, true);
    }
}
