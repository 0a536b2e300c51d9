/*
 * Drives the SDK through a whole session as a chain of callbacks. onCreate sets the sub channel,
 * game version and ext-info listener, then calls init; init's success starts ad init and login,
 * and login's success runs play. play sends role events, a purchase, an identity check, a word
 * filter and a share, then logs out, and the logout answer leads on to onExit. Each result goes
 * through print, which counts answers and runs the next step only on success. watchAd chains ad
 * load into ad show, and onResume and onPause forward the lifecycle to the SDK.
 */
package com.cyvano.example;

import android.app.Activity;
import android.os.Bundle;

import com.cyvano.sdk.GameBaseSDK;
import com.cyvano.sdk.bean.PayInfo;
import com.cyvano.sdk.common.ApiCallback;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** Example game: calls GameBaseSDK as a game would and prints each callback's result. */
public class ExampleGameActivity extends Activity {
    private final GameBaseSDK sdk = GameBaseSDK.getInstance();
    /**
     * Counts every answer, success or failure; ExampleGame polls it to know how far the chain has
     * got.
     */
    public int answers;

    /**
     * The next step runs only from onSuccess, so a failure ends the chain there; for example, a
     * failed init means login and play never run.
     */
    private ApiCallback print(final String call, final Runnable next) {
        return new ApiCallback() {
            @Override
            public void onSuccess(String msg) {
                answers++;
                System.out.println(call + " -> success: " + msg);
                if (next != null) next.run();
            }

            @Override
            public void onFailure(String errmsg, int errcode) {
                answers++;
                System.out.println(call + " -> failure " + errcode + ": " + errmsg);
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sdk.setSubChannel("example");
        sdk.setGameVersion("1.0");
        sdk.setGetExtInfoListener(print("ext info", null));
        sdk.init(this, "1001", "example-key", "xiaomi", "1", "0", print("init", new Runnable() {
            @Override
            public void run() {
                // Ad init and login start only after init has succeeded, from inside its callback.
                sdk.adInit(ExampleGameActivity.this);
                sdk.doLogin(ExampleGameActivity.this, print("login", new Runnable() {
                    @Override
                    public void run() {
                        play();
                    }
                }));
            }
        }));
    }

    private void play() {
        final Activity activity = this;
        System.out.println("user info -> " + sdk.doGetUserInfo());
        try {
            // The parse can throw JSONException, a checked exception, hence the try; the same role
            // object feeds both create-role and role-login.
            JSONObject role = new JSONObject("{\"roleId\":\"r1\",\"userName\":\"Hero\",\"serverId\":\"1\",\"serverName\":\"S1\",\"roleLevel\":1}");
            sdk.doLoadComplete(print("load complete", null));
            sdk.setCreateRoleEvent(role, print("create role", null));
            sdk.setRoleLoginEvent(role, print("role login", null));
            sdk.setRoleInfoUpdate(new JSONObject("{\"roleLevel\":2}"));
        } catch (Exception e) {
            // Rethrown unchecked so play needs no throws clause; a bad literal stops play before
            // any purchase is made.
            throw new RuntimeException(e);
        }
        PayInfo pay = new PayInfo();
        pay.setPropId("gem60");
        pay.setPropName("60 gems");
        pay.setPropDesc("a bag of gems");
        // PayInfo amounts are in cents, so 600 is 6.00.
        pay.setAmount(600);
        pay.setCpOrderSn("example-1");
        sdk.doPay(activity, pay, print("pay", null));
        sdk.doCheckIdAuth(activity, print("real name", null));
        sdk.wordFilter("no cheat here", print("word filter", null));
        Map<String, Object> share = new HashMap<>();
        share.put("title", "Play with me");
        share.put("url", "https://example.com/invite");
        sdk.share(activity, share, print("share", null));
        // The listener is set before doLogout so the logout answer has somewhere to go; only its
        // success triggers onExit.
        sdk.setLogoutListener(print("logout", new Runnable() {
            @Override
            public void run() {
                sdk.onExit(activity, print("exit", null));
            }
        }));
        sdk.doLogout(activity);
    }

    /** The player's "watch an ad" button. */
    public void watchAd() {
        sdk.adLoad(this, print("ad load", new Runnable() {
            @Override
            public void run() {
                // Runs only after a successful load, passing the ad type "reward_1".
                sdk.adShow(ExampleGameActivity.this, "reward_1", print("ad show", null));
            }
        }));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarded after the framework call, on every resume, including the first one after
        // onCreate.
        sdk.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwarded after super.onPause, in the same order as onResume.
        sdk.onPause(this);
    }
}
