/*
 * Posts JSON to the platform backend off the main thread and answers on the main thread with the
 * reply body; with addCommon the request also carries sdk_id, channel, sub_channel, game_version
 * and token.
 */
package com.cyvano.sdk.common;

import android.os.Handler;
import android.os.Looper;

import com.cyvano.sdk.bean.SdkConf;
import com.cyvano.sdk.channel.proxy.SdkProxyUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class HttpUtil {
    /**
     * A cached pool creates threads as needed and reuses idle ones, so concurrent posts do not
     * queue behind each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Every result is posted through this handler, so callbacks always run on the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * With addCommon the common keys are put into the caller's own body object, and they are read
     * when the task runs, not when mPost is called; a token changed in between goes out in its new
     * form.
     */
    public void mPost(final String url, final JSONObject body, final ApiCallback callback, final boolean addCommon) {
        EXECUTOR.execute(() -> {
            try {
                if (addCommon) {
                    SdkConf conf = SdkConf.getInstance();
                    body.put("sdk_id", conf.sdkId);
                    body.put("channel", conf.channel);
                    body.put("sub_channel", SdkProxyUtils.sub_channel);
                    body.put("game_version", SdkProxyUtils.game_version);
                    body.put("token", conf.token);
                }
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod("POST");
                // Connect and read each time out after 10 s; a timeout surfaces as an exception
                // and becomes errcode -1.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
                int status = conn.getResponseCode();
                // getInputStream throws for error statuses, so 400 and above read the error
                // stream, which may be null; a null stream leaves reply as "".
                InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                if (in != null) {
                    try (InputStream is = in) {
                        byte[] b = new byte[4096];
                        // read returns -1 at end of stream, which ends the loop; each chunk is up
                        // to 4096 bytes.
                        for (int n; (n = is.read(b)) > 0; ) buf.write(b, 0, n);
                    }
                }
                // The body is decoded as UTF-8 whatever charset the server declares.
                String reply = buf.toString("UTF-8");
                LogUtil.d("POST " + url + " -> " + status + " " + reply);
                MAIN.post(() -> {
                    // Only 200 counts as success; a 201 or 204 goes to onFailure as "http 201 ..."
                    // with errcode 201.
                    if (status == 200) callback.onSuccess(reply);
                    else callback.onFailure("http " + status + " " + reply, status);
                });
            } catch (Exception e) {
                LogUtil.e("POST " + url + " fail: " + e);
                // Any exception, including JSONException from adding the common fields, becomes
                // errcode -1; a null message arrives as the text "null".
                MAIN.post(() -> callback.onFailure(String.valueOf(e.getMessage()), -1));
            }
        });
    }

    /**
     * Wraps a callback for the backend's reply: code 1 passes the body on, any other code fails
     * with the reply's msg and code.
     */
    public static ApiCallback checked(final ApiCallback callback) {
        // For example {"code":0,"msg":"bad sign"} gives onFailure("bad sign", 0); a body with no
        // code gets optInt 0 and fails too, and a non-JSON body fails as "bad reply: ..." with -1.
        return new ApiCallback() {
            @Override
            public void onSuccess(String msg) {
                JSONObject reply;
                try {
                    reply = new JSONObject(msg);
                } catch (Exception e) {
                    callback.onFailure("bad reply: " + msg, -1);
                    return;
                }
                if (reply.optInt("code") == 1) callback.onSuccess(msg);
                else callback.onFailure(reply.optString("msg"), reply.optInt("code"));
            }

            @Override
            public void onFailure(String errmsg, int errcode) {
                // Transport failures from mPost pass through unchanged, with the HTTP status or -1
                // as the code.
                callback.onFailure(errmsg, errcode);
            }
        };
    }
}
