// Stand-in for DKPlayer's VideoView (com.dueeeke.videoplayer.player), a video renderer: a plain
// view that keeps the url, headers, controller, scale type, decoder factory and play state and
// can put itself full screen on its activity's window. It decodes and draws no video.
package com.dueeeke.videoplayer.player;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dueeeke.videocontroller.StandardVideoController;

import java.util.Map;

public class VideoView extends FrameLayout {

    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;

    private String url;
    private Map<String, String> headers;
    private StandardVideoController controller;
    private PlayerFactory playerFactory;
    private int screenScaleType;
    private int playState = STATE_IDLE;
    private boolean fullScreen;

    public VideoView(Context context) {
        super(context);
        setBackgroundColor(0xFF000000);
    }

    public void setUrl(String url, Map<String, String> headers) {
        this.url = url;
        this.headers = headers;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setVideoController(StandardVideoController controller) {
        if (this.controller != null) removeView(this.controller);
        this.controller = controller;
        if (controller != null) {
            addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            controller.setPlayState(playState);
        }
    }

    public void setScreenScaleType(int screenScaleType) {
        // The scale type is only stored in this stub and nothing reads it, where DKPlayer scales
        // the rendered picture with it.
        this.screenScaleType = screenScaleType;
    }

    public void setPlayerFactory(PlayerFactory playerFactory) {
        this.playerFactory = playerFactory;
    }

    /** Lays the view over the whole window of its activity. */
    public void startFullScreen() {
        Activity activity = findActivity(getContext());
        if (activity == null || fullScreen) return;
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        fullScreen = true;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    /** Without a url there is nothing to play: the state becomes an error. */
    public void start() {
        // The state goes straight to playing here, where DKPlayer first passes through preparing
        // and prepared while its decoder loads the url.
        setPlayState(TextUtils.isEmpty(url) ? STATE_ERROR : STATE_PLAYING);
    }

    public void pause() {
        if (playState == STATE_PLAYING) setPlayState(STATE_PAUSED);
    }

    public void resume() {
        if (playState == STATE_PAUSED) setPlayState(STATE_PLAYING);
    }

    public void release() {
        setPlayState(STATE_IDLE);
    }

    public boolean isPlaying() {
        return playState == STATE_PLAYING;
    }

    public int getCurrentPlayState() {
        return playState;
    }

    private void setPlayState(int state) {
        playState = state;
        if (controller != null) controller.setPlayState(state);
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
