/*
 * Exercises the HTTP helper OneHttpUtil and the answer sorter FileUrlCallback under Robolectric,
 * with ServerTestBase sending requests through StandInServer. Each request hands its result to a
 * lambda that fills a small holder, and waitFor drives the main looper until the holder is filled.
 * The first test covers GET, POST, GET with a header map, a file download, the URL encode/decode
 * round trip and a host that can't be reached. The second checks a cut-off download and the
 * pay-image saver's failure toast, and the third feeds four bodies to FileUrlCallback.succeed and
 * checks which callback each one reaches.
 */
package com.ixbefen.luokedownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.ixbefen.luokedownload.activity.OpenMemberAcitivity;
import com.ixbefen.luokedownload.baseActivity.FileUrlCallback;
import com.ixbefen.luokedownload.baseActivity.SaverPhoto;
import com.ixbefen.luokedownload.util.Json;
import com.ixbefen.luokedownload.util.RegisterLoginData;
import com.ixbefen.luokedownload.yyHttp.OneHttpUtil;
import com.lxj.xpopup.XPopup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import standin.StandInServer;

/** OneHttpUtil through SecurityJNI and OkHttp against the stand-in, and FileUrlCallback's answers. */
@RunWith(RobolectricTestRunner.class)
public class HttpHelpersTest extends ServerTestBase {

    /**
     * Holder for one asynchronous answer. Every callback here writes src last, so a non-null src
     * means code and header are already set.
     */
    private static class Answer {
        String src;
        int code;
        HashMap<String, String> header;
    }

    /**
     * Drives the main looper through waitFor until a callback has filled src, then returns the
     * same holder so the call can sit inside an assertion. It fails on waitFor's timeout if no
     * answer comes.
     */
    private static Answer await(Answer a) {
        waitFor(() -> a.src != null);
        return a;
    }

    @Test
    public void getPostAndGetFileThroughTheStandIn() {
        waitFor(() -> OneHttpUtil.isInit); // LjjApp started it
        byte[] apk = "package bytes".getBytes();
        // nanoTime makes the share link new on each run, so an earlier publish can't answer this
        // test.
        String share = "https://share.example/s" + System.nanoTime();
        // Registers the bytes under the share link and returns the download address that the parse
        // endpoint is expected to give back for it.
        String fileUrl = StandInServer.publishUpdate(share, apk);
        OneHttpUtil http = new OneHttpUtil();

        Answer got = new Answer();
        // The share link is URL-encoded as a query value, and the JSON answer's url field must
        // equal the published address.
        http.get("http://update.example/index.php?r=proxy/parseLanzous&url=" + OneHttpUtil.URLEncoder(share, "UTF-8"),
                (src, code, header) -> { got.code = code; got.header = header; got.src = src; });
        await(got);
        assertEquals(200, got.code);
        // The content type is checked through the header map's text form, so the match doesn't
        // depend on the key it is stored under.
        assertTrue(got.header.toString().contains("application/json"));
        assertEquals(fileUrl, Json.getString(Json.newJSONObject(got.src), "url"));

        Answer posted = new Answer();
        // A new user name per run, so register creates an account instead of meeting an existing
        // one.
        String user = "dave" + System.nanoTime();
        http.post("http://api.service-host.example/api/user/register", "user=" + user + "&password=secret1",
                (src, code, header) -> { posted.code = code; posted.src = src; });
        // The register answer nests the nick under data, as the prefix 用户 followed by the user
        // name.
        assertEquals("用户" + user, Json.getString(Json.getObj(Json.newJSONObject(await(posted).src), "data"), "nick"));

        Answer missing = new Answer();
        // The overload taking a header map is used here with an empty map, and an unknown path
        // brings 404 through the same callback.
        http.get("http://update.example/nothing", new HashMap<>(), (src, code, header) -> { missing.code = code; missing.src = src; });
        assertEquals(404, await(missing).code);

        // One-element array so the lambda can store the bytes; null means nothing has arrived yet.
        byte[][] file = {null};
        OneHttpUtil.getFile(fileUrl, (data, code) -> file[0] = data);
        waitFor(() -> file[0] != null);
        assertArrayEquals(apk, file[0]);
        assertEquals(share, OneHttpUtil.URLDecoder(OneHttpUtil.URLEncoder(share, "UTF-8"), "UTF-8"));

        // A request that reaches no server: OneHttpUtil reports -1, the app's client a non-200 body on the main thread.
        Answer refused = new Answer();
        http.get("http://127.0.0.1:1/", (src, code, header) -> { refused.code = code; refused.src = src; });
        assertEquals(-1, await(refused).code);
        String[] body = {null};
        // The body is kept only if the callback runs on the main looper; otherwise a marker text
        // is stored and the code check below fails.
        RegisterLoginData.getMemberData(app, "http://127.0.0.1:1/api/vip/getVipInfo",
                b -> body[0] = Looper.myLooper() == Looper.getMainLooper() ? b : "off the main thread");
        waitFor(() -> body[0] != null);
        // code is read as text, so the failure body must carry -1 in its code field.
        assertEquals("-1", Json.getString(Json.newJSONObject(body[0]), "code"));
    }

    @Test
    public void aCutOffFileFailsAndThePayImageIsSavedOnlyFromA200() throws Exception {
        // Loopback server on a free port with a backlog of 1. Its thread serves one connection
        // that promises 100 bytes, sends 10 and closes, so the body ends early.
        try (ServerSocket cut = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket s = cut.accept()) {
                    // Reads the request before answering so the reply follows what the client
                    // sent.
                    s.getInputStream().read(new byte[4096]);
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n0123456789".getBytes());
                } catch (Exception ignored) {
                }
            }).start();
            // 0 means no answer yet. A body cut short must be reported as -1.
            int[] code = {0};
            OneHttpUtil.getFile("http://127.0.0.1:" + cut.getLocalPort() + "/qr.png", (data, c) -> code[0] = c);
            waitFor(() -> code[0] != 0);
            assertEquals(-1, code[0]);
        }

        // A real activity is needed as the popup's context.
        OpenMemberAcitivity shop = Robolectric.buildActivity(OpenMemberAcitivity.class).setup().get();
        // The saver points at an image path the server does not have, so the download gets no 200.
        OpenMemberAcitivity.mPopupSave = new XPopup.Builder(shop)
                .asCustom(new SaverPhoto(shop, "http://update.example/no-such.png")).show();
        // Tapping the confirm button starts the save. The toast is checked only after the popup
        // has closed, which happens once the download has answered.
        OpenMemberAcitivity.mPopupSave.findViewById(R.id.register_succeed).performClick();
        waitFor(() -> !OpenMemberAcitivity.mPopupSave.isShow());
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fileUrlCallbackSortsTheFourAnswers() {
        // Each callback appends a tagged entry, so the order and count of entries show where each
        // body went.
        List<String> seen = new ArrayList<>();
        FileUrlCallback callback = new FileUrlCallback() {
            @Override
            public void unusable() {
                seen.add("unusable");
            }

            @Override
            public void fileUrlSucceed(String url) {
                seen.add("url " + url);
            }

            @Override
            public void fileUrlFailed(String errorMsg) {
                // Records whether the message starts with com.alibaba, which tells a parse error
                // text apart from a server msg.
                seen.add("failed " + errorMsg.startsWith("com.alibaba") + " " + errorMsg);
            }
        };
        // code "200" given as a string, with data.url, leads to fileUrlSucceed.
        callback.succeed("{\"code\":\"200\",\"data\":{\"url\":\"http://update.example/f.apk\"}}");
        // code 888 leads to unusable.
        callback.succeed("{\"code\":888,\"msg\":\"x\"}");
        // Any other code passes msg to fileUrlFailed.
        callback.succeed("{\"code\":\"4005\",\"msg\":\"用户已存在\"}");
        // A body that isn't JSON also ends in fileUrlFailed, with a message starting com.alibaba.
        callback.succeed("<html>busy</html>");
        assertEquals("url http://update.example/f.apk", seen.get(0));
        assertEquals("unusable", seen.get(1));
        assertEquals("failed false 用户已存在", seen.get(2));
        assertTrue(seen.get(3), seen.get(3).startsWith("failed true "));
        // Exactly four entries, so each body reached one callback only.
        assertEquals(4, seen.size());
    }
}
