/*
 * Tests the settings activity SettingParameter and the folder picker SettingPaht under
 * Robolectric, using DownloadTestBase for temporary files, the download service and waiting.
 * Toggle states are read from the three checkboxes and changed by tapping their rows or the boxes
 * themselves. The static SettingParameter.isdownload is reset to "true" to act as a fresh process.
 * The language test compares labels with resources built for each locale. The picker test lists
 * folders under external storage, opens nested folders and ticks one, then posts a TorrentFileInfo
 * on EventBus and waits for the file to appear below the chosen folder.
 */
package com.ixbefen.luokedownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixbefen.luokedownload.baseActivity.FileUtils;

import com.xunlei.downloadlib.parameter.TorrentFileInfo;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

/** The settings screen and the download-folder picker. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends DownloadTestBase {

    @Before
    public void setUp() {
        SettingParameter.isdownload = "true"; // as on a process start
    }

    private static SettingParameter open() {
        return Robolectric.buildActivity(SettingParameter.class).setup().get();
    }

    /**
     * Reads the three boxes as a space-separated true/false triple in the order 1, 2, 3.
     */
    private static String checks(Activity s) {
        return ((CheckBox) s.findViewById(R.id.setting_checkbox1)).isChecked() + " "
                + ((CheckBox) s.findViewById(R.id.setting_checkbox2)).isChecked() + " "
                + ((CheckBox) s.findViewById(R.id.setting_checkbox3)).isChecked();
    }

    /**
     * Taps each row once, flipping each toggle.
     */
    private static void tapRows(Activity s) {
        for (int id : new int[]{R.id.setting_text1, R.id.setting_text2, R.id.setting_text3}) {
            s.findViewById(id).performClick();
        }
    }

    @Test
    public void togglesAreRememberedAcrossAReopen() {
        SettingParameter s = open();
        // The starting states are only the first box on.
        assertEquals("true false false", checks(s));
        tapRows(s);
        // Whitelisting asks the system for the battery-optimisation exemption.
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(s).getNextStartedActivity().getAction());
        s.finish();

        // Reopening in the same process keeps the flipped values.
        s = open();
        assertEquals("false true true", checks(s));
        s.finish();
        // With isdownload reset the values still come back, so they are read from saved settings.
        SettingParameter.isdownload = "true"; // a new process
        s = open();
        assertEquals("false true true", checks(s));
        tapRows(s);
        s.finish();
        // A second round of taps restores the starting states.
        assertEquals("true false false", checks(open()));

        // The boxes themselves save too, and the whitelist box asks for the exemption.
        s = open();
        // Box 1 goes off and box 3 goes on by tapping the boxes, while box 2 stays off.
        s.findViewById(R.id.setting_checkbox1).performClick();
        s.findViewById(R.id.setting_checkbox3).performClick();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(s).getNextStartedActivity().getAction());
        s.finish();
        SettingParameter.isdownload = "true";
        assertEquals("false false true", checks(open()));
    }

    /** The label as the given locale's resources give it. */
    private static String label(Activity a, Locale locale, int res) {
        // Works on a copy of the configuration so that changing the locale leaves the activity's
        // own resources as they are.
        Configuration c = new Configuration(a.getResources().getConfiguration());
        c.setLocale(locale);
        return a.createConfigurationContext(c).getString(res);
    }

    private static void assertLabels(Activity s, Locale locale) {
        // Pairs of view id and the string resource its label should show.
        int[][] pairs = {{R.id.setting_language1, R.string.setting_Paramete1},
                {R.id.select_language, R.string.setting_Paramete3},
                {R.id.setting_path, R.string.setting_Paramete12},
                {R.id.setting_language11, R.string.setting_Paramete19}};
        for (int[] p : pairs) {
            assertEquals(label(s, locale, p[1]), ((TextView) s.findViewById(p[0])).getText().toString());
        }
    }

    @Test
    public void languageSwitchRelabelsInEnglishAndBackInChinese() {
        SettingParameter s = open();
        CheckBox chinese = s.findViewById(R.id.select_language);
        chinese.performClick();
        // After these two taps, the toast and the saved language value of false both show English.
        chinese.performClick();
        assertEquals("Everything in English", ShadowToast.getTextOfLatestToast());
        assertEquals("false", FileUtils.readSettingFile("language", s));
        assertLabels(s, Locale.ENGLISH);

        chinese.performClick();
        assertEquals("已切换为中文", ShadowToast.getTextOfLatestToast());
        assertEquals("true", FileUtils.readSettingFile("language", s));
        assertLabels(s, Locale.CHINA);
        s.finish();
        // The box's checked state after switching back to Chinese survives a reopen.
        assertTrue(((CheckBox) open().findViewById(R.id.select_language)).isChecked());
    }

    /**
     * Measures and lays out the list at a fixed 1080 by 4000 size so that its rows exist as
     * children. It then returns the row whose title ends with /name, or fails if there is none.
     */
    private static View row(RecyclerView rv, String name) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            if (((TextView) row.findViewById(R.id.text_view_title2)).getText().toString().endsWith("/" + name)) return row;
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void folderPickerOpensFoldersAndSavesTheTickedOne() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        // Storage that can't be listed gives an empty picker.
        assertTrue(!root.exists() || root.renameTo(new File(root.getPath() + ".away")));
        assertEquals(0, ((RecyclerView) Robolectric.buildActivity(SettingPaht.class).setup().get()
                .findViewById(R.id.setting_path_lv)).getAdapter().getItemCount());
        String start = root + "/P2P下载器/download/";
        // The picker is expected to open in this folder, as the path check below shows.
        FileUtils.createPaht(start, RuntimeEnvironment.getApplication());
        new File(root, "Movies/Series").mkdirs();
        new File(root, "Empty").mkdirs();
        // Empty holds only a file and no folders.
        new File(root, "Empty/a.txt").createNewFile();

        Activity settings = open();
        settings.findViewById(R.id.setting_text4).performClick();
        // The picker is built from the intent that the settings row sent.
        SettingPaht p = Robolectric.buildActivity(SettingPaht.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        RecyclerView rv = p.findViewById(R.id.setting_path_lv);
        TextView shown = p.findViewById(R.id.path_show);
        assertEquals(start, shown.getText().toString());
        int folders = rv.getAdapter().getItemCount();

        row(rv, "Empty").performClick();
        // Opening a folder without subfolders only toasts and leaves the list as it was.
        assertEquals(p.getString(R.string.toast_permission3), ShadowToast.getTextOfLatestToast());
        assertEquals(folders, rv.getAdapter().getItemCount());

        // Series holds more folders than the first list had rows.
        for (int i = 0; i <= folders; i++) new File(root, "Movies/Series/S" + i).mkdirs();
        row(rv, "Movies").performClick();
        // Movies holds only Series.
        assertEquals(1, rv.getAdapter().getItemCount());
        row(rv, "Series").performClick();
        assertEquals(folders + 1, rv.getAdapter().getItemCount());
        row(rv, "S" + folders).findViewById(R.id.button_view_select).performClick();
        // Idling lets posted updates reach the path view before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        String chosen = new File(root, "Movies/Series/S" + folders).getPath();
        assertEquals(chosen, shown.getText().toString());
        // replacePaht gives back the chosen path with a trailing slash.
        assertEquals(chosen + "/", FileUtils.replacePaht(p));
        // The ticked row is still checked after another layout.
        assertTrue(((CheckBox) row(rv, "S" + folders).findViewById(R.id.button_view_select)).isChecked());

        // A following download lands in the chosen folder.
        File source = tmp.newFile("a.bin");
        Files.write(source.toPath(), new byte[]{1, 2, 3});
        startService();
        DownloadNew.mFileName = "a.bin";
        TorrentFileInfo info = new TorrentFileInfo();
        info.mFileName = "a.bin";
        // The file URL points at the three-byte source, so the downloaded content has a known
        // size.
        info.playUrl = source.toURI().toString();
        EventBus.getDefault().post(info);
        // The file must appear at a.bin/0/a.bin under the chosen folder, and a length of 3 means
        // every byte arrived.
        waitFor(() -> new File(chosen, "a.bin/0/a.bin").length() == 3, 10000);
    }
}
