// Stand-in for the Unity engine, which is not rebuilt here: only the field the project's code reads.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {

    public static Activity currentActivity;
}
