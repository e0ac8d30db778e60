/*
 * Offers two HTTP request paths. The instance get/post methods pass each request to the native
 * SecurityJNI library on a new thread. They parse the raw response text it returns with
 * getResponseData and post the result to MainHandler, which runs the CallBack on the Looper thread
 * that created the instance. They do nothing until init has run the native setup and set isInit.
 * getFile uses OkHttp asynchronously and hands the body bytes and status to the shared static
 * fileHandler that the constructor installs.
 */
package com.ixbefen.luokedownload.yyHttp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.xieqing.yfoo.nativesecurity.SecurityJNI;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ProtocolException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OneHttpUtil {
    private static final String TAG = "OneHttpUtil";
    /**
     * Set to true only by init's worker thread, after nativeInit returns. While it is false every
     * get/post overload returns at once and its CallBack is never called.
     */
    public static boolean isInit = false;
    /**
     * Shared client with a 10-second connect timeout and no retry on connection failure; getFile
     * builds its own client instead.
     */
    public static OkHttpClient client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).retryOnConnectionFailure(false).build();

    public interface CallBack {
        /**
         * src is the response body as text and header is the parsed header map. code is the status
         * code, or -1 when the raw response could not be parsed.
         */
        void onCallBack(String src, int code, HashMap<String, String> header);
    }

    public interface GetFileCallBack {
        /**
         * On failure data is null and code is -1; otherwise data is the full body and code is the
         * HTTP status.
         */
        void onGetFile(byte[] data, int code);
    }

    /**
     * An unsupported charset name is swallowed and yields an empty string; the same holds for
     * URLDecoder below.
     */
    public static String URLEncoder(String str, String enc) {
        try {
            return URLEncoder.encode(str, enc);
        } catch (UnsupportedEncodingException e) {
        }
        return "";
    }

    public static String URLDecoder(String str, String enc) {
        try {
            return URLDecoder.decode(str, enc);
        } catch (UnsupportedEncodingException e) {
        }
        return "";
    }

    /**
     * The constructor replaces the shared static fileHandler, which the static getFile uses, so
     * an instance must exist before getFile runs. Both handlers bind to the Looper of the
     * constructing thread. Create instances on a thread that has one, usually the main thread, and
     * callbacks run there.
     */
    public OneHttpUtil() {
        fileHandler = new FileHandler();
    }

    private static CallBack callBack = null;

    public interface InitFinish {
        void onInitFinish();
    }

    /**
     * Called from init's worker thread, not the main thread. It must be registered before that
     * thread finishes, or it is never called.
     */
    private static InitFinish initFinish;
    private final MainHandler mainHandler = new MainHandler();

    public static void init(final Context context) {
        Log.d(TAG, "init start");
        if (isInit) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "init exec");
                // Native setup runs first and only then is isInit set, so requests cannot reach
                // SecurityJNI before it is initialised.
                SecurityJNI.nativeInit(context);
                isInit = true;
                if (initFinish != null)
                    initFinish.onInitFinish();
            }
        }).start();

    }

    public static void setInitFinish(InitFinish initFinish) {
        OneHttpUtil.initFinish = initFinish;
    }

    private static OneHttpUtil.FileHandler fileHandler;

    /**
     * Grows the buffer by 1024 bytes per call, for example 1024 to 2048, copying the old contents
     * to the front.
     */
    private static byte[] addCapacity(byte[] rece) {
        byte[] tmp = new byte[rece.length + 1024];
        System.arraycopy(rece, 0, tmp, 0, rece.length);
        return tmp;
    }

    // 解析原始 HTTP 响应文本：状态行、响应头和响应体
    public static ResponseData getResponseData(String src) {
        try {
            // The text is turned into bytes with the platform default charset, and the body is
            // later rebuilt with that same charset.
            BufferedInputStream inputStream = new BufferedInputStream(new ByteArrayInputStream(src.getBytes()));
            HashMap<String, String> header = new HashMap<>();
            byte[] buffer = new byte[1024];
            int length = 0;
            int current;
            // 读取状态行
            while (true) {
                current = inputStream.read();
                if (current == -1) {
                    break;
                }
                if ((current != '\r') && (current != '\n')) {
                    if (length == buffer.length) {
                        buffer = addCapacity(buffer);
                    }
                    buffer[(length++)] = ((byte) current);
                    continue;
                }
                // A CR is followed by an optional LF. Either way current ends up holding the first
                // byte of the header block, which the header loop below consumes as its starting
                // character.
                current = inputStream.read();
                if (current == '\n') {
                    current = inputStream.read();
                }
                break;
            }
            String statusLine = new String(buffer, 0, length);
            int index = statusLine.indexOf(' ');
            String serverVersion = statusLine.substring(0, index);
            // Skips any extra spaces between the version and the code, leaving index on the last
            // space.
            for (; (index < statusLine.length()) && (statusLine.charAt(index + 1) == ' '); index++)
                ;
            int codeStart = index + 1;
            // Assumes a three-digit code: in "HTTP/1.1 200 OK" codeStart is 9 and index becomes
            // 12, so "200" is parsed and " OK" is left for the message.
            index = index + 4;
            int responseCode = Integer.parseInt(statusLine.substring(codeStart, index));
            String responseMessage = statusLine.substring(index, statusLine.length());
            responseMessage = responseMessage.trim();
            // A response that ends right after the status line throws here. The catch below then
            // turns it into the default ResponseData.
            if (current == -1) {
                throw new ProtocolException("信息接收异常终止");
            }
            // 逐行读取响应头，续行折叠为空格
            while ((current != '\r') && (current != '\n') && (current > -1)) {
                if (current == '\t') {
                    current = ' ';
                }
                if (buffer.length == 0) {
                    buffer = addCapacity(buffer);
                }
                buffer[0] = ((byte) current);
                int lineLength = 1;
                while (true) {
                    int next = inputStream.read();
                    if (next <= -1) {
                        current = -1;
                        break;
                    }
                    if (next == '\t') {
                        next = ' ';
                    } else if ((next == '\n') || (next == '\r')) {
                        // After a line break this reads ahead one byte, consuming CRLF and a
                        // following CR. If that byte is CR, LF or a printable character, the line
                        // ends. A space or other control character instead marks a folded line:
                        // the break becomes one space, so "X: a\r\n b" yields "X: a b".
                        current = inputStream.read();
                        if ((next == '\r') && (current == '\n')) {
                            current = inputStream.read();
                            if (current == '\r') {
                                current = inputStream.read();
                            }
                        }
                        if ((current == '\r') || (current == '\n') || (current > ' ')) {
                            break;
                        }
                        next = ' ';
                    }
                    if (lineLength == buffer.length) {
                        buffer = addCapacity(buffer);
                    }
                    buffer[(lineLength++)] = ((byte) next);
                }
                String line = new String(buffer, 0, lineLength);
                // With no colon, or a colon at position 0, name stays null and the whole line,
                // minus leading whitespace, is stored under the null key. A repeated header name
                // keeps only its last value.
                int colon = line.indexOf(':');
                String name = null;
                if (colon > 0) {
                    name = line.substring(0, colon);
                }
                // Moves past the colon and any following whitespace, so "Content-Type:  text/html"
                // stores "text/html".
                do {
                    colon++;
                } while (colon < line.length() && line.charAt(colon) <= ' ');
                header.put(name, line.substring(colon, line.length()));
            }
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            int read;
            // Whatever follows the blank line is the body; the header buffer is reused as the read
            // buffer.
            while ((read = inputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, read);
            }
            System.out.println("serverVersion:" + serverVersion);
            System.out.println("responseCode:" + responseCode);
            System.out.println("responseMessage:" + responseMessage);
            System.out.println("header:" + header);
            System.out.println("data：" + byteArrayOutputStream);
            return new ResponseData(responseCode, responseMessage, header, byteArrayOutputStream.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ResponseData();
    }

    /**
     * Redirects are requested with true. If init has not finished, the call returns without
     * running any thread or calling callBack.
     */
    public void get(final String url, final CallBack callBack) {
        if (!isInit)
            return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String res = SecurityJNI.nativeGET(url, true);
                ResponseData responseData = getResponseData(res);
                responseData.callBack = callBack;
                // MainHandler reads only msg.obj, so the 0 in what carries no meaning.
                Message m = mainHandler.obtainMessage(0, responseData);
                mainHandler.sendMessage(m);
            }
        }).start();
    }

    public void get(final String url, final HashMap<String, String> hashMap, final CallBack callBack) {
        if (!isInit)
            return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String res = SecurityJNI.nativeGETWithHeader(url, hashMap, true);
                ResponseData responseData = getResponseData(res);
                responseData.callBack = callBack;
                Message m = mainHandler.obtainMessage(0, responseData);
                mainHandler.sendMessage(m);
            }
        }).start();
    }

    /**
     * Same as the overload above, except isRedirection is passed to the native call where the
     * others pass true.
     */
    public void get(final String url, final HashMap<String, String> hashMap, final CallBack callBack, final boolean isRedirection) {
        if (!isInit)
            return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String res = SecurityJNI.nativeGETWithHeader(url, hashMap, isRedirection);
                ResponseData responseData = getResponseData(res);
                responseData.callBack = callBack;
                Message m = mainHandler.obtainMessage(0, responseData);
                mainHandler.sendMessage(m);
            }
        }).start();
    }

    public void post(final String url, final String postData, final CallBack callBack) {
        if (!isInit)
            return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String res = SecurityJNI.nativePOST(url, postData, true);
                ResponseData responseData = getResponseData(res);
                responseData.callBack = callBack;
                Message m = mainHandler.obtainMessage(0, responseData);
                mainHandler.sendMessage(m);
            }
        }).start();
    }

    public void post(final String url, final String postData, final HashMap<String, String> hashMap, final CallBack callBack) {
        if (!isInit)
            return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String res = SecurityJNI.nativePOSTWithHeader(url, postData, hashMap, true);
                ResponseData responseData = getResponseData(res);
                responseData.callBack = callBack;
                Message m = mainHandler.obtainMessage(0, responseData);
                mainHandler.sendMessage(m);
            }
        }).start();
    }

    public void post(final String url, final String postData, final HashMap<String, String> hashMap, final CallBack callBack, final boolean isRedirection) {
        if (!isInit)
            return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String res = SecurityJNI.nativePOSTWithHeader(url, postData, hashMap, isRedirection);
                ResponseData responseData = getResponseData(res);
                responseData.callBack = callBack;
                Message m = mainHandler.obtainMessage(0, responseData);
                mainHandler.sendMessage(m);
            }
        }).start();
    }

    /**
     * Copies each map entry into an OkHttp Headers object in the map's iteration order. A null map
     * gives empty Headers.
     */
    public Headers SetHeaders(Map<String, String> headersParams) {
        Headers.Builder headersbuilder = new Headers.Builder();
        if (headersParams != null) {
            Iterator<String> iterator = headersParams.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                headersbuilder.add(key, headersParams.get(key));
            }
        }
        return headersbuilder.build();
    }


    /**
     * Parsed form of a native response. The request thread sets callBack before posting it, and
     * MainHandler reads callBack, src, code and header.
     */
    public static class ResponseData {
        private int code;
        private String msg;
        private HashMap<String, String> header;
        private String src;
        private OneHttpUtil.CallBack callBack;
        private OneHttpUtil.GetFileCallBack getFileCallBack;
        byte[] data;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public HashMap<String, String> getHeader() {
            return header;
        }

        public void setHeader(HashMap<String, String> header) {
            this.header = header;
        }

        public String getSrc() {
            return src;
        }

        public void setSrc(String src) {
            this.src = src;
        }

        public ResponseData(int code, String msg, HashMap<String, String> header, String src) {
            this.code = code;
            this.msg = msg;
            this.header = header;
            this.src = src;
        }

        /**
         * Used when parsing fails: code -1, an empty message and body, and an empty header map
         * rather than null.
         */
        public ResponseData() {
            code = -1;
            msg = "";
            header = new HashMap<>();
            src = "";
            data = null;
        }

        @Override
        public String toString() {
            return "ResponseData{" +
                    "code=" + code +
                    ", msg='" + msg + '\'' +
                    ", header=" + header +
                    ", src='" + src + '\'' +
                    '}';
        }
    }

    //把请求结果交给回调的Handler
    static class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            ResponseData responseData = (ResponseData) msg.obj;
            // Runs on the Looper of the OneHttpUtil that sent the message. The callback receives
            // the body text, the code (-1 on parse failure) and the headers.
            responseData.callBack.onCallBack(responseData.src, responseData.code, responseData.header);
        }
    }

    /**
     * Carries getFile results to fileHandler. It holds code 0 and null data until filled in.
     */
    public static class Holder {
        int code;
        private String body = "";
        private OneHttpUtil.CallBack callBack;
        private OneHttpUtil.GetFileCallBack getFileCallBack;
        byte[] data;

        public Holder() {
            code = 0;
            data = null;
        }
    }

    static class FileHandler extends Handler {
        private GetFileCallBack getFileCallBack;

        @Override
        public void handleMessage(Message msg) {
            Holder responseData = (Holder) msg.obj;
            responseData.getFileCallBack.onGetFile(responseData.data, responseData.code);
        }
    }

    /**
     * A null or empty url returns at once without calling getFileCallBack. The Handler used for
     * delivery is whichever one the most recently built OneHttpUtil installed, so the callback
     * runs on that instance's Looper thread.
     */
    public static void getFile(final String url, final GetFileCallBack getFileCallBack) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        OkHttpClient client = new OkHttpClient();
        final Request request = new Request.Builder().url(url).get().build();
        final Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection or read failure: the callback receives null data and code -1.
                Holder responseData = new Holder();
                responseData.getFileCallBack = getFileCallBack;
                responseData.data = null;
                responseData.code = -1;
                Message m = fileHandler.obtainMessage(0, responseData);
                fileHandler.sendMessage(m);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                byte[] data;
                try {
                    // The whole body is read into memory before delivery.
                    data = response.body().bytes();
                } catch (IOException e) {
                    // A body cut off while reading is a failure too.
                    onFailure(call, e);
                    return;
                }
                // Any status is delivered as-is, including 4xx and 5xx, together with whatever
                // body the server sent.
                int code = response.code();

                Holder responseData = new Holder();
                responseData.getFileCallBack = getFileCallBack;
                responseData.data = data;
                responseData.code = code;
                Message m = fileHandler.obtainMessage(0, responseData);
                fileHandler.sendMessage(m);
            }
        });
    }
}
