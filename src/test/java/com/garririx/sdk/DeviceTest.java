/*
 * Exercises device-facing MQHelper calls: a reboot that kills the process and restarts the game
 * through MQService, the low-memory check and the crash dump, rescaling an image file to JPEG, and
 * ScreenStateMonitor's broadcasts. Every test but the last starts the game through start(), which
 * resets the shared server first, and end() takes any started activity down to destroyed.
 * Robolectric shadows record process kills, started intents and memory figures, and work posted to
 * the main looper runs only when that looper is idled.
 */
package com.garririx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Process;
import android.text.format.Formatter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

/** Restart, memory, image scaling and the screen monitor. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    /**
     * The reset keeps users and events from an earlier test from counting here.
     */
    private MQActivity start() {
        Game.server.reset();
        return Game.start();
    }

    @After
    public void end() {
        // The screen-monitor test never starts the game, so controller can be null. Clearing it
        // afterwards keeps a later test from driving an activity that is already destroyed.
        if (Game.controller != null) {
            Game.controller.pause().stop().destroy();
            Game.controller = null;
        }
    }

    @Test
    public void rebootEndsTheProcessAndTheServiceStartsTheGameAgain() {
        MQActivity game = start();
        MQHelper.JniReboot();
        // Idling runs anything the reboot posted to the main looper before the kill and the
        // service start are checked.
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        Intent service = shadowOf(game.getApplication()).getNextStartedService();
        assertEquals(MQService.class.getName(), service.getComponent().getClassName());
        // The service learns which package to bring back from its "name" extra.
        assertEquals(game.getPackageName(), service.getStringExtra("name"));

        // Starting the service by hand with the recorded intent plays the system's part, with
        // flags 0 and startId 1.
        Robolectric.buildService(MQService.class, service).create().startCommand(0, 1);
        // await idles the looper and sleeps between checks, so the activity start is seen even if
        // it is posted or delayed.
        Game.await("the game activity", () -> shadowOf(game.getApplication()).peekNextStartedActivity() != null);
        Intent again = shadowOf(game.getApplication()).getNextStartedActivity();
        // flattenToString gives "package/class", so one comparison checks both the package and
        // MQActivity.
        assertEquals(game.getPackageName() + "/" + MQActivity.class.getName(), again.getComponent().flattenToString());
    }

    @Test
    public void lowMemoryFollowsTheDeviceAndACrashDumpsMemoryThenEnds() throws Exception {
        MQActivity game = start();
        ShadowActivityManager device = shadowOf(game.getSystemService(ActivityManager.class));
        // Robolectric has no per-process memory figures: list another process only
        device.setProcesses(List.of(new ActivityManager.RunningAppProcessInfo("other", Process.myPid() + 1, null)));
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // The threshold is 100 MiB (100 << 20 bytes); with 1000 MiB available the device is well
        // clear of it.
        info.threshold = 100L << 20;
        info.availMem = 1000L << 20;
        device.setMemoryInfo(info);
        assertFalse(MQHelper.JniIsLowMemory());
        info.availMem = 150L << 20; // under twice the threshold
        device.setMemoryInfo(info);
        // availMem is still above the threshold itself and info.lowMemory is never set, so the
        // check must be judging against the doubled figure: 150 MiB is less than 200 MiB.
        assertTrue(MQHelper.JniIsLowMemory());

        // JniCrash writes memory.dump into the Cocos2dx writable path and then kills the process;
        // the three assertions below check both.
        MQHelper.JniCrash("out of memory");
        File dump = new File(Cocos2dxHelper.getCocos2dxWritablePath(), "memory.dump");
        JSONObject json = new JSONObject(Files.readString(dump.toPath()));
        // The available figure is the last one set, formatted with Formatter.formatFileSize and
        // read under the key MemoryAvali.
        assertEquals(Formatter.formatFileSize(game, info.availMem), json.getString("MemoryAvali"));
        // The total is not set in this test, so only its presence is checked.
        assertTrue(json.getString("MemoryTotal").length() > 0);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void scalingResavesTheImage512WideAsJpeg() throws Exception {
        MQActivity game = start();
        // A 1024×300 PNG written into app storage; the scaler replaces the file in place.
        File image = new File(game.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(1024, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MQHelper.JniScaling(image.getPath());
        // Lets any work the scaler posted to the main looper finish before the file is read.
        ShadowLooper.idleMainLooper();
        byte[] bytes = Files.readAllBytes(image.toPath());
        // The bytes 0xFF 0xD8 are the JPEG start-of-image marker, so the PNG was re-encoded and
        // not just resized.
        assertEquals(0xFFD8, (bytes[0] & 0xFF) << 8 | bytes[1] & 0xFF);
        BitmapFactory.Options size = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the header into size, which gives the width without
        // decoding any pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image.getPath(), size);
        // The width goes from 1024 to 512; the height is not checked.
        assertEquals(512, size.outWidth);
    }

    @Test
    public void screenMonitorHearsOffAndOnUntilStopped() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> heard = new ArrayList<>();
        // Uses only the application context; no game activity is started in this test.
        ScreenStateMonitor monitor = new ScreenStateMonitor(context);
        monitor.start(new ScreenStateListener() {
            public void onScreenOn() {
                heard.add("on");
            }

            public void onScreenOff() {
                heard.add("off");
            }
        });
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Broadcasts are delivered on the main looper, so both reach the listener only once it is
        // idled.
        ShadowLooper.idleMainLooper();
        monitor.stop();
        // This is sent after stop, so if the receiver were still registered a third entry, "off",
        // would appear.
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("off", "on"), heard);
    }
}
