// Stand-in for DKPlayer's StandardVideoController (com.dueeeke.videocontroller): holds the control
// components over the VideoView, shows the one that fits the play state, and has a lock button
// (id lock) that locks the controls.
package com.dueeeke.videocontroller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.dueeeke.videocontroller.component.CompleteView;
import com.dueeeke.videocontroller.component.ErrorView;
import com.dueeeke.videocontroller.component.PrepareView;
import com.dueeeke.videoplayer.player.VideoView;

public class StandardVideoController extends FrameLayout {

    private final View lockButton;
    private boolean locked;
    private int playState = VideoView.STATE_IDLE;

    public StandardVideoController(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.dkplayer_layout_standard_controller, this, true);
        lockButton = findViewById(R.id.lock);
        lockButton.setOnClickListener(v -> {
            locked = !locked;
            lockButton.setSelected(locked);
        });
    }

    public void addControlComponent(View... components) {
        for (View component : components) {
            // Below the lock button, which stays on top.
            addView(component, indexOfChild(lockButton));
        }
        setPlayState(playState);
    }

    public boolean isLocked() {
        return locked;
    }

    /** Called by the VideoView when its play state changes. */
    public void setPlayState(int state) {
        playState = state;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ErrorView) show(child, state == VideoView.STATE_ERROR);
            else if (child instanceof PrepareView) show(child, state == VideoView.STATE_IDLE);
            else if (child instanceof CompleteView) show(child, false);
        }
    }

    private static void show(View view, boolean visible) {
        view.setVisibility(visible ? VISIBLE : GONE);
    }
}
