/*
 * Robolectric tests for shared behaviour that other screens depend on: back-press observers on
 * CommonActivity, the PasswordLock gate, the user info kept by AppPref, and the language dialog of
 * BaseAcitivityXp. setUp marks external storage as mounted and then builds a fresh, fully set-up
 * CommonActivity for every test. Each test drives the activity or the static helpers directly and
 * checks what the user would see, what was stored, and whether the activity is finishing.
 */
package com.ixbefen.luokedownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.TextView;

import com.ixbefen.luokedownload.app.LjjApp;
import com.ixbefen.luokedownload.baseActivity.BaseAcitivityXp;
import com.ixbefen.luokedownload.baseActivity.FileUtils;
import com.ixbefen.luokedownload.baseActivity.PasswordLock;
import com.ixbefen.luokedownload.baseActivity.vipCope.AppPref;
import com.ixbefen.luokedownload.baseActivity.vipCope.UserInfo;
import com.ixbefen.luokedownload.entity.CommonActivity;
import com.ixbefen.luokedownload.promisex.PromiseXCall;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** The pieces other screens stand on. */
@RunWith(RobolectricTestRunner.class)
public class SharedPiecesTest {

    private CommonActivity activity;

    @Before
    public void setUp() {
        // External storage is marked mounted before the activity is built, so the download path
        // that chooseLanguage compares against is derived from a mounted external storage
        // directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.buildActivity(CommonActivity.class).setup().get();
    }

    @Test
    public void firstObserverAnsweringTrueKeepsTheActivity() {
        List<String> asked = new ArrayList<>(); // add() answers true: "keeper" keeps, the others let go
        // The lambdas negate add(), so "first" and "last" answer false and let the press go on,
        // while keeper answers true.
        activity.addBackPressObs(() -> !asked.add("first"));
        PromiseXCall<Boolean> keeper = () -> asked.add("keeper");
        // As SelectableAdapter adds its observer: through the app, to the activity in front.
        ((LjjApp) RuntimeEnvironment.getApplication()).addBackPressObs(keeper);
        activity.addBackPressObs(() -> !asked.add("last"));

        // Observers are asked in the order they were added, and asking stops at the first true
        // answer: "first" says false, keeper says true, and "last" is never reached, so the
        // activity stays open.
        activity.onBackPressed();
        assertEquals(Arrays.asList("first", "keeper"), asked);
        assertFalse(activity.isFinishing());

        // Once keeper is removed, both remaining observers answer false, so the press falls
        // through to the default back handling and the activity finishes.
        activity.removeBackPressObs(keeper);
        activity.onBackPressed();
        assertEquals(Arrays.asList("first", "keeper", "first", "last"), asked);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void appLockShowsOnlyWhenEnabledAndBackCannotCloseIt() {
        // The lock flag starts off, so appLock adds no PasswordLock view to the decor tree and
        // find returns null.
        assertFalse(PasswordLock.enablePassLock(activity));
        activity.appLock();
        assertNull(PlayerTest.find(activity.getWindow().getDecorView(), PasswordLock.class));

        PasswordLock.enablePassLock(activity, true);
        assertTrue(PasswordLock.enablePassLock(activity));
        activity.appLock();
        PasswordLock lock = PlayerTest.find(activity.getWindow().getDecorView(), PasswordLock.class);
        assertTrue(lock.isShow());
        // While the lock is showing, a back press neither hides it nor finishes the activity.
        activity.onBackPressed();
        assertTrue(lock.isShow());
        assertFalse(activity.isFinishing());

        PasswordLock.enablePassLock(activity, false);
        assertFalse(PasswordLock.enablePassLock(activity));
    }

    @Test
    public void userInfoIsStoredReadAfterARestartAndLoggedOut() {
        AppPref.pref = null; // the shared instance belongs to an earlier application
        assertNull(AppPref.get().getUserInfo());
        UserInfo user = new UserInfo();
        user.nick = "nick";
        user.token = "tok";
        AppPref.get().setUserInfo(user);
        AppPref.get().setUserAvatar("/sdcard/a.png");

        // Clearing the shared instance again makes get() build a new one that can only read from
        // storage, just as after a restart.
        AppPref.pref = null;
        UserInfo read = AppPref.get().getUserInfo();
        // The user field was never set, so it reads back as the string "null" in the joined text.
        assertEquals("nick tok null", read.nick + " " + read.token + " " + read.user);
        AppPref.get().loginOut();
        assertNull(AppPref.get().getUserInfo());
        // loginOut removes the user info but keeps the avatar path stored separately.
        assertEquals("/sdcard/a.png", AppPref.get().getUserAvatar());
    }

    /**
     * Opens the language dialog, checks the button's label, and clicks it. It then checks that the
     * popup closed, that the "language" setting holds the given string, and that the activity's
     * locale changed. Finally it checks that the download directory is the same under either
     * language.
     */
    private void chooseLanguage(int button, String label, String stored, Locale locale) {
        BaseAcitivityXp.dialogLanguge(activity);
        TextView choice = BaseAcitivityXp.popupView.findViewById(button);
        assertEquals(label, choice.getText().toString());
        choice.performClick();
        assertFalse(BaseAcitivityXp.popupView.isShow());
        assertEquals(stored, FileUtils.readSettingFile("language", activity));
        assertEquals(locale, activity.getResources().getConfiguration().locale);
        assertEquals(Environment.getExternalStorageDirectory() + "/P2P下载器/download/", FileUtils.replacePaht(activity));
    }

    @Test
    public void languageDialogOffersEnglishAndChinese() {
        // English is chosen first so that the Chinese choice afterwards proves the dialog can
        // switch back. button2 stores "false" and button1 stores "true".
        chooseLanguage(android.R.id.button2, "英文", "false", Locale.ENGLISH);
        chooseLanguage(android.R.id.button1, "中文", "true", Locale.CHINA);
    }
}
