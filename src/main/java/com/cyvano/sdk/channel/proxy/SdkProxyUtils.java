/*
 * Holds SDK-wide channel state in static fields and a private SharedPreferences file. The flags
 * written there persist across restarts, while the static fields last only for the process.
 * Methods that take a Context use it directly; the login flags instead reach for the Activity kept
 * by SdkProxyChannel, so they work only after its onCreate has run.
 */
package com.cyvano.sdk.channel.proxy;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvano.sdk.bean.SdkLoginSucInfo;
import com.cyvano.sdk.channel.ChannelEvent;
import com.cyvano.sdk.channel.SdkProxyChannel;

/**
 * Shared channel state; the flags live in SharedPreferences and so outlast the process.
 */
public class SdkProxyUtils {
    public static boolean hasInit = false;
    /**
     * Sent as sub_channel, together with game_version, on each HttpUtil request that adds the
     * common fields; both start as "".
     */
    public static String sub_channel = "";
    public static String game_version = "";
    /**
     * Set by SdkPlatformLogin after a code-1 login check; null before the first login.
     */
    public static SdkLoginSucInfo sdkLoginSucInfo;
    /**
     * The reply's "d" object as JSON text, stored alongside the parsed form.
     */
    public static String sdkLoginSucInfoJson;

    private static SharedPreferences prefs(Context context) {
        // All flags share the file "cyvano_sdk", opened in MODE_PRIVATE.
        return context.getSharedPreferences("cyvano_sdk", Context.MODE_PRIVATE);
    }

    /** The flags without a Context use the Activity that SdkProxyChannel.onCreate keeps. */
    private static SharedPreferences prefs() {
        // If SdkProxyChannel has no mContext yet, this call has no Context to open the file with.
        return prefs(SdkProxyChannel.getInstance().mContext);
    }

    public static boolean getAgreePrivacyStatus(Context context) {
        // Defaults to false, so a fresh install counts as not agreed until the dialog's agree
        // button saves true.
        return prefs(context).getBoolean("agree_privacy", false);
    }

    public static void saveAgreePrivacyStatus(Context context, boolean agree) {
        // apply writes to disk in the background, but the value is visible to later reads in this
        // process at once.
        prefs(context).edit().putBoolean("agree_privacy", agree).apply();
    }

    /** Runs what needs the user's consent. */
    public static void initAgreePrivacy(Context context) {
        // The privacy dialog calls this right after saving consent, so channelInit runs only after
        // agreement.
        ChannelEvent.getInstance().channelInit(context);
    }

    public static boolean getLoginStat() {
        return prefs().getBoolean("login_stat", false);
    }

    public static void updateLoginStat(boolean login) {
        prefs().edit().putBoolean("login_stat", login).apply();
    }

    public static void updateAlreadyLogin(boolean login) {
        // A separate key from login_stat; this class only writes it.
        prefs().edit().putBoolean("already_login", login).apply();
    }

    public static void saveRequestPermissionStatus(Context context, boolean requested) {
        // Write-only here; both permission flags persist across restarts like the other flags.
        prefs(context).edit().putBoolean("request_permission", requested).apply();
    }

    public static void saveScreenshotRequestPermissionStatus(Context context, boolean requested) {
        prefs(context).edit().putBoolean("request_screenshot_permission", requested).apply();
    }
}
