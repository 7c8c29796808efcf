package com.cymelix.lib.privacy;

import android.app.Dialog;
import android.content.Context;

/**
 * The privacy prompt; its content view is set here so PrivacyUtil can look its views up before show().
 */
public class PrivacyDialog extends Dialog {

    public PrivacyDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_privacy);
    }
}
