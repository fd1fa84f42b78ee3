/*
 * Follows the launcher's path into the game. MySplash shows a white content view, then finishes
 * after a delay and starts MQActivity. Setting that activity up installs MQCrash as the default
 * uncaught-exception handler and hands device items to the game library, which are read back with
 * NativeGetConfigItem.
 */
package com.garririx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;

import com.callevik.nbsdkgame.MySplash;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The launcher's splash leads into the game activity, which loads the game library. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashStartsTheGameWithLibraryAndConfigItems() {
        MySplash splash = Robolectric.buildActivity(MySplash.class).setup().get();
        ViewGroup content = splash.findViewById(android.R.id.content);
        // 0xFFFFFFFF is opaque white as an ARGB colour.
        assertEquals(0xFFFFFFFF, ((ColorDrawable) content.getChildAt(0).getBackground()).getColor());

        // Advances the main looper's clock by two seconds so that the splash's delayed hand-off
        // runs.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MQActivity.class.getName(), next.getComponent().getClassName());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // as on a device
        // Built from the splash's own intent, so the activity starts exactly as the launcher
        // starts it.
        MQActivity game = Robolectric.buildActivity(MQActivity.class, next).setup().get();
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof MQCrash);
        // Answered by the game library itself, so it is loaded and was handed the device's items.
        assertEquals(game.getPackageName(), MQHelper.NativeGetConfigItem("PackageName"));
        assertEquals("3004", MQHelper.NativeGetConfigItem("PartnerID"));
        // The OBB main path handed over matches what ObbPathProvider reports for this context.
        assertEquals(ObbPathProvider.getInstance(game).getMainPath(), MQHelper.NativeGetConfigItem("ObbMain"));
    }
}
