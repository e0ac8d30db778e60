/*
 * Plays one video in a fixed full-screen mode using the dueeeke VideoView and
 * StandardVideoController. The static start methods put the title, URL and an optional header map
 * into the Intent. onCreate reads them back, builds the view, stacks the controller components,
 * picks the Ijk player core and starts playback. The lifecycle callbacks resume, pause and release
 * the player, and back is ignored while the controller is locked.
 */
package com.ixbefen.luokedownload.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.dueeeke.videocontroller.StandardVideoController;
import com.dueeeke.videocontroller.component.CompleteView;
import com.dueeeke.videocontroller.component.ErrorView;
import com.dueeeke.videocontroller.component.GestureView;
import com.dueeeke.videocontroller.component.PrepareView;
import com.dueeeke.videocontroller.component.SecondsView;
import com.dueeeke.videocontroller.component.TitleView;
import com.dueeeke.videocontroller.component.VodControlView;
import com.dueeeke.videoplayer.ijk.IjkPlayerFactory;
import com.dueeeke.videoplayer.player.PlayerFactory;
import com.dueeeke.videoplayer.player.VideoView;
import com.dueeeke.videoplayer.util.PlayerUtils;
import com.ixbefen.luokedownload.R;
import com.ixbefen.luokedownload.entity.CommonActivity;

import java.util.HashMap;

/**
 * 全屏播放
 */
public class FullScreenPlayerActivity<T extends VideoView> extends CommonActivity {


    protected T mVideoView;
    private StandardVideoController mController;
    private static String TAG = FullScreenPlayerActivity.class.getSimpleName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Always builds a plain VideoView, whatever T is; because of erasure the cast to T is not
        // checked at runtime.
        mVideoView = (T) new VideoView(this);
        //适配刘海屏
        adaptCutoutAboveAndroidP();
        mVideoView.startFullScreen();//切换到固定的全屏模式下
        // When the activity was opened through the three-argument start there is no "header"
        // extra, so header is null here and setUrl receives a null map.
        HashMap header = (HashMap) getIntent().getSerializableExtra("header");
        mVideoView.setUrl(getIntent().getStringExtra("url"), header); //设置视频地址
        mController = new StandardVideoController(this);
        CompleteView completeView = new CompleteView(this);
        // The complete view's button closes the activity once playback ends; isFullScreen is true
        // here because startFullScreen was called above.
        completeView.findViewById(R.id.stop_fullscreen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoView.isFullScreen()) {
                    finish();
                }
            }
        });
        mController.addControlComponent(completeView);
        mController.addControlComponent(new PrepareView(this));
        mController.addControlComponent(new SecondsView(this));

        ErrorView errorView = new ErrorView(this);
        // On the error screen the back control is shown and the media-selection control is hidden.
        errorView.findViewById(R.id.back).setVisibility(View.VISIBLE);
        errorView.findViewById(R.id.select_media).setVisibility(View.GONE);
        mController.addControlComponent(errorView);
        TitleView titleView = new TitleView(this);
        titleView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setTitle(getIntent().getStringExtra("title"));
        // 投屏按钮
        titleView.findViewById(R.id.iv_cast).setOnClickListener(v -> {
            toast("无法投屏");
        });


        mController.addControlComponent(titleView);
        VodControlView vodControlView = new VodControlView(this);

        // The full-screen toggle is hidden because this activity is always full screen. The scale
        // button then gets a 16dp right margin, converted to pixels for the current screen
        // density.
        vodControlView.findViewById(R.id.fullscreen).setVisibility(View.GONE);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) vodControlView.findViewById(R.id.scale).getLayoutParams();
        layoutParams.rightMargin = PlayerUtils.dp2px(this, 16);
        mController.addControlComponent(vodControlView);

        GestureView gestureControlView = new GestureView(this);
        mController.addControlComponent(gestureControlView);
        mVideoView.setVideoController(mController); //设置控制器

        mVideoView.setScreenScaleType(1);//缩放比例16:9
        mVideoView.setPlayerFactory(getCurrentSelectPlayerFactory()); //设置播放器内核
        mVideoView.start(); //开始播放，不调用则不自动播放

    }


    /**
     * Always returns a new Ijk factory. It is static, so other code can reuse the same core
     * choice.
     */
    public static PlayerFactory getCurrentSelectPlayerFactory() {
        return  IjkPlayerFactory.create();
    }



    /**
     * Only on Android P (API 28) and later: the window may draw into the short-edge display
     * cutout. On older versions nothing changes.
     */
    private void adaptCutoutAboveAndroidP() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

            WindowManager.LayoutParams lp = getWindow().getAttributes();

            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;

            getWindow().setAttributes(lp);

        }

    }


    @Override

    public void onBackPressed() {
        // While the controller is locked the back press is consumed and does nothing, since
        // super.onBackPressed is never called.
        if (!mController.isLocked()) { //没有锁屏的时候允许进行back操作
            finish();
        }
    }


    @Override

    protected void onResume() {
        super.onResume();
        if (mVideoView != null) {
            mVideoView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoView != null) {

            mVideoView.pause();
        }
    }

    @Override

    protected void onDestroy() {
        super.onDestroy();

        // release frees the player core; the null check covers an onDestroy that follows a failed
        // onCreate.
        if (mVideoView != null) {
            mVideoView.release();
        }
    }

    //----------------------播放器

    public static void start(Context context,String title,String url) {
        // Launch without request headers; the title and URL are also written to the debug log.
        Intent i = new Intent(context, FullScreenPlayerActivity.class);
        i.putExtra("title",title);
        i.putExtra("url",url);
        Log.d(TAG, "player title "+title);
        Log.d(TAG, "player url "+url);
        context.startActivity(i);
    }

    /**
     * The header map travels as a Serializable extra, and onCreate hands it to setUrl together
     * with the URL.
     */
    public static void start(Context context,String title,String url,HashMap map) {
        Intent i = new Intent(context, FullScreenPlayerActivity.class);
        i.putExtra("title",title);
        i.putExtra("url",url);
        i.putExtra("header",map);
        context.startActivity(i);
    }
}
