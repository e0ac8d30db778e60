// Stand-in for the native Thunder download engine (no swarm, no acceleration). It keeps tasks by id
// (1000 and up) and runs each on a worker thread. A P2SP task downloads its URL for real
// (URLConnection, so the JVM proxy settings apply) into filePath/fileName. A BT task copies its
// selected files from the local seed folder named by the system property thunder.seed.dir
// (<seed>/<name> for a single-file torrent, <seed>/<name>/<path...> otherwise) into
// filePath/<file name> in paced chunks, and stays at 0 bytes when the seed lacks them.
// getTorrentInfo decodes the .torrent's bencoded data. Acceleration and labels are accepted and ignored.
package com.xunlei.downloadlib;

import com.xunlei.downloadlib.parameter.BtIndexSet;
import com.xunlei.downloadlib.parameter.BtTaskParam;
import com.xunlei.downloadlib.parameter.GetTaskId;
import com.xunlei.downloadlib.parameter.P2spTaskParam;
import com.xunlei.downloadlib.parameter.TorrentFileInfo;
import com.xunlei.downloadlib.parameter.TorrentInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class XLDownloadManager {
    static final String SEED_DIR = "thunder.seed.dir";
    private static final int OK = 9000, FAILED = 9100;
    private static final int CHUNK = 64 * 1024, PACE_MS = 50;
    private static final XLDownloadManager INSTANCE = new XLDownloadManager();
    private final AtomicLong mIds = new AtomicLong(999);
    final Map<Long, Task> mTasks = new ConcurrentHashMap<>();

    public static XLDownloadManager getInstance() {
        return INSTANCE;
    }

    public int createP2spTask(P2spTaskParam param, GetTaskId taskId) {
        taskId.setTaskId(add(new Task(param.mUrl, null, null, new File(param.mFilePath, param.mFileName))).id);
        return OK;
    }

    public int createBtTask(BtTaskParam param, GetTaskId taskId) {
        try {
            read(param.mTorrentPath);
        } catch (Exception e) {
            return FAILED;
        }
        taskId.setTaskId(add(new Task(null, param.mTorrentPath, null, new File(param.mFilePath))).id);
        return OK;
    }

    public int startTask(long taskId, boolean flag) {
        Task t = mTasks.get(taskId);
        if (t == null || t.getState() != Thread.State.NEW) return FAILED;
        t.start();
        return OK;
    }

    public int deselectBtSubTask(long taskId, BtIndexSet set) {
        Task t = mTasks.get(taskId);
        if (t == null) return FAILED;
        for (int i : set.mIndexSet) t.skip.add(i);
        return OK;
    }

    @SuppressWarnings("unchecked")
    public int getTorrentInfo(String torrentPath, TorrentInfo info) {
        try {
            Object[] torrent = read(torrentPath);
            List<Object[]> files = (List<Object[]>) torrent[2];
            TorrentFileInfo[] sub = new TorrentFileInfo[files.size()];
            for (int i = 0; i < sub.length; i++) {
                sub[i] = new TorrentFileInfo();
                sub[i].mFileIndex = i;
                sub[i].mFileName = new File((String) files.get(i)[0]).getName();
                sub[i].mFileSize = (Long) files.get(i)[1];
            }
            info.mName = (String) torrent[0];
            info.mInfoHash = (String) torrent[1];
            info.mSubFileInfo = sub;
            info.mFileCount = sub.length;
            return OK;
        } catch (Exception e) {
            return FAILED;
        }
    }

    public int startDcdn(long taskId, int fileIndex, String a, String b, String c) {
        return OK;
    }

    public int setTaskLxState(long taskId, int a, int b) {
        return OK;
    }

    public int setDownloadTaskOrigin(long taskId, String origin) {
        return OK;
    }

    public int setOriginUserAgent(long taskId, String userAgent) {
        return OK;
    }

    Task add(Task t) {
        t.id = mIds.incrementAndGet();
        mTasks.put(t.id, t);
        return t;
    }

    /** Decodes a .torrent: {name, lowercase hex info hash, files as {path under the seed folder, length}}. */
    static Object[] read(String path) throws Exception {
        Bencode d = new Bencode(Files.readAllBytes(Paths.get(path)));
        d.next();
        String name = text(d.info.get("name"));
        List<Object[]> files = new ArrayList<>();
        if (d.info.get("files") == null) {
            files.add(new Object[]{name, (long) (Long) d.info.get("length")});
        } else {
            for (Object o : (List<?>) d.info.get("files")) {
                Map<?, ?> f = (Map<?, ?>) o;
                StringBuilder rel = new StringBuilder(name);
                for (Object part : (List<?>) f.get("path")) rel.append('/').append(text(part));
                files.add(new Object[]{rel.toString(), (long) (Long) f.get("length")});
            }
        }
        byte[] sha = MessageDigest.getInstance("SHA-1").digest(Arrays.copyOfRange(d.b, d.infoStart, d.infoEnd));
        return new Object[]{name, String.format("%040x", new BigInteger(1, sha)), files};
    }

    private static String text(Object o) {
        return new String((byte[]) o, StandardCharsets.UTF_8);
    }

    /** Minimal bencode decoder; remembers where the top-level "info" value lies. */
    private static final class Bencode {
        final byte[] b;
        int p, depth, infoStart, infoEnd;
        Map<String, Object> info;

        Bencode(byte[] b) {
            this.b = b;
        }

        @SuppressWarnings("unchecked")
        Object next() throws IOException {
            byte c = b[p];
            if (c == 'i' || c == 'l' || c == 'd') p++;
            if (c == 'i') {
                int e = p;
                while (b[e] != 'e') e++;
                long v = Long.parseLong(new String(b, p, e - p, StandardCharsets.US_ASCII));
                p = e + 1;
                return v;
            }
            if (c == 'l') {
                List<Object> l = new ArrayList<>();
                while (b[p] != 'e') l.add(next());
                p++;
                return l;
            }
            if (c == 'd') {
                Map<String, Object> m = new HashMap<>();
                depth++;
                while (b[p] != 'e') {
                    String k = text(next());
                    int start = p;
                    Object v = next();
                    m.put(k, v);
                    if (depth == 1 && k.equals("info")) {
                        infoStart = start;
                        infoEnd = p;
                        info = (Map<String, Object>) v;
                    }
                }
                depth--;
                p++;
                return m;
            }
            int e = p;
            while (b[e] != ':') e++;
            int n = Integer.parseInt(new String(b, p, e - p, StandardCharsets.US_ASCII));
            p = e + 1 + n;
            if (n < 0 || p > b.length) throw new IOException("bad bencode");
            return Arrays.copyOfRange(b, e + 1, p);
        }
    }

    /** One task: P2SP when url is set, BT when torrent is set, else a magnet fetch of hash's torrent. */
    static final class Task extends Thread {
        long id;
        final String url, torrent, hash;
        final File target;
        final Set<Integer> skip = ConcurrentHashMap.newKeySet();
        final List<File> written = new CopyOnWriteArrayList<>();
        volatile int status;
        volatile long size, done, speed;
        volatile boolean stopped;
        private volatile URLConnection mConn;
        private long mMark, mMarkDone;

        Task(String url, String torrent, String hash, File target) {
            super("thunder-task");
            setDaemon(true);
            this.url = url;
            this.torrent = torrent;
            this.hash = hash;
            this.target = target;
        }

        /** As the engine does, the task's folder is made when the task starts. */
        @Override
        public synchronized void start() {
            (torrent != null ? target : target.getParentFile()).mkdirs();
            super.start();
        }

        @Override
        public void run() {
            mMark = System.nanoTime();
            int end = 2;
            try {
                if (url != null) {
                    http();
                } else if (torrent == null) {
                    state(1);
                    File src = seed(hash + ".torrent");
                    size = src.length();
                    copy(src, target, false);
                } else if (!bt()) {
                    return;
                }
            } catch (Exception e) {
                end = 3;
            }
            speed = 0;
            state(end);
        }

        private synchronized void state(int s) {
            if (!stopped) status = s;
        }

        synchronized void halt() {
            stopped = true;
            if (status <= 1) status = 4;
            // disconnect waits for a read that is blocked, so it runs off the caller's thread
            if (mConn instanceof HttpURLConnection) new Thread(((HttpURLConnection) mConn)::disconnect).start();
            interrupt();
        }

        private void http() throws Exception {
            state(1);
            URLConnection c = mConn = new URL(url).openConnection();
            c.setConnectTimeout(15000);
            c.setReadTimeout(30000);
            if (c instanceof HttpURLConnection && ((HttpURLConnection) c).getResponseCode() >= 400) {
                throw new IOException("HTTP " + ((HttpURLConnection) c).getResponseCode());
            }
            size = Math.max(0, c.getContentLengthLong());
            try (InputStream in = c.getInputStream()) {
                pump(in, target, false);
            }
            size = Math.max(size, done);
        }

        /** Copies the selected files from the seed; false (0 bytes, still downloading) when the seed lacks one. */
        @SuppressWarnings("unchecked")
        private boolean bt() throws Exception {
            state(1);
            List<Object[]> files = (List<Object[]>) read(torrent)[2];
            List<String> rels = new ArrayList<>();
            for (int i = 0; i < files.size(); i++) {
                if (skip.contains(i)) continue;
                rels.add((String) files.get(i)[0]);
                size += (Long) files.get(i)[1];
            }
            List<File> sources = new ArrayList<>();
            try {
                for (String rel : rels) sources.add(seed(rel));
            } catch (FileNotFoundException e) {
                return false;
            }
            for (int i = 0; i < rels.size(); i++) {
                copy(sources.get(i), new File(target, new File(rels.get(i)).getName()), true);
            }
            return true;
        }

        private static File seed(String rel) throws FileNotFoundException {
            String dir = System.getProperty(SEED_DIR);
            File f = dir == null ? null : new File(dir, rel);
            if (f == null || !f.isFile()) throw new FileNotFoundException(rel);
            return f;
        }

        private void copy(File src, File dst, boolean paced) throws Exception {
            try (InputStream in = new FileInputStream(src)) {
                pump(in, dst, paced);
            }
        }

        private void pump(InputStream in, File dst, boolean paced) throws Exception {
            if (stopped) return;
            File dir = dst.getParentFile();
            if (dir != null) dir.mkdirs();
            written.add(dst);
            try (OutputStream out = new FileOutputStream(dst)) {
                byte[] buf = new byte[CHUNK];
                for (int n; !stopped && (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    done += n;
                    long now = System.nanoTime();
                    if (now - mMark >= 200_000_000L) {
                        speed = (done - mMarkDone) * 1_000_000_000L / (now - mMark);
                        mMark = now;
                        mMarkDone = done;
                    }
                    if (paced) Thread.sleep(PACE_MS);
                }
            }
        }
    }
}
