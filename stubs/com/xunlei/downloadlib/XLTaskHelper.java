// Stand-in for the native Thunder download engine's helper: task snapshots, stop and delete, the
// local play URL, and magnet tasks. With no swarm here, a magnet task copies <infohash>.torrent
// from the seed folder named by the system property thunder.seed.dir to folder/fileName, and
// fails (status 3) when the setting or the file is missing.
package com.xunlei.downloadlib;

import com.xunlei.downloadlib.parameter.XLTaskInfo;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XLTaskHelper {
    private static final XLTaskHelper INSTANCE = new XLTaskHelper();
    public final AtomicInteger seq = new AtomicInteger(0);

    public static XLTaskHelper getInstance() {
        return INSTANCE;
    }

    public long addMagentTask(String link, String folder, String fileName) {
        Matcher m = Pattern.compile("xt=urn:btih:([0-9a-zA-Z]+)").matcher(link);
        String hash = m.find() ? m.group(1) : "";
        if (hash.length() == 32) hash = base32ToHex(hash);
        XLDownloadManager.Task t = XLDownloadManager.getInstance()
                .add(new XLDownloadManager.Task(null, null, hash.toLowerCase(Locale.ROOT), new File(folder, fileName)));
        t.start();
        return t.id;
    }

    public XLTaskInfo getTaskInfo(long task) {
        XLTaskInfo info = new XLTaskInfo();
        XLDownloadManager.Task t = XLDownloadManager.getInstance().mTasks.get(task);
        if (t != null) {
            info.mTaskId = t.id;
            info.mTaskStatus = t.status;
            info.mFileSize = t.size;
            info.mDownloadSize = t.done;
            info.mDownloadSpeed = t.speed;
        }
        return info;
    }

    public void stopTask(long task) {
        XLDownloadManager.Task t = XLDownloadManager.getInstance().mTasks.get(task);
        if (t != null) t.halt();
    }

    /** Stops the task and removes the files it wrote, then its folder if that is left empty. */
    public void deleteTask(long task, String path) {
        XLDownloadManager.Task t = XLDownloadManager.getInstance().mTasks.remove(task);
        if (t == null) return;
        t.halt();
        for (File f : t.written) f.delete();
        if (path != null) new File(path).delete();
    }

    public String getLoclUrl(String path) {
        return path;
    }

    private static String base32ToHex(String s) {
        StringBuilder hex = new StringBuilder();
        int buf = 0, bits = 0;
        for (char c : s.toUpperCase(Locale.ROOT).toCharArray()) {
            buf = (buf << 5 | "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".indexOf(c)) & 0xFFF;
            bits += 5;
            if (bits >= 8) {
                bits -= 8;
                hex.append(String.format("%02x", buf >> bits & 0xFF));
            }
        }
        return hex.toString();
    }
}
