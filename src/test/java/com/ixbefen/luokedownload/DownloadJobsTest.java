/*
 * Drives the app's download flows end to end under Robolectric. A magnet link, an http link or a
 * torrent found on storage goes through DownloadNew's file list, becomes SqliteBase records and
 * engine tasks, and the DownloadService poll moves them to finished while the manage and finished
 * pages follow. Each test gets fresh storage and a seed folder from DownloadTestBase. granted()
 * must run before anything touches the database, and the service must be started before a step
 * that waits on a poll. Results are read back through records looked up by file name and through
 * static popup fields on the adapters and fragments.
 */
package com.ixbefen.luokedownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixbefen.luokedownload.adapter.FinishAdapter;
import com.ixbefen.luokedownload.adapter.ManageAdapter;
import com.ixbefen.luokedownload.baseActivity.BaseAcitivityXp;
import com.ixbefen.luokedownload.baseActivity.DownloadService;
import com.ixbefen.luokedownload.baseActivity.FileUtils;
import com.ixbefen.luokedownload.baseActivity.StringUtils;
import com.ixbefen.luokedownload.baseActivity.isOpenRegisterDialog;
import com.ixbefen.luokedownload.finalData.FlagData;
import com.ixbefen.luokedownload.fragment.DownloadFragment;
import com.ixbefen.luokedownload.fragment.ManageDownloadFragment;
import com.ixbefen.luokedownload.sqliteData.SqliteBase;
import com.ixbefen.luokedownload.widget.FinishDataBase;
import com.ixbefen.luokedownload.widget.FullScreenPlayerActivity;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** The download service, resolving links, the manage pages and finding torrents. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest extends DownloadTestBase {

    /**
     * The order matters. granted() creates the database and download folder, the service starts
     * before MainActivity so its poll is already running, and the member flag is saved last so the
     * first link typed passes the member gate.
     */
    private MainActivity member() {
        granted();
        startService();
        MainActivity main = home();
        FileUtils.saveSetting(FlagData.ISMEMBERS, "1", main);
        return main;
    }

    /**
     * Takes the intent the given activity started last, checks that it targets DownloadNew, and
     * builds DownloadNew from that same intent so its extras arrive. If nothing was started it
     * throws a NullPointerException rather than failing an assertion.
     */
    private static DownloadNew open(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(DownloadNew.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(DownloadNew.class, next).setup().get();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * row() lays the list out first, so the box can be read even if the list was never drawn.
     */
    private static boolean checked(RecyclerView rv, int pos) {
        return ((CheckBox) row(rv, pos).findViewById(R.id.button_view_select)).isChecked();
    }

    /**
     * Returns -1 when no record has that name, so a waitFor on a record not yet made keeps polling
     * instead of throwing. The states asserted below are 1 for a task just added and 2 for a
     * finished one.
     */
    private static int state(String name) {
        FinishDataBase r = SqliteBase.recordNamed(name);
        return r == null ? -1 : r.state;
    }

    @Test
    public void magnetLinkToRecordsPollingAndFinishedPage() throws Exception {
        MainActivity main = member();
        // Without a seed the engine cannot fetch the torrent: a toast.
        DownloadFragment.mMagnetic = "magnet:?xt=urn:btih:" + "f".repeat(40);
        DownloadNew unseeded = Robolectric.buildActivity(DownloadNew.class).setup().get();
        // waitFor checks up to 10 s, idling the main looper 250 ms per round, until the failure
        // text is the latest toast.
        waitFor(() -> unseeded.getString(R.string.screens_resolve_failed).equals(ShadowToast.getTextOfLatestToast()), 10000);

        // The TreeMap keeps names sorted, so seed() lists movie.mp4 before notes.txt, which
        // matches rows 0 and 1 below. The seeds 1 and 2 give different contents, so a byte
        // comparison would catch swapped files.
        Map<String, byte[]> files = new TreeMap<>();
        files.put("movie.mp4", bytes(3_000_000, 1));
        files.put("notes.txt", bytes(1000, 2));
        String hash = seed("pack", new File(tmp.getRoot(), "pack.torrent"), files);
        // The link carries the hash in upper case, while seed() returns it in lower case. The
        // record path asserted below uses the lower-case hash.
        String link = "magnet:?xt=urn:btih:" + hash.toUpperCase() + "&dn=pack";
        enterLink(main, link);
        DownloadNew dn = open(main);
        // The loading popup stays up while the torrent is fetched. It must be gone once the list's
        // adapter is set.
        assertTrue(BaseAcitivityXp.mPopupView.isShow());
        RecyclerView rv = dn.findViewById(R.id.download_new_recycler);
        waitFor(() -> rv.getAdapter() != null, 10000);
        assertFalse(BaseAcitivityXp.mPopupView.isShow());

        // Both files with sizes, the video preselected; invert flips the choice.
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("movie.mp4", text(row(rv, 0), R.id.text_view_title));
        assertEquals(StringUtils.convertFileSize(1000), text(row(rv, 1), R.id.text_view_massge));
        assertTrue(checked(rv, 0) && !checked(rv, 1));
        dn.findViewById(R.id.download_new_invert).performClick();
        assertTrue(!checked(rv, 0) && checked(rv, 1));
        dn.findViewById(R.id.download_new_invert).performClick();
        // The second invert restores the video-only choice. Tapping row 1 then adds the notes, so
        // both files are checked when download is pressed, which the two records below rely on.
        row(rv, 1).performClick();
        dn.findViewById(R.id.download_new_button).performClick();
        assertTrue(dn.isFinishing());

        // One task and one record per checked file.
        assertEquals(2, SqliteBase.record(main).size());
        FinishDataBase record = SqliteBase.recordNamed("movie.mp4");
        // The path is the download root from replacePaht, then the hash, then "/0". movie.mp4 is
        // later read from inside that folder.
        assertEquals(FileUtils.replacePaht(main) + hash + "/0", record.path);
        // Joining the three fields checks source, state and link in one assertion: mode2 for this
        // magnet path, and state 1 just after the task is added. task is only required to be at
        // least 1000.
        assertEquals("mode2 1 " + link, record.source + " " + record.state + " " + record.link);
        assertTrue(record.task >= 1000);

        // The poll's broadcast refreshes the manage list, the speed label and the empty animation.
        main.findViewById(R.id.main_tab_manage).performClick();
        // The manage page is found by its fragment tag after the tab click, and it is laid out
        // before any view in it is searched.
        View manage = layout(main.getSupportFragmentManager().findFragmentByTag("manage").getView());
        TextView speed = manage.findViewById(R.id.textView2);
        // empty_show is looked up through the list's parent, so the animation checked is the one
        // beside the manage list.
        View empty = ((View) manage.findViewById(R.id.manage_view_recycler).getParent()).findViewById(R.id.empty_show);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // The speed label starts with two spaces, a dash and two spaces only once a poll broadcast
        // has rewritten it. The list also needs at least one row before the empty animation is
        // expected gone.
        waitFor(() -> ManageDownloadFragment.mManageAdapter.getItemCount() >= 1
                && speed.getText().toString().startsWith("  -  "), 10000);
        assertEquals(View.GONE, empty.getVisibility());
        // Up to 30 s for both files to finish. After that, finished records leave the manage list,
        // so it empties and the animation returns.
        waitFor(() -> state("movie.mp4") == 2 && state("notes.txt") == 2, 30000);
        assertArrayEquals(files.get("movie.mp4"), Files.readAllBytes(new File(record.path, "movie.mp4").toPath()));
        waitFor(() -> ManageDownloadFragment.mManageAdapter.getItemCount() == 0, 5000);
        assertEquals(View.VISIBLE, empty.getVisibility());

        // The finished page lists both; a video opens the player, another file a VIEW intent.
        manage.findViewById(R.id.textView4).performClick();
        layout(manage);
        RecyclerView finished = manage.findViewById(R.id.manage_view_recycler2);
        assertEquals("movie.mp4", text(row(finished, 0), R.id.text_view_title2));
        row(finished, 0).performClick();
        FinishAdapter.mFinishPopup.findViewById(R.id.action_open_file).performClick();
        // A one-element array lets the lambda keep the intent. getNextStartedActivity removes the
        // intent it returns, so it must be stored on the first non-null call, and a lambda can
        // only capture effectively final locals.
        Intent[] player = {null};
        waitFor(() -> (player[0] = shadowOf(app).getNextStartedActivity()) != null, 10000);
        assertEquals(FullScreenPlayerActivity.class.getName(), player[0].getComponent().getClassName());
        assertEquals("movie.mp4 " + record.path + "/movie.mp4",
                player[0].getStringExtra("title") + " " + player[0].getStringExtra("url"));
        // A long press asks before deleting, and lifting the finger opens no popup besides.
        FinishAdapter.mFinishPopup = null;
        View notes = row(finished, 1);
        // Both events share the same down time, so they form one gesture. The second of looper
        // time between them makes it a long press.
        long down = SystemClock.uptimeMillis();
        notes.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        notes.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
        assertNull(FinishAdapter.mFinishPopup);
        // The negative button cancels, so notes.txt stays and row 1 is still there for the next
        // tap.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        row(finished, 1).performClick();
        FinishAdapter.mFinishPopup.findViewById(R.id.action_open_file).performClick();
        Intent view = shadowOf(app).getNextStartedActivity();
        // A file that is not a video opens through a VIEW intent with the text/plain type rather
        // than the player.
        assertEquals(Intent.ACTION_VIEW + " text/plain", view.getAction() + " " + view.getType());

        // Its popup copies the magnet and the path, and deletes it.
        ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The row is tapped again before each action, so each action runs from a freshly opened
        // popup.
        row(finished, 0).performClick();
        FinishAdapter.mFinishPopup.findViewById(R.id.action_copy_magnet).performClick();
        assertEquals(link, clip.getPrimaryClip().getItemAt(0).getText().toString());
        row(finished, 0).performClick();
        FinishAdapter.mFinishPopup.findViewById(R.id.action_copy_path).performClick();
        assertEquals(record.path, clip.getPrimaryClip().getItemAt(0).getText().toString());
        row(finished, 0).performClick();
        FinishAdapter.mFinishPopup.findViewById(R.id.action_delete).performClick();
        // Delete removes the record, the row (the list keeps only notes.txt) and the file on disk.
        assertNull(SqliteBase.recordNamed("movie.mp4"));
        assertEquals(1, finished.getAdapter().getItemCount());
        assertFalse(new File(record.path, "movie.mp4").exists());
    }

    @Test
    public void httpLinkToFinishedModeXlRecord() throws Exception {
        byte[] body = bytes(200_000, 3);
        // Port 0 lets the system pick a free port, which is read back through getAddress() for the
        // link.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/files/report.bin", ex -> {
            // The handler sends the exact body length, so the record's size can be compared to
            // 200,000 below.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        // The finally block stops the server even when an assertion fails, so no listener outlives
        // the test.
        try {
            MainActivity main = member();
            String link = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/report.bin";
            // A first connection here, so the engine's own one is answered at once: a record the
            // service's poll finds still connecting (0) is stored so and never polled again.
            new java.net.URL(link).openStream().readAllBytes();
            enterLink(main, link);
            DownloadNew dn = open(main);
            RecyclerView rv = dn.findViewById(R.id.download_new_recycler);
            // No waitFor here: for an http link the single row is expected as soon as setup
            // returns.
            assertEquals(1, rv.getAdapter().getItemCount());
            assertEquals("report.bin", text(row(rv, 0), R.id.text_view_title));

            // Nothing checked: a toast and no record.
            assertFalse(checked(rv, 0));
            dn.findViewById(R.id.download_new_button).performClick();
            assertEquals(dn.getString(R.string.screens_select_none), ShadowToast.getTextOfLatestToast());
            assertEquals(0, SqliteBase.record(main).size());

            // With one row, invert checks it.
            dn.findViewById(R.id.download_new_invert).performClick();
            dn.findViewById(R.id.download_new_button).performClick();
            FinishDataBase record = SqliteBase.recordNamed("report.bin");
            // An http link is stored with source modeXl.
            assertEquals("modeXl " + link, record.source + " " + record.link);
            waitFor(() -> state("report.bin") == 2, 20000);
            // The stored size must equal the served length, and the file on disk must match the
            // body byte for byte.
            assertEquals(body.length, SqliteBase.recordNamed("report.bin").size);
            assertArrayEquals(body, Files.readAllBytes(new File(record.path, "report.bin").toPath()));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void serviceResumesStoredRecordAndManageRowActs() throws Exception {
        // Only granted() runs here, so the records below are in the database before the service is
        // created and can be picked up by it.
        granted();
        File torrent = new File(tmp.getRoot(), "clip.torrent");
        Map<String, byte[]> files = new TreeMap<>();
        files.put("clip.mp4", bytes(100_000, 5));
        String hash = seed("clip", torrent, files);
        // The folder is built the same way the app builds it (root, hash, "/0"), so the resumed
        // task writes where the test reads.
        String path = FileUtils.replacePaht(app) + hash + "/0";
        // The held torrent's content is not seeded: its resumed task stays at 0 bytes.
        File held = new File(tmp.getRoot(), "held.torrent");
        String heldLink = "magnet:?xt=urn:btih:" + seed("held", held, Map.of("held.mp4", bytes(1000, 6)));
        new File(seedDir, "held/held.mp4").delete();
        String heldPath = FileUtils.replacePaht(app) + "held/0";
        // The records go in before the service starts. clip has 0 in the ninth argument, and held
        // and spare have 4, which the manage row shows as paused. held's 1000 and 250 become the
        // "250 B/1000 B" style label and 25.00% (250 / 1000).
        SqliteBase.insert(torrent.getPath(), path, 0, "clip.mp4", "mode2", 0L, 0L, 0L, 0, 0L, "", 0, app);
        // Only held carries the magnet link, which the copy-magnet action must return later.
        // spare's link is empty.
        SqliteBase.insert(held.getPath(), heldPath, 0, "held.mp4", "mode2", 1000L, 250L, 0L, 4, 0L, heldLink, 0, app);
        SqliteBase.insert(held.getPath(), heldPath, 0, "spare.mp4", "mode2", 1000L, 0L, 0L, 4, 0L, "", 0, app);

        // The service re-adds the waiting record and its poll finishes it.
        startService();
        // The task id is checked right after create with no waiting, so the re-add happens while
        // the service is being created.
        assertTrue(SqliteBase.recordNamed("clip.mp4").task >= 1000);
        waitFor(() -> state("clip.mp4") == 2, 20000);
        assertArrayEquals(files.get("clip.mp4"), Files.readAllBytes(new File(path, "clip.mp4").toPath()));
        // A waiting record whose folder was never made.
        SqliteBase.insert(held.getPath(), new File(tmp.getRoot(), "ghost/0").getPath(), 0, "ghost.mp4", "mode2", 0L, 0L, 0L, 0, 0L, "", 0, app);

        // The paused row, resumed by its box; a second tap within 2 s is ignored.
        MainActivity main = home();
        main.findViewById(R.id.main_tab_manage).performClick();
        RecyclerView rv = layout(main.getSupportFragmentManager().findFragmentByTag("manage").getView())
                .findViewById(R.id.manage_view_recycler);
        View row = row(rv, 0);
        assertEquals("held.mp4", text(row, R.id.text_view_title));
        assertEquals(StringUtils.convertFileSize(250) + "/" + StringUtils.convertFileSize(1000), text(row, R.id.text_view_title2));
        assertEquals("25.00%", text(row, R.id.text_view_title4));
        assertEquals("下载已暂停", text(row, R.id.text_view_title6));
        CheckBox box = row.findViewById(R.id.button_view_select);
        assertTrue(box.isChecked());
        // A tap on the box resumes held: state 1 and a new task id.
        box.performClick();
        assertEquals(1, state("held.mp4"));
        assertTrue(SqliteBase.recordNamed("held.mp4").task >= 1000);
        // No looper time passes between the two taps, so the second one falls inside the 2 s
        // window and changes nothing.
        box.performClick();
        assertTrue(box.isChecked());
        assertEquals(1, state("held.mp4"));

        // The row popup copies the path and the magnet, and deletes after confirming.
        row.performClick();
        ManageAdapter.mSelectPopup.findViewById(R.id.action_copy_path).performClick();
        ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(heldPath, clip.getPrimaryClip().getItemAt(0).getText().toString());
        row.performClick();
        ManageAdapter.mSelectPopup.findViewById(R.id.action_copy_magnet).performClick();
        assertEquals(heldLink, clip.getPrimaryClip().getItemAt(0).getText().toString());
        row.performClick();
        ManageAdapter.mSelectPopup.findViewById(R.id.action_delete).performClick();
        // The positive button confirms the delete, and idle() runs what the dialog posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(SqliteBase.recordNamed("held.mp4"));
        // ghost.mp4 and spare.mp4 remain. clip.mp4 has finished and left the list.
        assertEquals(2, ManageDownloadFragment.mManageAdapter.getItemCount());

        // Play, from the row and from its popup, finds nothing to open there: the loading popup closes.
        row = row(rv, 1);
        assertEquals("ghost.mp4", text(row, R.id.text_view_title));
        // There is no file in ghost's folder, so play only shows the loading popup, which has to
        // close again.
        row.findViewById(R.id.button_download_palay).performClick();
        waitFor(() -> !BaseAcitivityXp.mPopupView.isShow(), 10000);
        row.performClick();
        ManageAdapter.mSelectPopup.findViewById(R.id.action_open_file).performClick();
        waitFor(() -> !BaseAcitivityXp.mPopupView.isShow(), 10000);

        // Batch mode deletes the selected row.
        row(rv, 0).performLongClick();
        assertTrue(ManageDownloadFragment.mManageAdapter.isSelecting());
        row(rv, 0).findViewById(R.id.button_select).performClick();
        ((ViewGroup) main.getWindow().getDecorView().findViewById(R.id.action)).getChildAt(1).performClick();
        assertNull(SqliteBase.recordNamed("spare.mp4"));
    }

    @Test
    public void aDestroyedServiceStopsPollingAndTakesNoEvents() throws Exception {
        granted();
        // This service is not added to the base class's subscribers, so after destroy only its own
        // unregistering can clear it from EventBus.
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
        // Poll threads are recognised by a DownloadService inner class on their stack, so the wait
        // ends once the poll has started.
        waitFor(() -> !polls().isEmpty(), 5000);
        List<Thread> polls = polls();
        service.destroy();
        assertFalse(EventBus.getDefault().isRegistered(service.get()));
        // Each poll thread gets up to 10 s to end after destroy.
        for (Thread poll : polls) {
            poll.join(10_000);
            assertFalse(poll.isAlive());
        }
    }

    @Test
    public void scanScreensOpenLocalTorrent() throws Exception {
        granted();
        startService();
        // The torrent goes under external storage's Download folder, which is where the scan is
        // expected to find it.
        File torrent = new File(Environment.getExternalStorageDirectory(), "Download/film.torrent");
        Map<String, byte[]> files = new TreeMap<>();
        files.put("film.mp4", bytes(100_000, 4));
        String hash = seed("film", torrent, files);
        DownloadFragment.mTagSelect = "";

        // ScanFile2 finds the torrent; a tap opens it in DownloadNew (mode4), which downloads it.
        ScanFile scan = Robolectric.buildActivity(ScanFile.class).setup().get();
        scan.findViewById(R.id.scan_file_view).performClick();
        // ScanFile2 is built from the intent ScanFile started, and its scan fills the list
        // asynchronously, hence the wait.
        Activity found = Robolectric.buildActivity(ScanFile2.class, shadowOf(scan).getNextStartedActivity()).setup().get();
        RecyclerView list = found.findViewById(R.id.torrent_scan_file2);
        waitFor(() -> list.getAdapter().getItemCount() == 1, 10000);
        assertEquals("film.torrent", text(row(list, 0), R.id.torrent_scan_name));
        assertEquals(StringUtils.convertFileSize(torrent.length()), text(row(list, 0), R.id.torrent_scan_size));
        // The size and time columns must match FileUtils' own formatting of the same file.
        assertEquals(FileUtils.getFileLastModifiedTime(torrent), text(row(list, 0), R.id.torrent_scan_time));
        // A non-member meets the register popup, not DownloadNew; a member goes on.
        row(list, 0).performClick();
        assertTrue(DownloadFragment.mMemberPopup instanceof isOpenRegisterDialog && DownloadFragment.mMemberPopup.isShow());
        assertNull(shadowOf(found).getNextStartedActivity());
        // The member flag is saved through the scan activity, and the next tap on the same row
        // goes to DownloadNew.
        FileUtils.saveSetting(FlagData.ISMEMBERS, "1", found);
        row(list, 0).performClick();
        DownloadNew dn = open(found);
        RecyclerView rv = dn.findViewById(R.id.download_new_recycler);
        row(rv, 0).performClick();
        dn.findViewById(R.id.download_new_button).performClick();
        FinishDataBase record = SqliteBase.recordNamed("film.mp4");
        // torrenPath keeps where the scanned torrent lies, while path is under the download root
        // by hash, as for magnet links.
        assertEquals(torrent.getPath() + " " + FileUtils.replacePaht(dn) + hash + "/0",
                record.torrenPath + " " + record.path);
        waitFor(() -> state("film.mp4") == 2, 20000);

        // ScanFile3 browses: a folder opens, row 0 goes up, a torrent opens DownloadNew.
        scan.findViewById(R.id.scan_file_view3).performClick();
        Activity browse = Robolectric.buildActivity(ScanFile3.class, shadowOf(scan).getNextStartedActivity()).setup().get();
        RecyclerView folders = browse.findViewById(R.id.scan_file3_recycler);
        // top is the number of rows at the storage root, compared after going up again.
        int top = folders.getAdapter().getItemCount();
        // Row 0 shows the current folder's path, and tapping it goes up one level.
        assertEquals(Environment.getExternalStorageDirectory().getPath(), text(row(folders, 0), R.id.text_view_title2));
        int download = 1;
        while (!text(row(folders, download), R.id.text_view_title2).equals("Download")) download++;
        row(folders, download).performClick();
        // Inside Download there are two rows: the up row and film.torrent.
        assertEquals(2, folders.getAdapter().getItemCount());
        row(folders, 0).performClick();
        assertEquals(top, folders.getAdapter().getItemCount());
        row(folders, download).performClick();
        assertEquals("film.torrent", text(row(folders, 1), R.id.text_view_title2));
        row(folders, 1).performClick();
        ActivityController<DownloadNew> again = Robolectric.buildActivity(DownloadNew.class,
                shadowOf(browse).getNextStartedActivity()).setup();
        assertEquals("film.mp4", text(row(again.get().findViewById(R.id.download_new_recycler), 0), R.id.text_view_title));
        // mFileName holds the hash of the torrent that was opened.
        assertEquals(hash, DownloadNew.mFileName);
        again.pause().stop().destroy();
    }
}
