/*
 * Robolectric tests that drive GameBaseSDK against a local StubBackend on port 18766 and a
 * TestMiCommplatform installed before each test. They check callback answers, stored state and the
 * JSON the backend records. One backend serves the whole class, and its report list is cleared
 * before each test. The SDK singletons are not reset between tests, which is why some tests clear
 * private fields by reflection. Most tests begin with initAgreed, which clicks the consent
 * dialog's agree button and idles the main looper. Asynchronous answers are gathered in Result
 * objects and awaited by polling while the looper is idled.
 */
package com.cyvano.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Looper;

import backend.StubBackend;

import com.cyvano.sdk.bean.PayInfo;
import com.cyvano.sdk.bean.SdkConf;
import com.cyvano.sdk.channel.proxy.SdkProxyUtils;
import com.cyvano.sdk.common.ApiCallback;
import com.cyvano.sdk.lianyun.dialog.DialogFactory;
import com.cyvano.sdk.lianyun.tourist.ScreenshotUtils;
import com.cyvano.sdk.videoad.XMAdSdkUtils;
import com.xiaomi.gamecenter.sdk.TestMiCommplatform;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GameBaseSDKTest {
    /**
     * Static so that a single server, started in startBackend, is shared by every test in the
     * class.
     */
    private static StubBackend backend;
    private final GameBaseSDK sdk = GameBaseSDK.getInstance();
    private Activity activity;
    private TestMiCommplatform mi;

    /** Records the last answer a callback got. */
    static class Result implements ApiCallback {
        /**
         * Volatile because HTTP answers may be delivered on other threads while await polls on the
         * test thread.
         */
        volatile String ok;
        volatile String err;
        volatile int code;

        @Override
        public void onSuccess(String msg) {
            ok = msg;
        }

        @Override
        public void onFailure(String errmsg, int errcode) {
            err = errmsg;
            code = errcode;
        }

        /**
         * A failure with a null message does not count as done. code defaults to 0, so tests read
         * code only after an answer has arrived.
         */
        boolean done() {
            return ok != null || err != null;
        }
    }

    @BeforeClass
    public static void startBackend() throws Exception {
        // The port must match the SDK's configured API host, which appStartReadsConfig checks.
        backend = new StubBackend(18766);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void setUp() {
        // A fresh activity per test, taken through its lifecycle to resumed.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        mi = TestMiCommplatform.install();
        // Cleared so that indexes such as reports.get(0) refer only to this test's events.
        backend.reports.clear();
    }

    @After
    public void tearDown() {
        TestMiCommplatform.uninstall();
    }

    /**
     * Polls for up to 10 seconds. Each round first checks the deadline, then runs work posted to
     * the main looper, then sleeps 5 ms so background threads can progress. Past the deadline it
     * fails with "timed out".
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    private Result init() {
        Result r = new Result();
        sdk.init(activity, "1001", "key", "xiaomi", "1", "0", r);
        return r;
    }

    private Result initAgreed() throws Exception {
        Result r = init();
        // Assumes the consent dialog is the latest one shown. The 2-second idle lets init finish
        // after the click, which initAsksConsentThenSucceeds shows yields "success init".
        ShadowDialog.getLatestDialog().findViewById(R.id.sdk_privacy_agree).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return r;
    }

    private Result login() throws Exception {
        Result r = new Result();
        sdk.doLogin(activity, r);
        // Returns on any answer, success or failure; loginErrorsMapXiaomiCodes relies on that to
        // read failure codes.
        await(r::done);
        return r;
    }

    private List<String> reported(String event) throws Exception {
        return backend.reports.stream().filter(j -> j.optString("event").equals(event))
                .map(JSONObject::toString).collect(Collectors.toList());
    }

    private void awaitReport(String event) throws Exception {
        await(() -> backend.reports.stream().anyMatch(j -> j.optString("event").equals(event)));
    }

    @Test
    public void appStartReadsConfig() {
        assertEquals("http://127.0.0.1:18766", SdkConf.getInstance().getApiHost());
    }

    @Test
    public void initAsksConsentThenSucceeds() throws Exception {
        Result r = init();
        Dialog consent = DialogFactory.getDialogByType(activity, 8);
        assertTrue(consent.isShowing());
        // Three idle seconds without a click must not complete init, which shows that only the
        // agree click does.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull("no init before consent", r.ok);
        consent.findViewById(R.id.sdk_privacy_agree).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("success init", r.ok);
        assertTrue(SdkProxyUtils.getAgreePrivacyStatus(activity));
        assertNull(DialogFactory.getDialogByType(activity, 3));
    }

    @Test
    public void refusingConsentFailsInit() {
        Result r = init();
        // The failure is checked right after the click, without awaiting, so refusal is expected
        // to answer synchronously.
        ShadowDialog.getLatestDialog().findViewById(R.id.sdk_privacy_refuse).performClick();
        assertNotNull(r.err);
        assertFalse(SdkProxyUtils.getAgreePrivacyStatus(activity));
    }

    @Test
    public void subChannelAndGameVersionGoWithRequests() throws Exception {
        initAgreed();
        sdk.setSubChannel("sub7");
        sdk.setGameVersion("2.3");
        Result r = new Result();
        sdk.doLoadComplete(r);
        await(r::done);
        // get(0) holds only because setUp cleared the list and loadingComplete is expected to be
        // this test's first report.
        JSONObject report = backend.reports.get(0);
        assertEquals("loadingComplete", report.getString("event"));
        assertEquals("sub7", report.getString("sub_channel"));
        assertEquals("2.3", report.getString("game_version"));
        assertEquals("1001", report.getString("sdk_id"));
    }

    @Test
    public void loginVerifiesUserAndReportsFirstLoginAsRegister() throws Exception {
        initAgreed();
        Result ext = new Result();
        sdk.setGetExtInfoListener(ext);
        // Made unique with nanoTime because the backend remembers account ids across tests. An
        // unseen id makes ext report isNew true and triggers a REGISTER report.
        mi.uid = "new-" + System.nanoTime();
        Result r = login();
        String uid = new JSONObject(r.ok).getString("uid");
        assertEquals(uid, new JSONObject(sdk.doGetUserInfo()).getString("uid"));
        assertTrue(new JSONObject(ext.ok).getBoolean("isNew"));
        awaitReport("Login");
        awaitReport("REGISTER");
        JSONObject loginReport = new JSONObject(reported("Login").get(0)).getJSONObject("data");
        assertEquals(uid, loginReport.getString("uid"));
        assertEquals("android_apk", loginReport.getString("client_type"));

        backend.reports.clear();
        // Same mi.uid again: the backend maps it to the uid it issued before, and no REGISTER
        // report is expected.
        Result again = login();
        assertEquals("same account, same uid", uid, new JSONObject(again.ok).getString("uid"));
        awaitReport("Login");
        assertTrue("REGISTER only on the first login", reported("REGISTER").isEmpty());
    }

    @Test
    public void loginErrorsMapXiaomiCodes() throws Exception {
        initAgreed();
        // Each pair is {code the fake login returns, code the game's callback should get}. For
        // example, -18004 becomes -12 and -1 becomes -102, while -18008 and -12 pass through
        // unchanged.
        int[][] cases = {{-18008, -18008}, {-18004, -12}, {-12, -12}, {-1, -102}};
        for (int[] c : cases) {
            mi.loginCode = c[0];
            assertEquals(c[1], login().code);
        }
        mi.loginCode = -18006;
        Result none = new Result();
        sdk.doLogin(activity, none);
        // Checked straight after doLogin without waiting; the fake login answers inside the call.
        assertFalse("-18006 gives no callback", none.done());
        mi.loginCode = 0;
        // Code 0 with an empty uid gives an account, but the backend's login check rejects an
        // empty xmUid, and the game sees failure code 0.
        mi.uid = "";
        Result refused = login();
        assertEquals("refused login check", 0, refused.code);
    }

    @Test
    public void userInfoIsEmptyBeforeLogin() throws Exception {
        SdkProxyUtils.sdkLoginSucInfo = null;
        java.lang.reflect.Field f = com.cyvano.sdk.model.SdkInternal.class.getDeclaredField("loginInfo");
        f.setAccessible(true);
        // The private loginInfo is cleared by reflection because the shared SdkInternal may still
        // hold a user from an earlier test.
        f.set(com.cyvano.sdk.model.SdkInternal.getInstance(), null);
        assertEquals("", sdk.doGetUserInfo());
    }

    private PayInfo payInfo(int amount) {
        PayInfo p = new PayInfo();
        p.setPropId("gem60");
        p.setPropName("60 gems");
        p.setPropDesc("a bag of gems");
        p.setAmount(amount);
        p.setCpOrderSn("cp-1");
        p.setAttach("extra");
        return p;
    }

    @Test
    public void payCreatesOrderThenPays() throws Exception {
        initAgreed();
        Result r = new Result();
        sdk.doPay(activity, payInfo(600), r);
        await(r::done);
        assertEquals("cp-1", new JSONObject(r.ok).getJSONObject("order").getString("cpOrderSn"));
        // The last order the backend recorded must carry the amount that was passed, here 600.
        assertEquals(600, backend.orders.get(backend.orders.size() - 1).getInt("amount"));
    }

    @Test
    public void payFailuresReachTheGame() throws Exception {
        initAgreed();
        // With the plain MiCommplatform back in place, pay is expected to fail with -18004 and no
        // test fake involved.
        TestMiCommplatform.uninstall();
        Result unpaid = new Result();
        sdk.doPay(activity, payInfo(600), unpaid);
        await(unpaid::done);
        assertEquals(-18004, unpaid.code);
        Result refused = new Result();
        // Amount 0 fails the backend's order check ("amount must be above 0"), giving code 0 and a
        // message containing "amount".
        sdk.doPay(activity, payInfo(0), refused);
        await(refused::done);
        assertEquals(0, refused.code);
        assertTrue(refused.err.contains("amount"));
        // HttpServer matches the longest context prefix, so this handler takes over from "/" for
        // order creation. It answers success without cpOrderId. The finally block removes it so
        // later tests get the normal stub again.
        backend.server.createContext("/v1/Order/create", ex -> {
            byte[] out = "{\"code\":1,\"msg\":\"success\",\"d\":{}}".getBytes();
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        Result noOrderId = new Result();
        try {
            sdk.doPay(activity, payInfo(600), noOrderId);
            await(noOrderId::done);
        } finally {
            backend.server.removeContext("/v1/Order/create");
        }
        assertEquals("reply without cpOrderId fails", -1, noOrderId.code);
    }

    @Test
    public void roleEventsCheckFieldsAndReport() throws Exception {
        initAgreed();
        JSONObject role = new JSONObject("{\"roleId\":\"1\",\"userName\":\"a\",\"serverId\":\"3\"}");
        try {
            sdk.setCreateRoleEvent(role, new Result());
            // Thrown outside the catch on purpose: AssertionError is an Error, not a
            // RuntimeException, so it escapes and fails the test when no exception was raised.
            throw new AssertionError("no serverName must throw");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().contains("serverName"));
        }
        role.put("serverName", "S3").put("roleLevel", 1);
        Result r = new Result();
        sdk.setRoleLoginEvent(role, r);
        await(r::done);
        assertEquals("RoleLoginLog", backend.reports.get(0).getString("event"));
        assertEquals("3", backend.reports.get(0).getJSONObject("data").getString("serverId"));
    }

    @Test
    public void roleUpdateMergesAndReportsLevelUp() throws Exception {
        initAgreed();
        // The create callback is not awaited; only the stored role it leaves behind matters here.
        sdk.setCreateRoleEvent(new JSONObject("{\"roleId\":\"1\",\"userName\":\"a\",\"serverId\":\"3\",\"serverName\":\"S3\",\"roleLevel\":1}"), new Result());
        sdk.setRoleInfoUpdate(new JSONObject("{\"roleLevel\":9}"));
        awaitReport("RoleLevelUp");
        JSONObject data = new JSONObject(reported("RoleLevelUp").get(0)).getJSONObject("data");
        // roleLevel comes from the update and serverName from the created role, which shows the
        // merge kept the untouched keys.
        assertEquals(9, data.getInt("roleLevel"));
        assertEquals("S3", data.getString("serverName"));
    }

    @Test
    public void rewardedVideoLoadsShowsAndReports() throws Exception {
        initAgreed();
        java.lang.reflect.Field cached = XMAdSdkUtils.class.getDeclaredField("rewardVideoAd");
        cached.setAccessible(true);
        // Drops an ad cached by earlier tests in the shared XMAdSdkUtils singleton, so showing now
        // must fail with code 2 and canReward 0.
        cached.set(XMAdSdkUtils.getInstance(), null);
        Result early = new Result();
        sdk.adShow(activity, "reward_2", early);
        assertEquals("no ad loaded: show fails", 2, early.code);
        assertEquals(0, new JSONObject(early.err).getInt("canReward"));
        sdk.adInit(activity);
        // No callback signals when adInit has finished, so the test waits briefly and then runs
        // what it posted to the main looper.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        Result load = new Result();
        sdk.adLoad(activity, load);
        // Compared as exact strings, so these asserts also depend on the order in which the SDK
        // inserts the keys.
        assertEquals("{\"scene\":\"onLoad\",\"code\":1,\"msg\":\"success\"}", load.ok);
        Result show = new Result();
        sdk.adShow(activity, "reward_2", show);
        assertEquals("{\"canReward\":1,\"code\":1,\"scene\":\"onPlay\",\"msg\":\"\"}", show.ok);
        await(() -> backend.reports.size() >= 2);
        JSONObject shown = backend.reports.get(0).getJSONObject("data");
        assertEquals("AdUnitReport", backend.reports.get(0).getString("event"));
        assertEquals("reward_2", shown.getString("ad_id"));
        assertEquals("video-unit-1", shown.getString("wx_ad_unit"));

        backend.reports.clear();
        sdk.adShow(activity, "no-such-ad", new Result());
        await(() -> backend.reports.size() >= 1);
        // An id not in the ad config still reports the previously used ad id, "reward_2".
        assertEquals("unknown id keeps the last ad id", "reward_2", backend.reports.get(0).getJSONObject("data").getString("ad_id"));
    }

    @Test
    public void checkIdAuthReportsAuthStat() throws Exception {
        initAgreed();
        Result r = new Result();
        sdk.doCheckIdAuth(activity, r);
        assertEquals(1, new JSONObject(r.ok).getInt("authStat"));
    }

    @Test
    public void wordFilterMasksListedWords() throws Exception {
        initAgreed();
        Result r = new Result();
        sdk.wordFilter("no cheat here", r);
        await(r::done);
        // The backend replaces each listed word, case-insensitively, with one asterisk per letter:
        // "cheat" has 5 letters and becomes "*****".
        assertEquals("no ***** here", new JSONObject(r.ok).getJSONObject("d").getString("content"));
    }

    @Test
    public void logoutReachesListenerAndRenewsToken() throws Exception {
        initAgreed();
        login();
        // The token is taken after login. Logout must answer the listener with "" and then lead to
        // a different token in SdkConf.
        String token = SdkConf.getInstance().token;
        Result r = new Result();
        sdk.setLogoutListener(r);
        sdk.doLogout(activity);
        assertEquals("", r.ok);
        await(() -> !token.equals(SdkConf.getInstance().token));
    }

    @Test
    public void exitAnswersTheGame() throws Exception {
        initAgreed();
        Result r = new Result();
        sdk.onExit(activity, r);
        assertEquals("", r.ok);
    }

    @Test
    public void permissionResultsTakeTheirBranches() throws Exception {
        // Init without agreeing, so consent is still missing when the permission result arrives.
        init();
        Dialog permission = DialogFactory.getDialogByType(activity, 13);
        permission.show();
        // Request code 9922 closes the permission dialog. With no consent saved, the consent
        // dialog is shown instead.
        sdk.onRequestPermissionsResult(activity, 9922, new String[0], new int[0]);
        assertFalse(permission.isShowing());
        assertTrue("no consent yet: consent dialog", DialogFactory.getDialogByType(activity, 8).isShowing());

        SdkProxyUtils.saveAgreePrivacyStatus(activity, true);
        Result login = new Result();
        sdk.doLogin(activity, login);
        await(login::done);
        Result again = new Result();
        // The proxy's login listener is replaced directly to catch the login that the permission
        // result starts.
        com.cyvano.sdk.channel.SdkProxyChannel.getInstance().loginListener = again;
        sdk.onRequestPermissionsResult(activity, 9922, new String[0], new int[0]);
        await(again::done);
        assertNotNull("consent given: login starts", again.ok);

        ScreenshotUtils.mBitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        File dir = activity.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
        sdk.onRequestPermissionsResult(activity, 9923, new String[0], new int[0]);
        // Request code 9923 saves the bitmap set above as a PNG in the app's Pictures directory.
        // The count of 1 assumes the directory held no PNG before.
        assertEquals(1, dir.listFiles((d, n) -> n.endsWith(".png")).length);
    }

    @Test
    public void shareAnswersTheGame() throws Exception {
        initAgreed();
        Map<String, Object> params = new HashMap<>();
        params.put("title", "Play with me");
        params.put("url", "https://example.com/invite");
        Result r = new Result();
        sdk.share(activity, params, r);
        // In the test environment the share is expected to fail and reach the callback's err.
        assertNotNull("without WeChat the share fails", r.err);
    }
}
