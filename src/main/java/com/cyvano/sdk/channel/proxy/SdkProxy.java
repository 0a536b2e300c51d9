/*
 * Contract that each channel fills in for the SDK: lifecycle hooks, login, pay, role data, exit,
 * logout, chat and identity checks, ads and share. Only onPause and onActivityResult have bodies,
 * both empty, so a channel overrides them only if it needs them. Results go back through the
 * public listener fields rather than return values.
 */
package com.cyvano.sdk.channel.proxy;

import android.app.Activity;
import android.content.Intent;

import com.cyvano.sdk.bean.PayInfo;
import com.cyvano.sdk.common.ApiCallback;

import java.util.Map;

import org.json.JSONObject;

/**
 * What a channel does for the SDK; SdkInternal sets the listeners before each call.
 */
public abstract class SdkProxy {
    /**
     * Public fields with no defaults; an implementation that answers before they are set would
     * find them null.
     */
    public ApiCallback initListener;
    public ApiCallback loginListener;
    public ApiCallback logoutListener;
    public ApiCallback payListener;
    public ApiCallback exitGameListener;
    public ApiCallback realNameListener;

    public abstract void onCreate(Activity context);

    public abstract void onResume(Activity context);

    public void onPause(Activity context) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public abstract void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults);

    /**
     * SdkLoginUtils.startLogin passes an empty paramCustom.
     */
    public abstract void login(Activity context, String paramCustom);

    public abstract void pay(Activity context, PayInfo payInfo);

    /**
     * The role arrives as raw JSON, with the event kind as a string in type.
     */
    public abstract void submitRoleData(Activity context, String type, JSONObject data);

    public abstract boolean hasExitDialog();

    public abstract void showExitDialog(Activity context);

    public abstract boolean hasLogout();

    public abstract void logout(Activity context);

    public abstract void checkChat(Activity context, String type);

    public abstract void checkIdAuth(Activity context);

    public abstract void initAd();

    public abstract void startAd(Activity context);

    public abstract void loadAd(Activity context);

    public abstract void showAd(Activity context, String adtype);

    /**
     * The share data is the map the game built, for example title and url keys.
     */
    public abstract void share(Activity context, Map<String, Object> data);
}
