package com.mw2.recomp;

import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The parts that run beside the main screen: receivers and jobs the system starts. */
@RunWith(RobolectricTestRunner.class)
public class BesideTheScreenTest {
    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void appUpdateClearsTheStoppedBuild() throws Exception {
        app().getSharedPreferences("game-build", Context.MODE_PRIVATE).edit().putBoolean("stopped", true).commit();
        AppUpdatedReceiver receiver = new AppUpdatedReceiver();
        receiver.onReceive(app(), new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertFalse(app().getSharedPreferences("game-build", Context.MODE_PRIVATE).getBoolean("stopped", true));
    }
}
