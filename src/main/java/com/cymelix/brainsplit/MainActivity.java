/*
 * Unity player activity that, after Unity's own start-up, asks PrivacyUtil to show the privacy
 * dialog unless already accepted.
 */
package com.cymelix.brainsplit;

import android.os.Bundle;

import com.cymelix.lib.privacy.PrivacyUtil;
import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PrivacyUtil.showDialog(MainActivity.this);
    }
}
