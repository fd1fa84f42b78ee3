/*
 * Singleton that init installs as the default uncaught-exception handler, after storing the
 * handler that was there before. On a crash it writes the trace as UTF-8 first and delegates only
 * afterwards, so the file is on disk before the previous handler runs. When no handler was set
 * before, the exception ends here.
 */
package com.garririx.sdk;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Records an uncaught exception's stack trace in the MQLog folder as "<time>.java_", the form
 * MQUtils.getCrashInfo collects, then hands the exception on to the previous handler.
 */
public class MQCrash implements Thread.UncaughtExceptionHandler {

    private static MQCrash instance = null;
    private Thread.UncaughtExceptionHandler defaultHandler = null;

    private MQCrash() {
    }

    public static synchronized MQCrash getInstance() {
        if (instance == null) {
            instance = new MQCrash();
        }
        return instance;
    }

    public void init() {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter trace = new StringWriter();
        ex.printStackTrace(new PrintWriter(trace));
        // One file per crash, named by System.currentTimeMillis() at the moment of the crash.
        String path = MQUtils.getMQLogPath() + "/" + System.currentTimeMillis() + ".java_";
        try {
            FileOutputStream out = new FileOutputStream(path);
            out.write(trace.toString().getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
            // A failed write is only logged, and the hand-off below still happens.
            MQUtils.dumpE("crash record failed: " + e.getMessage());
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
