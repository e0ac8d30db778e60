/*
 * Robolectric tests for UpDateActivity, opened as the user would reach it: a host activity calls a
 * static upDate overload, and the screen is then built from the intent the host started.
 * bindDownloader connects FileDownloader's service to the app inside the test process, so
 * downloads actually run against a server. The forced test publishes a package under a share link
 * through StandInServer and expects it to be saved and handed to an install intent. The chained
 * test serves a 2 MiB package from a local HttpServer that honours Range requests, and cancels the
 * download partway. The plain test expects the folder link to be opened instead of a download. app
 * and waitFor come from ServerTestBase.
 */
package com.ixbefen.luokedownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/** The update screen resolves a share link on the update stand-in and downloads the package. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends ServerTestBase {

    /**
     * Running the launcher first lets the screen be built from the exact intent the host started,
     * extras included.
     */
    private UpDateActivity open(Runnable upDate, Activity host) {
        upDate.run();
        return Robolectric.buildActivity(UpDateActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    @Test
    public void forcedLinearUpdateResolvesDownloadsWithProgressAndInstalls() throws Exception {
        // A seeded Random fills 256 KB with bytes that repeat on every run, and the file saved on
        // disk is compared with them at the end.
        byte[] apk = new byte[256 * 1024];
        new Random(7).nextBytes(apk);
        // nanoTime gives every run a share link that no earlier publish used.
        String share = "https://share.example/i" + System.nanoTime();
        StandInServer.publishUpdate(share, apk);
        bindDownloader();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The package bytes are published only under share, so the bytes read back at the end must
        // have been resolved through the share link.
        UpDateActivity a = open(() -> UpDateActivity.upDate(host, "http://update.example/missing.apk", "修复问题",
                "1.0.9", share, "https://share.example/dir", true, true), host);
        assertEquals("1.0.9", text(a, com.garrodex.appupdate.R.id.tv_version));
        assertEquals("修复问题", text(a, com.garrodex.appupdate.R.id.tv_content));
        // With the forced flag set, the close icon is hidden and onKeyDown consumes the back key
        // by returning true.
        assertEquals(View.GONE, a.findViewById(com.garrodex.appupdate.R.id.img_close).getVisibility());
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        // The copy button puts the folder link, the sixth argument, on the clipboard and shows a
        // toast.
        a.findViewById(com.garrodex.appupdate.R.id.tv_copy).performClick();
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://share.example/dir", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制链接", ShadowToast.getTextOfLatestToast());

        a.findViewById(com.garrodex.appupdate.R.id.tv_update).performClick();
        // The one-element array lets the waitFor lambda store the intent it found, because a
        // lambda cannot assign a local variable.
        Intent[] install = {null};
        waitFor(() -> (install[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // Only the first 33 characters, the scheme and authority, are compared, so the path after
        // them may vary.
        assertEquals("content://com.ixbefen.p2pdownload", install[0].getData().toString().substring(0, 33));

        // Once finished, the progress dialog shows 100, the finished title and an enabled button.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(100, ((ProgressBar) dialog.findViewById(com.garrodex.appupdate.R.id.download_progress)).getProgress());
        assertEquals("下载完成", text(dialog.findViewById(android.R.id.content), com.garrodex.appupdate.R.id.download_title));
        assertTrue(dialog.findViewById(com.garrodex.appupdate.R.id.download_button).isEnabled());
        // The package is saved as update.apk in the app's install directory and must match the
        // published bytes exactly.
        File file = new File(com.garrodex.appupdate.util.FileUtils.getThisAppInstallDir(a), "update.apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    /**
     * Android would bind FileDownloader's own service in its own process; under Robolectric the
     * test hands its binder over, and the service's news goes straight to the app's side.
     */
    private void bindDownloader() {
        FileDownloadService service = Robolectric.setupService(FileDownloadService.SeparateProcessService.class);
        // Snapshot messages from the service go straight to the gate on the app's side instead of
        // through a binder callback.
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
        shadowOf((Application) app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), service.onBind(new Intent()));
        // StatFs for the install directory reports 4096 blocks of 4096 bytes, which is 16 MiB,
        // more than either package used here.
        ShadowStatFs.registerStats(com.garrodex.appupdate.util.FileUtils.getThisAppInstallDir(app), 4096, 4096, 4096);
    }

    @Test
    public void chainedUpdateWithoutShareLinkDownloadsItsLinkAndCancelStopsIt() throws Exception {
        // 2 MB, served in the ranges the downloader asks for, 16 KB at a time; past its first
        // 256 KB a range goes on only after the user has cancelled.
        int total = 2 << 20;
        // The latch is released only after the cancel click, holding every range at its 256 KB
        // mark until then.
        CountDownLatch cancelled = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/u.apk", ex -> {
            // substring(6) drops "bytes=", and a limit of -1 keeps a trailing empty part:
            // "bytes=0-" becomes ["0", ""], so to is total - 1.
            String[] range = ex.getRequestHeaders().getFirst("Range").substring(6).split("-", -1);
            int from = Integer.parseInt(range[0]);
            int to = range[1].isEmpty() ? total - 1 : Integer.parseInt(range[1]);
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + total);
            // A 206 with the exact length of the requested range, so the downloader can accept a
            // partial reply.
            ex.sendResponseHeaders(206, to - from + 1);
            try (OutputStream out = ex.getResponseBody()) {
                for (int at = from; at <= to; at += 16 << 10) {
                    // The wait is measured from each range's start: 16 chunks of 16 KB reach the
                    // 256 KB mark after about 320 ms of 20 ms sleeps, which is enough for progress
                    // to show before anything is cancelled.
                    if (at - from == 256 << 10) cancelled.await(15, TimeUnit.SECONDS);
                    out.write(new byte[Math.min(16 << 10, to - at + 1)]);
                    out.flush();
                    Thread.sleep(20);
                }
            } catch (Exception e) {
                // the download was stopped
            }
        });
        server.setExecutor(Executors.newCachedThreadPool()); // the downloader reads its ranges at once
        server.start();
        try {
            bindDownloader();
            String link = "http://127.0.0.1:" + server.getAddress().getPort() + "/u.apk";
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            // This overload gets no share link, so the download starts straight from link.
            UpDateActivity a = open(() -> UpDateActivity.upDate(host, link, "说明", "2.1", true, true), host);
            a.findViewById(com.garrodex.appupdate.R.id.tv_update).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ProgressBar bar = dialog.findViewById(com.garrodex.appupdate.R.id.download_progress);
            waitFor(() -> bar.getProgress() > 0);
            assertEquals("正在下载", text(dialog.findViewById(android.R.id.content), com.garrodex.appupdate.R.id.download_title));

            // Cancel is clicked before the latch is released, so the held ranges resume only after
            // the download was stopped.
            dialog.findViewById(com.garrodex.appupdate.R.id.download_cancel).performClick();
            cancelled.countDown();
            String apk = com.garrodex.appupdate.util.FileUtils.getThisAppInstallDir(a) + "/update.apk";
            // Waits until FileDownloader reports a final status; that status must be paused. No
            // file exists at the target path and no install intent was started.
            waitFor(() -> FileDownloadStatus.isOver(FileDownloader.getImpl().getStatus(link, apk)));
            assertEquals(FileDownloadStatus.paused, FileDownloader.getImpl().getStatus(link, apk));
            assertFalse(new File(apk).exists());
            assertNull(shadowOf(a).getNextStartedActivity());
        } finally {
            server.stop(0);
        }
    }

    /**
     * With both flags false, the close icon shows and the update button opens the folder link
     * instead of downloading anything.
     */
    @Test
    public void plainUpdateOpensTheFolderLink() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UpDateActivity a = open(() -> UpDateActivity.upDate(host, "http://update.example/a.apk", "说明", "2.0",
                "https://share.example/f", "https://share.example/dir", false, false), host);
        assertEquals(View.VISIBLE, a.findViewById(com.garrodex.appupdate.R.id.img_close).getVisibility());
        a.findViewById(com.garrodex.appupdate.R.id.tv_update).performClick();
        assertEquals("https://share.example/dir", shadowOf(a).getNextStartedActivity().getDataString());
    }

    /**
     * Reads the text of the TextView with the given id under any root view, including a dialog's
     * content.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Looks the id up from the activity's decor view, so views inside the whole window are found.
     */
    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }
}
