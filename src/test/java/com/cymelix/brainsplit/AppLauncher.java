/*
 * Launches MainActivity from the app's own launch intent under Robolectric, failing the test if
 * the manifest's launcher entry names another class.
 */
package com.cymelix.brainsplit;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android does: MainActivity built from the manifest's launcher entry.
 */
public final class AppLauncher {

    public static MainActivity launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // `setup()` below then drives the activity through create, start and resume.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }
}
