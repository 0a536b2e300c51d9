/*
 * Builds dialogs on demand and caches them per Context and type. A repeat call returns the same
 * Dialog with its listeners already wired. The privacy dialog's agree button records consent and
 * starts channel init. Its refuse button reports an init failure to SdkProxyChannel's
 * initListener.
 */
package com.cyvano.sdk.lianyun.dialog;

import android.app.Dialog;
import android.content.Context;

import com.cyvano.sdk.R;
import com.cyvano.sdk.channel.SdkProxyChannel;
import com.cyvano.sdk.channel.proxy.SdkProxyUtils;
import com.cyvano.sdk.lianyun.permission.PermissionRequestDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * One dialog per Activity and type: 8 asks for privacy consent, 13 explains a permission
 * request. This channel builds no other type, so they give null.
 */
public class DialogFactory {
    /**
     * Keys are held weakly, and each Context gets its own map from type to dialog.
     */
    private static final Map<Context, Map<Integer, Dialog>> dialogs = new WeakHashMap<>();

    public static Dialog getDialogByType(Context context, int type) {
        // The inner map is created even for a type that ends up returning null.
        Map<Integer, Dialog> byType = dialogs.computeIfAbsent(context, c -> new HashMap<>());
        Dialog dialog = byType.get(type);
        if (dialog == null) {
            if (type == 8) {
                dialog = privacyDialog(context);
            } else if (type == 13) {
                dialog = new PermissionRequestDialog(context);
            } else {
                // Unknown types are not cached, so each call re-checks them and returns null.
                return null;
            }
            byType.put(type, dialog);
        }
        return dialog;
    }

    private static Dialog privacyDialog(final Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.sdk_dialog_privacy);
        // Not cancelable, so back or an outside touch does not close it; one of the two buttons
        // must be tapped.
        dialog.setCancelable(false);
        dialog.findViewById(R.id.sdk_privacy_agree).setOnClickListener(v -> {
            dialog.dismiss();
            // Consent is saved before channelInit runs, so getAgreePrivacyStatus already returns
            // true during init.
            SdkProxyUtils.saveAgreePrivacyStatus(context, true);
            SdkProxyUtils.initAgreePrivacy(context);
        });
        dialog.findViewById(R.id.sdk_privacy_refuse).setOnClickListener(v -> {
            dialog.dismiss();
            // Nothing is saved on refusal, so the status stays false and init fails with errcode
            // -1.
            SdkProxyChannel.getInstance().initListener.onFailure("privacy policy refused", -1);
        });
        return dialog;
    }
}
