/*
 * Checks FullScreenPlayerActivity when a plain activity starts it through either of its two start
 * forms, with and without an HTTP header map. play captures the intent the start helper sends and
 * builds the player activity from it. find walks the view tree to reach the VideoView, TitleView
 * and controller inside. The tests check the URL, headers, title, full-screen playing state and
 * the cast button's toast, and that back is ignored while the controller is locked but finishes
 * the activity otherwise.
 */
package com.ixbefen.luokedownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dueeeke.videocontroller.StandardVideoController;
import com.dueeeke.videocontroller.component.TitleView;
import com.dueeeke.videoplayer.player.VideoView;
import com.ixbefen.luokedownload.widget.FullScreenPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.function.Consumer;

/** A video full screen, started by either form of FullScreenPlayerActivity.start. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * The caller activity only supplies a context whose started intent is captured. The player is
     * then built from that intent so its extras reach it.
     */
    private static FullScreenPlayerActivity<?> play(Consumer<Activity> start) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        start.accept(caller);
        Intent next = shadowOf(caller).getNextStartedActivity();
        assertEquals(FullScreenPlayerActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(FullScreenPlayerActivity.class, next).setup().get();
    }

    @SuppressWarnings("unchecked")
    static <V extends View> V find(View root, Class<V> type) {
        if (type.isInstance(root)) return (V) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V v = find(((ViewGroup) root).getChildAt(i), type);
                if (v != null) return v;
            }
        }
        return null;
    }

    @Test
    public void playsTitleAndUrlCastsNothingAndALockKeepsBack() {
        FullScreenPlayerActivity<?> a = play(c -> FullScreenPlayerActivity.start(c, "Clip", "file:///sdcard/clip.mp4"));
        View decor = a.getWindow().getDecorView();
        VideoView video = find(decor, VideoView.class);
        assertEquals("file:///sdcard/clip.mp4", video.getUrl());
        // The form without headers leaves the headers null.
        assertNull(video.getHeaders());
        // Both flags hold right after setup.
        assertTrue(video.isFullScreen() && video.isPlaying());
        TitleView title = find(decor, TitleView.class);
        assertEquals("Clip", ((TextView) title.findViewById(com.dueeeke.videocontroller.R.id.title)).getText().toString());

        title.findViewById(R.id.iv_cast).performClick();
        assertEquals("无法投屏", ShadowToast.getTextOfLatestToast());

        View lock = find(decor, StandardVideoController.class).findViewById(com.dueeeke.videocontroller.R.id.lock);
        // The first tap locks the controller, so back does not finish; the second tap unlocks it
        // and back finishes.
        lock.performClick();
        a.onBackPressed();
        assertFalse(a.isFinishing());
        lock.performClick();
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void headerFormPassesTheHeaderAndTitleBackFinishes() {
        HashMap<String, String> header = new HashMap<>();
        header.put("Referer", "http://app.example/");
        FullScreenPlayerActivity<?> a = play(c -> FullScreenPlayerActivity.start(c, "Clip", "http://h/v.m3u8", header));
        View decor = a.getWindow().getDecorView();
        VideoView video = find(decor, VideoView.class);
        assertEquals("http://h/v.m3u8", video.getUrl());
        // The map passed to start reaches the video view equal to the original.
        assertEquals(header, video.getHeaders());

        // The title bar's back button finishes the player.
        find(decor, TitleView.class).findViewById(R.id.back).performClick();
        assertTrue(a.isFinishing());
    }
}
