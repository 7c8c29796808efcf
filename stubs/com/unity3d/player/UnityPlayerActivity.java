// Stand-in for the Unity engine, which is not rebuilt here: a plain Activity that, once created,
// is UnityPlayer.currentActivity, as the engine's own activity is.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
