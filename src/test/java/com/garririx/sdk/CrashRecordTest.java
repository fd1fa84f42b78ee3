/*
 * Checks that an exception escaping a thread leaves its stack trace as a file under the directory
 * MQUtils.getMQLogPath gives. The test throws on a thread named "GLThread", waits for that thread
 * to end, then reads the single file whose name ends in ".java_".
 */
package com.garririx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** An uncaught exception leaves its stack trace in MQLog (the handler GameApplication installed). */
@RunWith(RobolectricTestRunner.class)
public class CrashRecordTest {

    private static void fail() {
        throw new IllegalStateException("boom");
    }

    @Test
    public void uncaughtExceptionIsRecordedInMQLog() throws Exception {
        // Set before the crash, because the record is written while the dying thread is still
        // running.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Thread game = new Thread(CrashRecordTest::fail, "GLThread");
        game.start();
        // The uncaught-exception handler runs on the dying thread before it ends, so join returns
        // only after the record has been written.
        game.join();
        File[] records = new File(MQUtils.getMQLogPath()).listFiles((dir, name) -> name.endsWith(".java_"));
        // listFiles returns null when the directory is absent, so that case fails here with a
        // NullPointerException rather than with this assertion.
        assertEquals(1, records.length);
        String trace = Files.readString(records[0].toPath());
        assertTrue(trace, trace.startsWith("java.lang.IllegalStateException: boom") && trace.contains("CrashRecordTest.fail"));
    }
}
