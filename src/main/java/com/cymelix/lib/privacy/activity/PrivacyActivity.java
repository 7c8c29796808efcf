package com.cymelix.lib.privacy.activity;

/**
 * Shows privacy.html from the app's assets, made as TermsActivity is.
 */
public class PrivacyActivity extends TermsActivity {

    @Override
    protected String getPageUrl() {
        return "file:///android_asset/privacy.html";
    }
}
