/*
 * Dialog whose layout carries a text view for explaining a permission request; DialogFactory
 * caches one per Context under type 13.
 */
package com.cyvano.sdk.lianyun.permission;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.cyvano.sdk.R;

/**
 * Tells the user why the permissions being requested are needed.
 */
public class PermissionRequestDialog extends Dialog {
    public PermissionRequestDialog(Context context) {
        super(context);
        setContentView(R.layout.sdk_dialog_permission);
    }

    /**
     * The cached instance is reused, so each call replaces the text shown last time.
     */
    public void setPermissionText(String text) {
        ((TextView) findViewById(R.id.sdk_permission_text)).setText(text);
    }
}
