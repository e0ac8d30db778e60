package com.ixbefen.luokedownload;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ixbefen.luokedownload.baseActivity.FileUtils;
import com.ixbefen.luokedownload.util.Json;
import com.ixbefen.luokedownload.util.RegisterLoginData;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Starts the stand-in server as the code's proxy and waits for answers on the main looper. */
public abstract class ServerTestBase {

    protected Context app;

    @Before
    public void useStandIn() {
        StandInServer.useAsProxy();
        app = RuntimeEnvironment.getApplication();
    }

    protected static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15_000;
        while (System.currentTimeMillis() < end) {
            // The clock moves on too, for answers posted with a delay.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    protected String setting(String tag) {
        return FileUtils.readSettingFile(tag, app);
    }

    /** Registers a new user through the app's client and keeps its login token, as the app does. */
    protected String loggedInUser(String user) {
        String[] token = {null};
        RegisterLoginData.commonRegisterData(app, user, "secret1",
                "http://api.service-host.example/api/user/register",
                body -> token[0] = Json.getString(Json.getObj(Json.newJSONObject(body), "data"), "access_token"));
        waitFor(() -> token[0] != null);
        FileUtils.saveSetting("loginToken", token[0], app);
        return token[0];
    }

    /** The first view under root (depth first) that has this id. */
    @SuppressWarnings("unchecked")
    protected static <T extends View> T find(View root, int id) {
        if (root.getId() == id) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View v = find(group.getChildAt(i), id);
                if (v != null) {
                    return (T) v;
                }
            }
        }
        return null;
    }
}
