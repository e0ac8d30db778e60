package com.ixbefen.luokedownload;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.ixbefen.luokedownload.baseActivity.FileUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

/**
 * What the screen tests share: mounted storage, the engine's seed folder, torrents made here, the
 * home screen with a link typed in, and waiting while the engine and the service's poll run.
 */
public abstract class DownloadTestBase {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    protected Application app;
    protected File seedDir;
    private final List<Object> subscribers = new ArrayList<>();

    @Before
    public void setUpStorage() throws Exception {
        stopPolls();
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        seedDir = tmp.newFolder("seed");
        System.setProperty("thunder.seed.dir", seedDir.getPath());
        // FileProvider keeps its roots for the process; each test has new storage folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void unregister() {
        for (Object o : subscribers) EventBus.getDefault().unregister(o);
        stopPolls();
    }

    /**
     * DownloadService polls until it is destroyed, and the tests leave theirs running. All tests
     * share one JVM, so a poll left from an earlier test (its own context and records) is ended
     * before it can broadcast into this one.
     */
    @SuppressWarnings({"deprecation", "removal"})
    private static void stopPolls() {
        for (Thread t : polls()) t.stop();
    }

    /** The threads running a DownloadService poll. */
    protected static List<Thread> polls() {
        List<Thread> polls = new ArrayList<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement e : t.getStackTrace()) {
                if (e.getClassName().startsWith("com.ixbefen.luokedownload.baseActivity.DownloadService$")) {
                    polls.add(t);
                    break;
                }
            }
        }
        return polls;
    }

    /** The first start's grant, as the permission popup leaves it. */
    protected void granted() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity.createDatabasse();
        FileUtils.createPaht(Environment.getExternalStorageDirectory() + "/P2P下载器/download/", app);
    }

    /** The download service as the app starts it; it stays subscribed until the test ends. */
    protected void startService() {
        subscribers.add(Robolectric.buildService(com.ixbefen.luokedownload.baseActivity.DownloadService.class)
                .create().get());
    }

    protected MainActivity home() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Types the link on the download tab and taps download. */
    protected void enterLink(MainActivity main, String link) {
        ((EditText) main.findViewById(R.id.edit_text)).setText(link);
        main.findViewById(R.id.download_button_new).performClick();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(50);
        }
    }

    /** Lays a view out at once (pages and rows appear only then). */
    protected static <V extends View> V layout(V v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 4000);
        return v;
    }

    protected static View row(RecyclerView rv, int pos) {
        return layout(rv).findViewHolderForAdapterPosition(pos).itemView;
    }

    /**
     * Writes a torrent of the given files to torrentFile and seeds it: <hash>.torrent and the
     * content in the seed folder. Returns the info hash (lowercase hex).
     */
    protected String seed(String name, File torrentFile, Map<String, byte[]> files) throws Exception {
        Map<String, Object> info = new TreeMap<>();
        info.put("name", name);
        info.put("piece length", 16384L);
        info.put("pieces", new byte[20]);
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, byte[]> f : files.entrySet()) {
            Map<String, Object> entry = new TreeMap<>();
            entry.put("length", (long) f.getValue().length);
            entry.put("path", Arrays.asList(f.getKey()));
            list.add(entry);
            File content = new File(seedDir, name + "/" + f.getKey());
            content.getParentFile().mkdirs();
            Files.write(content.toPath(), f.getValue());
        }
        info.put("files", list);
        byte[] sha = MessageDigest.getInstance("SHA-1").digest(ben(info));
        String hash = String.format("%040x", new BigInteger(1, sha));
        Map<String, Object> torrent = new TreeMap<>();
        torrent.put("info", info);
        torrentFile.getParentFile().mkdirs();
        Files.write(torrentFile.toPath(), ben(torrent));
        Files.write(new File(seedDir, hash + ".torrent").toPath(), ben(torrent));
        return hash;
    }

    private static byte[] ben(Object o) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (o instanceof String) o = ((String) o).getBytes(StandardCharsets.UTF_8);
        if (o instanceof byte[]) {
            out.writeBytes((((byte[]) o).length + ":").getBytes(StandardCharsets.US_ASCII));
            out.writeBytes((byte[]) o);
        } else if (o instanceof Long) {
            out.writeBytes(("i" + o + "e").getBytes(StandardCharsets.US_ASCII));
        } else if (o instanceof List) {
            out.write('l');
            for (Object e : (List<?>) o) out.writeBytes(ben(e));
            out.write('e');
        } else {
            out.write('d');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                out.writeBytes(ben(e.getKey()));
                out.writeBytes(ben(e.getValue()));
            }
            out.write('e');
        }
        return out.toByteArray();
    }

    protected static byte[] bytes(int n, int seed) {
        byte[] b = new byte[n];
        new java.util.Random(seed).nextBytes(b);
        return b;
    }
}
