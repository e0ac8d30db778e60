/*
 * Settings are written straight through FileUtils before the activity is built, so it reads them
 * during setup. Each step that depends on a server answer waits on a condition with waitFor before
 * asserting, because the answer arrives through the main-thread handler. The checks cover the copy
 * toast, the qq.com-only rule, the 60-second resend countdown, a refused wrong code and a bind
 * that a freshly built activity shows.
 */
package com.ixbefen.luokedownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixbefen.luokedownload.activity.MessageCoenter;
import com.ixbefen.luokedownload.baseActivity.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.StandInServer;

/** The account centre shows the key, copies it, and binds a qq.com address with a mailed code. */
@RunWith(RobolectricTestRunner.class)
public class AccountCentreTest extends ServerTestBase {

    @Test
    public void showsAccountCopiesKeyAndBindsEmail() {
        loggedInUser("bob" + System.nanoTime());
        // Both settings must be saved before setup, since the asserts below expect the activity to
        // show them at once.
        FileUtils.saveSetting("cobeName", "KEY-123", app);
        FileUtils.saveSetting("name", "Bob", app);
        MessageCoenter activity = Robolectric.buildActivity(MessageCoenter.class).setup().get();
        assertEquals("KEY-123", ((TextView) activity.findViewById(R.id.text_password)).getText().toString());
        assertEquals("Bob", ((TextView) activity.findViewById(R.id.text_tilte)).getText().toString());

        activity.findViewById(R.id.register_succeed).performClick();
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The key goes to the clipboard as the first item of the primary clip.
        assertEquals("KEY-123", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已成功复制秘钥", ShadowToast.getTextOfLatestToast());

        // Only a qq.com address is sent a code.
        View popup = openBinding(activity);
        ((EditText) popup.findViewById(R.id.edit1)).setText("bob@163.com");
        // A 163.com address is turned away with the format toast.
        popup.findViewById(R.id.button3).performClick();
        assertEquals("请输入正确的格式", ShadowToast.getTextOfLatestToast());

        // nanoTime makes the address new to the server on each run.
        String email = System.nanoTime() + "@qq.com";
        ((EditText) popup.findViewById(R.id.edit1)).setText(email);
        TextView send = popup.findViewById(R.id.button3);
        send.performClick();
        // Right after sending, the button shows the 60-second countdown and is disabled.
        assertEquals("60", send.getText().toString());
        assertFalse(send.isEnabled());
        // The emailCede setting leaves its "one" value once the answer is saved.
        waitFor(() -> !setting("emailCede").equals("one"));
        // The answer carries no code: it can only be read in the mail.
        assertEquals("", setting("emailCede"));
        // Advancing the main looper 62 seconds runs the countdown past 0, so the button offers
        // resending and is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));
        assertEquals("重新发送", send.getText().toString());
        assertTrue(send.isEnabled());

        // A wrong code is refused with the server's message; the mailed one binds.
        ((EditText) popup.findViewById(R.id.edit2)).setText("000000x");
        // With a wrong code the server's message is shown and emailQQ keeps "one", so nothing was
        // bound.
        popup.findViewById(R.id.button2).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("one", setting("emailQQ"));

        // The popup is opened again before the right code is entered.
        popup = openBinding(activity);
        ((EditText) popup.findViewById(R.id.edit1)).setText(email);
        ((EditText) popup.findViewById(R.id.edit2)).setText(StandInServer.sentEmailCode(email));
        popup.findViewById(R.id.button2).performClick();
        waitFor(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(email, setting("emailQQ"));
        // A new MessageCoenter shows the bound address, so the binding was stored, not only shown.
        assertEquals(email, ((TextView) Robolectric.buildActivity(MessageCoenter.class).setup().get()
                .findViewById(R.id.email_binding)).getText().toString());
    }

    /**
     * Clicks the email row and returns the shared static popup, asserting it is showing.
     */
    private View openBinding(MessageCoenter activity) {
        activity.findViewById(R.id.email).performClick();
        assertTrue(MessageCoenter.mEmailPopup.isShow());
        return MessageCoenter.mEmailPopup;
    }
}
