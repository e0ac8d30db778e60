/*
 * Exercises RegisterActivity's three ways in against StandInServer: one-tap registration, login
 * with a saved key, and user/password registration that falls back to login. Results are read from
 * the saved settings (loginToken, cobeName, isRegister, ismember, name, password), from static
 * popups held by RegisterActivity and RegisterDialog, from toasts, and from the activity started
 * next. One test sends the HTTP proxy to a local server that refuses every registration, and
 * restores StandInServer afterwards. keyLogin and submit fill the dialog fields, then wait for a
 * started activity or a toast.
 */
package com.ixbefen.luokedownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.EncryptUtils;
import com.ixbefen.luokedownload.activity.RegisterActivity;
import com.ixbefen.luokedownload.baseActivity.RegisterDialog;

import com.ixbefen.luokedownload.yyHttp.OneHttpUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import standin.StandInServer;

/** One-tap register, key login and user/password register against the user-service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterLoginTest extends ServerTestBase {

    /**
     * Each call builds a new activity through the full lifecycle.
     */
    private RegisterActivity open() {
        ActivityController<RegisterActivity> c = Robolectric.buildActivity(RegisterActivity.class).setup();
        return c.get();
    }

    private static View decor(RegisterActivity a) {
        return a.getWindow().getDecorView();
    }

    @Test
    public void oneTapRegisterShowsSavesAndLogsInWithTheKey_thenKeyLogin() {
        // The success popup is static, so it is cleared first so that the wait can tell a new one
        // has been shown.
        RegisterDialog.mSucceedPopup = null;
        RegisterActivity activity = open();
        activity.findViewById(R.id.recomment_register_button).performClick();
        RegisterActivity.mRegisterPopup.findViewById(R.id.register_succeed).performClick();
        // setting reads "one" for a tag that is not saved, as the asserts after clearing show, so
        // this waits for a real token.
        waitFor(() -> RegisterDialog.mSucceedPopup != null && !setting("loginToken").equals("one"));

        // The key shown to the user must equal the one saved under cobeName.
        String key = setting("cobeName");
        assertNotEquals("one", key);
        TextView shown = RegisterDialog.mSucceedPopup.findViewById(R.id.register_succeed_text3);
        assertEquals(key, shown.getText().toString());
        assertEquals("true", setting("isRegister"));
        assertEquals("0", setting("ismember"));
        assertTrue(setting("name").startsWith("用户"));

        // Copy the key and go home.
        RegisterDialog.mSucceedPopup.findViewById(R.id.register_succeed).performClick();
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(key, clip.getText().toString());
        assertEquals("已复制登录秘钥", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Log in with a key: an empty one only toasts, the saved one logs in.
        String token = setting("loginToken");
        // Clearing the loginToken preferences file logs the user out, so the token reads back as
        // one.
        app.getSharedPreferences("loginToken", 0).edit().clear().commit();
        RegisterActivity second = open();
        // An empty key only toasts and sends no request, so there is no activity to wait for.
        assertNull(keyLogin(second, ""));
        assertEquals("请输入秘钥", ShadowToast.getTextOfLatestToast());
        assertEquals("one", setting("loginToken"));
        Intent home = keyLogin(second, key);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Key login stores the same token the registration gave.
        assertEquals(token, setting("loginToken"));
    }

    @Test
    public void oneTapRegisterRefusedByTheServerStoresAndShowsNoKey() throws Exception {
        // Loopback HTTP server on a free port that answers every path with status 200 and a JSON
        // body whose code is 500.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            byte[] body = "{\"code\":\"500\",\"msg\":\"注册失败\",\"data\":\"服务繁忙\"}".getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        // Points the app's HTTP proxy port at this server. Evicting pooled connections makes the
        // next request open a new connection through it.
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        OneHttpUtil.client.connectionPool().evictAll();
        try {
            RegisterDialog.mSucceedPopup = null;
            RegisterActivity activity = open();
            activity.findViewById(R.id.recomment_register_button).performClick();
            RegisterActivity.mRegisterPopup.findViewById(R.id.register_succeed).performClick();
            waitFor(() -> RegisterDialog.mSucceedPopup != null);
            // isRegister keeps its unset value, and no key is shown.
            assertEquals("one", setting("isRegister"));
            TextView shown = RegisterDialog.mSucceedPopup.findViewById(R.id.register_succeed_text3);
            assertEquals("", shown.getText().toString());
        } finally {
            server.stop(0);
            // Points the proxy back at StandInServer and evicts again, so later tests don't reuse
            // a connection to the stopped server.
            StandInServer.useAsProxy();
            OneHttpUtil.client.connectionPool().evictAll();
        }
    }

    /** Opens the key prompt, confirms the text and returns the activity started, if any. */
    private Intent keyLogin(RegisterActivity activity, String text) {
        activity.findViewById(R.id.recomment_register_button).performClick();
        // The same button opens the choice popup, and register_succeed2 is the key-login choice.
        RegisterActivity.mRegisterPopup.findViewById(R.id.register_succeed2).performClick();
        ((EditText) find(decor(activity), android.R.id.edit)).setText(text);
        find(decor(activity), android.R.id.button1).performClick();
        // Returns early because an empty key starts nothing, and waiting would only time out.
        if (text.equals("")) {
            return null;
        }
        Intent[] started = {null};
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void userPasswordRegister_existingUserLogsIn_wrongPasswordToasts() {
        String user = "alice" + System.nanoTime();
        // Empty fields raise a toast without any request.
        assertEquals("账号跟密码不能为空", submit(open(), "", "").toast);

        Result first = submit(open(), user, "secret1");
        assertTrue(first.finished);
        String token = setting("loginToken");
        // The password is saved as its SHA-256 text, not as typed.
        assertEquals(EncryptUtils.encryptSHA256ToString("secret1"), setting("password"));
        assertEquals("用户" + user, setting("name"));

        // 4005 for the existing user leads to the login call.
        app.getSharedPreferences("loginToken", 0).edit().clear().commit();
        // Registering the same user again gets 4005 and goes on to login, which gives back the
        // first token.
        assertTrue(submit(open(), user, "secret1").finished);
        assertEquals(token, setting("loginToken"));

        Result wrong = submit(open(), user, "wrong-password");
        assertFalse(wrong.finished);
        assertEquals("用户名已存在或密码错误", wrong.toast);
        // A failed login leaves the saved password unchanged.
        assertNotEquals("wrong-password", setting("password"));
    }

    /**
     * Outcome of one form submit: whether the activity finished, and the latest toast, which is
     * null if none was shown.
     */
    private static class Result {
        boolean finished;
        String toast;
    }

    private Result submit(RegisterActivity activity, String user, String password) {
        // Reset so a toast from an earlier submit is not read as this one's.
        ShadowToast.reset();
        activity.findViewById(R.id.shapeTextView).performClick();
        View root = decor(activity);
        ((EditText) find(root, R.id.edit_text)).setText(user);
        ((EditText) find(root, R.id.edit_pass)).setText(password);
        find(root, R.id.text_login).performClick();
        Result r = new Result();
        // Ends on whichever comes first: the activity finishing after success, or a toast after
        // failure.
        waitFor(() -> activity.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        r.finished = activity.isFinishing();
        r.toast = ShadowToast.getTextOfLatestToast();
        // A finished submit must have opened MainActivity and raised no toast.
        if (r.finished) {
            assertEquals(MainActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertNull(r.toast);
        }
        return r;
    }
}
