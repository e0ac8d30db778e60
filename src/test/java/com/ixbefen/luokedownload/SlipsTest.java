/*
 * Tests how DownloadService counts polls that make no progress, by calling attachInfo by hand on
 * records read through SqliteBase.recordNamed instead of running the service's loop. One test adds
 * a BT task from a tiny torrent that can get no bytes and polls until the counter runs out. The
 * other serves an HTTP download from a local socket server slowly enough to count as slow, then
 * polls until the task is replaced. Each poll reads the record, passes it to attachInfo, and reads
 * it again, so every assertion sees only what attachInfo stored.
 */
package com.ixbefen.luokedownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import com.ixbefen.luokedownload.baseActivity.DownloadService;
import com.ixbefen.luokedownload.baseActivity.FileUtils;
import com.ixbefen.luokedownload.sqliteData.SqliteBase;
import com.ixbefen.luokedownload.widget.FinishDataBase;
import com.xunlei.downloadlib.XLTaskHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The service's stall counter across polls (a mended slip). Settings that read back what was
 * stored are proven by HomeScreenTest's member gate.
 */
@RunWith(RobolectricTestRunner.class)
public class SlipsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    private DownloadService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The service is only built, not created or started; nothing here runs its own loop, so
        // attachInfo runs only when poll calls it.
        service = Robolectric.buildService(DownloadService.class).get();
    }

    /** One poll of the service for the record, as its loop hands it to attachInfo. */
    private FinishDataBase poll(String name) {
        service.attachInfo(SqliteBase.recordNamed(name));
        // Reading the record again, rather than returning the object handed to attachInfo, checks
        // what was stored rather than what was changed in memory.
        return SqliteBase.recordNamed(name);
    }

    @Test
    public void stalledTaskWithoutBytesIsFailedAfterItsThirtyPolls() throws Exception {
        System.clearProperty("thunder.seed.dir"); // no seed: the BT task gets no bytes
        File torrent = tmp.newFile("a.torrent");
        // A bencoded torrent for one file of 4096 bytes, with one 16384-byte piece and a 20-byte
        // piece hash made of the character '0'.
        Files.write(torrent.toPath(), ("d4:infod6:lengthi4096e4:name5:a.bin12:piece lengthi16384e"
                + "6:pieces20:" + "0".repeat(20) + "ee").getBytes(StandardCharsets.US_ASCII));
        String dir = tmp.newFolder("dl").getPath();
        long task = FileUtils.addXlTorrentTask(torrent.getPath(), dir, new int[]{0}, 0);
        // The record names the file, its 4096-byte size, state 1 and the task id, which are what
        // attachInfo reads on each poll.
        SqliteBase.insert(torrent.getPath(), dir, 0, "a.bin", "mode2", 4096L, 0L, 0L, 1, task, "", 0, app);

        // Polls 1 to 29 each raise errorCount by one and leave the state at 1.
        for (int i = 1; i < 30; i++) {
            FinishDataBase r = poll("a.bin");
            assertEquals(i + " 1", r.errorCount + " " + r.state);
        }
        // The 30th poll sets the counter back to 0, moves the state to 3, and stops the engine
        // task.
        FinishDataBase r = poll("a.bin");
        assertEquals("0 3", r.errorCount + " " + r.state);
        assertEquals(4, XLTaskHelper.getInstance().getTaskInfo(task).mTaskStatus); // stopped
    }

    @Test
    public void downloadingTaskIsRestartedOnlyAfterMoreThanFiveSlowPolls() throws Exception {
        // A server that sends 100 of 1000 bytes on each connection at once, then a byte a tenth of
        // a second: far below the service's speed rule.
        List<Socket> open = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free loopback port with a backlog of 5; try-with-resources
        // closes it at the end, which makes accept throw and ends the accept thread.
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            // Each accepted connection gets its own crawl thread, so a re-added task can connect
            // while an earlier connection is still being fed.
            Thread serve = new Thread(() -> {
                try {
                    while (true) {
                        Socket s = server.accept();
                        open.add(s);
                        new Thread(() -> crawl(s)).start();
                    }
                } catch (Exception e) {
                    // closed at the test's end
                }
            });
            // A daemon thread cannot keep the JVM alive if the accept loop is still blocked.
            serve.setDaemon(true);
            serve.start();
            String url = "http://127.0.0.1:" + server.getLocalPort() + "/v.mp4";
            String dir = tmp.newFolder("dl").getPath();
            long task = FileUtils.addThunderTask(url, dir, "v.mp4", 1);
            // Waits up to 10 seconds for the first 100 bytes, so polling begins on a task that is
            // already downloading.
            long end = System.currentTimeMillis() + 10_000;
            while (XLTaskHelper.getInstance().getTaskInfo(task).mDownloadSize < 100 && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
            // The record keeps the url, total 1000 and the current task id; the restart on the
            // sixth poll re-adds the task under a new id.
            SqliteBase.insert("", dir, 0, "v.mp4", "modeXl", 1000L, 0L, 0L, 1, task, url, 0, app);

            // Five slow polls raise errorCount to 5 while the task id stays the same.
            for (int i = 1; i <= 5; i++) {
                FinishDataBase r = poll("v.mp4");
                assertEquals(i + " " + task, r.errorCount + " " + r.task);
            }
            assertEquals(1, XLTaskHelper.getInstance().getTaskInfo(task).mTaskStatus); // still downloading
            // The sixth slow poll goes past five: the old task is stopped, a new id is stored, and
            // the counter returns to 0 with state 1.
            FinishDataBase r = poll("v.mp4");
            assertNotEquals(task, r.task); // stopped and re-added under a new id
            assertEquals("0 1", r.errorCount + " " + r.state);
            assertEquals(4, XLTaskHelper.getInstance().getTaskInfo(task).mTaskStatus);
            // The new task would otherwise keep reading from a crawl thread after the test ends.
            XLTaskHelper.getInstance().stopTask(r.task);
        } finally {
            // Closing the accepted sockets makes the crawl threads' next write throw, so they
            // stop.
            for (Socket s : open) s.close();
        }
    }

    /**
     * Answers one HTTP request with a Content-Length of 1000, sends 100 bytes at once, then sends
     * the other 900 at one byte every 100 ms, which is about 90 seconds for the rest.
     */
    private static void crawl(Socket s) {
        try {
            InputStream in = s.getInputStream();
            int c;
            // On a request ending in "\r\n\r\n", the first '\n' is followed by '\r', so the loop
            // stops there and the final '\n' is left unread.
            while ((c = in.read()) != -1 && (c != '\n' || in.read() != '\r')) { } // to the blank line
            OutputStream out = s.getOutputStream();
            out.write(("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\n" + "x".repeat(100))
                    .getBytes(StandardCharsets.US_ASCII));
            for (int i = 0; i < 900; i++) {
                // Flushing before each sleep sends the header and first 100 bytes at once, and
                // then every single byte as soon as it is written.
                out.flush();
                Thread.sleep(100);
                out.write('x');
            }
        } catch (Exception e) {
            // the task was stopped
        }
    }
}
