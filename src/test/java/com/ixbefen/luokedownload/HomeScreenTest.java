/*
 * Checks the main screen from launch. It covers the two-tab pager, the service start and receiver
 * registration, the first-start permission popup that creates the database and download folder,
 * and the download tab's link field, clipboard prompt, paste button and line picker. It also
 * checks the member gate that decides whether a typed link reaches DownloadNew. The first test
 * launches MainActivity without granted(), so the permission popup is seen. The other two call
 * granted() first and go straight to the download tab.
 */
package com.ixbefen.luokedownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixbefen.luokedownload.activity.OpenMemberAcitivity;
import com.ixbefen.luokedownload.activity.RegisterActivity;
import com.ixbefen.luokedownload.baseActivity.DownloadService;
import com.ixbefen.luokedownload.baseActivity.FileUtils;
import com.ixbefen.luokedownload.baseActivity.SelectParvenu;
import com.ixbefen.luokedownload.baseActivity.isOpenRegisterDialog;
import com.ixbefen.luokedownload.finalData.FlagData;
import com.ixbefen.luokedownload.fragment.DownloadFragment;
import com.ixbefen.luokedownload.fragment.ManageDownloadFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The start, the download tab and the member gate. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest extends DownloadTestBase {

    @Test
    public void startShowsTabsAndPermissionGrantSetsUp() {
        // setup() runs the activity through create, start and resume, so the service start and
        // receiver registration have already happened.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        View decor = main.getWindow().getDecorView();

        // Two tabs, the download one shown; the service started; the receiver registered.
        View downloadPage = main.findViewById(R.id.edit_text);
        View managePage = main.findViewById(R.id.manage_view_pager);
        assertTrue(downloadPage.isShown() && !managePage.isShown());
        // The tab click switches pages, and idle() lets the pager settle before visibility is
        // checked.
        main.findViewById(R.id.main_tab_manage).performClick();
        idle();
        assertTrue(managePage.isShown() && !downloadPage.isShown());
        assertTrue(main.findViewById(R.id.main_tab_manage).isSelected());
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_show).getVisibility());
        assertEquals(DownloadService.class.getName(),
                shadowOf(main).getNextStartedService().getComponent().getClassName());
        // Exactly one StateBroadcast is registered for ACTION_ONE while the activity lives.
        assertEquals(1, receivers());

        // First start: the permission popup; granting sets the app up and closes it.
        View apply = decor.findViewById(R.id.permission_apply);
        assertTrue(apply.isShown());
        // The permission is granted before the apply tap, so the button's handler finds it held
        // and goes on to set the app up.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        apply.performClick();
        idle();
        // A null result shows that the popup's view has left the window, not just been hidden.
        assertNull(decor.findViewById(R.id.permission_apply));
        assertTrue(main.getDatabasePath("download.db").exists());
        // replacePaht returns the download root that the setup created.
        assertEquals(Environment.getExternalStorageDirectory() + "/P2P下载器/download/", FileUtils.replacePaht(main));
        assertEquals("true", FileUtils.readSettingFile("language", main));

        // Going through pause, stop and destroy must unregister the receiver, leaving none.
        controller.pause().stop().destroy();
        assertEquals(0, receivers());
    }

    private long receivers() {
        // Counts only StateBroadcast receivers for ACTION_ONE, so other receivers registered by
        // the app or by Robolectric do not change the number.
        return shadowOf(app).getRegisteredReceivers().stream()
                .filter(w -> w.broadcastReceiver instanceof ManageDownloadFragment.StateBroadcast
                        && w.intentFilter.hasAction(FlagData.ACTION_ONE)).count();
    }

    @Test
    public void downloadTabLinkFieldAndLinePopup() {
        granted();
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        String magnet = "magnet:?xt=urn:btih:0123456789abcdef0123456789abcdef01234567";
        // The clipboard is filled before home(), so the magnet is there when the tab checks it on
        // start.
        clip.setPrimaryClip(ClipData.newPlainText(null, magnet));
        MainActivity main = home();
        EditText edit = main.findViewById(R.id.edit_text);
        View clear = main.findViewById(R.id.download_button_delite);

        // A magnet link on the clipboard is offered; accepting fills the field.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(magnet, edit.getText().toString());
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals("", edit.getText().toString());
        assertEquals(View.GONE, clear.getVisibility());

        // With the field empty, download gives the toast_permission7 toast.
        main.findViewById(R.id.download_button_new).performClick();
        assertEquals(main.getString(R.string.toast_permission7), ShadowToast.getTextOfLatestToast());
        clip.setPrimaryClip(ClipData.newPlainText(null, "http://example.org/a.mp4"));
        main.findViewById(R.id.download_paste).performClick();
        assertEquals("http://example.org/a.mp4", edit.getText().toString());

        // The node count is parsed as a number, and only its range is checked.
        int nodes = Integer.parseInt(((TextView) main.findViewById(R.id.download_munber)).getText().toString());
        assertTrue(nodes >= 7000 && nodes < 15000);

        // The line popup lists the lines; picking one saves it and relabels the region.
        TextView region = main.findViewById(R.id.download_region);
        assertEquals("BeiJing", region.getText().toString());
        main.findViewById(R.id.download_buttoon).performClick();
        assertTrue(DownloadFragment.mLinePopup instanceof SelectParvenu && DownloadFragment.mLinePopup.isShow());
        RecyclerView lines = DownloadFragment.mLinePopup.findViewById(R.id.select_parvenu_recycler);
        // The line popup lists 14 lines. Picking row 2 saves the city and relabels the region,
        // then the popup closes.
        assertEquals(14, lines.getAdapter().getItemCount());
        row(lines, 2).performClick();
        idle();
        assertEquals("ShangHai", region.getText().toString());
        assertEquals("上海", FileUtils.readCitySetting("city", main));
        assertFalse(DownloadFragment.mLinePopup.isShow());

        main.findViewById(R.id.download_setting2).performClick();
        assertEquals(SettingParameter.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void memberGateStopsNonMembers() {
        granted();
        MainActivity main = home();
        String link = "magnet:?xt=urn:btih:0123456789abcdef0123456789abcdef01234567";

        // A non-member with no uses counted meets the register / membership popup, no download.
        FileUtils.saveSetting(FlagData.ISMEMBERS, "0", main);
        enterLink(main, link);
        assertTrue(DownloadFragment.mMemberPopup instanceof isOpenRegisterDialog && DownloadFragment.mMemberPopup.isShow());
        assertNull(shadowOf(main).getNextStartedActivity());
        DownloadFragment.mMemberPopup.findViewById(R.id.open_register_button).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(DownloadFragment.mMemberPopup.isShow());
        // Each download tap reopens the popup, so all three of its buttons are tried in turn.
        main.findViewById(R.id.download_button_new).performClick();
        DownloadFragment.mMemberPopup.findViewById(R.id.open_member_button).performClick();
        assertEquals(OpenMemberAcitivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.download_button_new).performClick();
        DownloadFragment.mMemberPopup.findViewById(R.id.open_register_close).performClick();
        assertFalse(DownloadFragment.mMemberPopup.isShow());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Uses 2 to 4 of the day go on; so does a member.
        FileUtils.saveIntSetting(FlagData.COUNT, 3, main);
        main.findViewById(R.id.download_button_new).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DownloadNew.class.getName(), next.getComponent().getClassName());
        // The count is reset to 0 so that only the member flag can let this last tap through. The
        // typed link is then kept in DownloadFragment.mMagnetic.
        FileUtils.saveIntSetting(FlagData.COUNT, 0, main);
        FileUtils.saveSetting(FlagData.ISMEMBERS, "1", main);
        main.findViewById(R.id.download_button_new).performClick();
        assertEquals(DownloadNew.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(link, DownloadFragment.mMagnetic);
    }
}
