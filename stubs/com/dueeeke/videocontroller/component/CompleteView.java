// Stand-in for DKPlayer's CompleteView (com.dueeeke.videocontroller.component): the view shown when
// playback ends, with its stop_fullscreen button.
package com.dueeeke.videocontroller.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.dueeeke.videocontroller.R;

public class CompleteView extends FrameLayout {

    public CompleteView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.dkplayer_layout_complete_view, this, true);
    }
}
