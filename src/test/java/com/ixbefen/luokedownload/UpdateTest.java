package com.ixbefen.luokedownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garrodex.appupdate.UpDateActivity;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import standin.StandInServer;

/** J14: the update screen resolves a share link on the update stand-in and downloads the package. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends ServerTestBase {

    private UpDateActivity open(Runnable upDate, Activity host) {
        upDate.run();
        return Robolectric.buildActivity(UpDateActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    @Test
    public void forcedLinearUpdateResolvesDownloadsWithProgressAndInstalls() throws Exception {
        byte[] apk = new byte[256 * 1024];
        new Random(7).nextBytes(apk);
        String share = "https://share.example/i" + System.nanoTime();
        StandInServer.publishUpdate(share, apk);
        // Android would bind FileDownloader's own service; under Robolectric the test hands its binder over.
        FileDownloadService service = Robolectric.setupService(FileDownloadService.SeparateProcessService.class);
        shadowOf((Application) app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), service.onBind(new Intent()));

        ShadowStatFs.registerStats(com.garrodex.appupdate.util.FileUtils.getThisAppInstallDir(app), 4096, 4096, 4096);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UpDateActivity a = open(() -> UpDateActivity.upDate(host, "http://update.example/missing.apk", "修复问题",
                "1.0.9", share, "https://share.example/dir", true, true), host);
        assertEquals("1.0.9", text(a, com.garrodex.appupdate.R.id.tv_version));
        assertEquals("修复问题", text(a, com.garrodex.appupdate.R.id.tv_content));
        assertEquals(View.GONE, a.findViewById(com.garrodex.appupdate.R.id.img_close).getVisibility());
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        a.findViewById(com.garrodex.appupdate.R.id.tv_copy).performClick();
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://share.example/dir", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制链接", ShadowToast.getTextOfLatestToast());

        a.findViewById(com.garrodex.appupdate.R.id.tv_update).performClick();
        Intent[] install = {null};
        waitFor(() -> (install[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("content://com.ixbefen.p2pdownload", install[0].getData().toString().substring(0, 33));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(100, ((ProgressBar) dialog.findViewById(com.garrodex.appupdate.R.id.download_progress)).getProgress());
        assertEquals("下载完成", text(dialog.findViewById(android.R.id.content), com.garrodex.appupdate.R.id.download_title));
        assertTrue(dialog.findViewById(com.garrodex.appupdate.R.id.download_button).isEnabled());
        File file = new File(com.garrodex.appupdate.util.FileUtils.getThisAppInstallDir(a), "update.apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void plainUpdateOpensTheFolderLink() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UpDateActivity a = open(() -> UpDateActivity.upDate(host, "http://update.example/a.apk", "说明", "2.0",
                "https://share.example/f", "https://share.example/dir", false, false), host);
        assertEquals(View.VISIBLE, a.findViewById(com.garrodex.appupdate.R.id.img_close).getVisibility());
        a.findViewById(com.garrodex.appupdate.R.id.tv_update).performClick();
        assertEquals("https://share.example/dir", shadowOf(a).getNextStartedActivity().getDataString());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }
}
