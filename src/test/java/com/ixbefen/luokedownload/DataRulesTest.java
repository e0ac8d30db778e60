/*
 * Runs under Robolectric so SqliteBase can open its database through the test application. The
 * first test seeds two rows and traces each update and delete to the exact row it should reach.
 * The second pins the suffix checks of FileUtils. The third checks a file size past the int range.
 */
package com.ixbefen.luokedownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixbefen.luokedownload.baseActivity.FileUtils;
import com.ixbefen.luokedownload.sqliteData.SqliteBase;
import com.ixbefen.luokedownload.widget.FinishDataBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rules the download and manage jobs rest on: records are found, updated and deleted by
 * their exact name, and file types follow the exact suffix.
 */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

    @Test
    public void recordsAreFoundUpdatedAndDeletedByExactName() {
        Context context = RuntimeEnvironment.getApplication();
        // Two rows with different sources and tasks 1001 and 1002; sizes, speed and errorCount
        // start at 0.
        SqliteBase.insert("/seed/A.torrent", "/dl/A/0", 0, "a.mp4", "mode2", 0L, 0L, 0L, 1, 1001L, "", 0, context);
        SqliteBase.insert("", "/dl/B/0", 0, "b_1.mkv", "modeXl", 0L, 0L, 0L, 1, 1002L, "http://h/b_1.mkv", 0, context);

        // Insertion order: a.mp4 before b_1.mkv.
        List<FinishDataBase> all = SqliteBase.record(context);
        assertEquals(Arrays.asList("a.mp4", "b_1.mkv"), names(all));
        assertTrue(SqliteBase.isExist(all, "b_1.mkv"));
        assertFalse(SqliteBase.isExist(all, "missing.mp4"));
        // recordNamed gives null, not an empty record, for an unknown name.
        assertNull(SqliteBase.recordNamed("missing.mp4"));

        // The poll's refresh, the stall counter, a pause and a new task id, each on its own row.
        SqliteBase.conver(1, 2048L, 512L, 300L, 1003L, "a.mp4");
        SqliteBase.converErrorCount(4, "a.mp4");
        SqliteBase.converNamed(4, 0L, "b_1.mkv");
        // The name is bound as an equality argument, so "b%" matches no row; b's task 1002 below
        // proves it.
        SqliteBase.converTaskId(1009L, 1, "b%"); // a wildcard is no match
        // An unknown name updates nothing and raises nothing.
        SqliteBase.converTaskId(1004L, 3, "missing.mp4");

        FinishDataBase a = SqliteBase.recordNamed("a.mp4");
        // path comes from insert; state 1, sizes 2048 and 512, speed 300 and task 1003 come from
        // conver; errorCount 4 comes from converErrorCount.
        assertEquals("/dl/A/0 1 2048 512 300 1003 4",
                a.path + " " + a.state + " " + a.size + " " + a.downloadedSize + " " + a.speed + " " + a.task + " " + a.errorCount);
        FinishDataBase b = SqliteBase.recordNamed("b_1.mkv");
        // source modeXl is untouched, state 4 and speed 0 come from converNamed, and task 1002 is
        // still the inserted one.
        assertEquals("modeXl 4 0 1002", b.source + " " + b.state + " " + b.speed + " " + b.task);

        // Deleting an unknown name removes nothing; only the a.mp4 row goes.
        SqliteBase.deliteSqlite("missing.mp4");
        SqliteBase.deliteSqlite("a.mp4");
        assertEquals(Arrays.asList("b_1.mkv"), names(SqliteBase.record(context)));
        assertNull(SqliteBase.recordNamed("a.mp4"));
    }

    @Test
    public void fileTypesFollowTheExactSuffix() {
        assertTrue(FileUtils.isVideoFile("movie.mkv"));
        assertFalse(FileUtils.isVideoFile("movie.MP4")); // case counts
        assertTrue(FileUtils.isIamge("/sdcard/pic.webp"));
        assertTrue(FileUtils.isZip("pack.rar"));
        assertTrue(FileUtils.isTorrent("/sdcard/seed.torrent"));
        assertFalse(FileUtils.isTorrent("/sdcard/seed.torrent/README")); // a folder's dot is no suffix
        assertTrue(FileUtils.isExcel("sheet.xlsx"));
        // A Word suffix is not also taken as Excel.
        assertTrue(FileUtils.isWord("letter.doc") && !FileUtils.isExcel("letter.doc"));
        assertTrue(FileUtils.isPpt("talk.pptx"));
        assertTrue(FileUtils.isMp3("song.flac"));
        assertTrue(FileUtils.isLink("https://example.org"));
        assertTrue(FileUtils.isTxt("notes.txt"));
        // ".mov" is both a video and a sound; the adapters ask for video first.
        assertTrue(FileUtils.isVideoFile("clip.mov") && FileUtils.isMp3("clip.mov"));
        // A name with no dot, an empty string and a bare "txt" match none of the checks asked.
        assertFalse(FileUtils.isVideoFile("README") || FileUtils.isTxt("") || FileUtils.isLink("txt"));
    }

    @Test
    public void fileSizeIsTheWholeLength() throws Exception {
        File big = File.createTempFile("big", ".torrent");
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
            // 3L << 30 is 3,221,225,472 bytes, above Integer.MAX_VALUE, so the size must come back
            // as a long, not cut to int.
            f.setLength(3L << 30); // sparse: 3 GB
        }
        assertEquals(3L << 30, FileUtils.getFileSize(big));
        big.delete();
    }

    private static List<String> names(List<FinishDataBase> records) {
        List<String> names = new ArrayList<>();
        for (FinishDataBase record : records) {
            names.add(record.name);
        }
        return names;
    }
}
