/*
 * Replaces the MiCommplatform singleton through the static instance field it inherits, so code
 * reading that field gets overrides that answer synchronously with the codes a test set. Uninstall
 * puts a fresh plain MiCommplatform back.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

/** Test-only game center whose login and pay answer the codes a test sets (0 = paid). */
public class TestMiCommplatform extends MiCommplatform {
    public int loginCode = 0;
    public String uid = "test-account";
    public int payCode = 0;

    public static TestMiCommplatform install() {
        TestMiCommplatform mi = new TestMiCommplatform();
        instance = mi;
        return mi;
    }

    public static void uninstall() {
        instance = new MiCommplatform();
    }

    @Override
    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        // A zero code gives an account with the set uid; any other code gives null.
        listener.finishLoginProcess(loginCode, loginCode == 0 ? new MiAccountInfo(uid, "session", "tester") : null);
    }

    @Override
    public void miUniPay(Activity activity, MiBuyInfo info, OnPayProcessListener listener) {
        listener.finishPayProcess(payCode);
    }
}
