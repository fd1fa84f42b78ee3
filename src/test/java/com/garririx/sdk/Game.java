package com.garririx.sdk;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.belsano.manifest.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.StandinServer;

/** Test helper: the SDK servers' stand-in, the game activity as the launcher starts it, and waiting. */
public final class Game {
    public static final StandinServer server = StandinServer.start();
    /** The controller of the game activity that start() made last. */
    public static ActivityController<MQActivity> controller;

    private Game() {
    }

    /** Starts the game activity (SDK start-up runs from its onCreate) with the server's settings. */
    public static MQActivity start() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // as on a device, not the host's /
        controller = Robolectric.buildActivity(MQActivity.class).setup();
        return controller.get();
    }

    /** Starts the game and waits until Entity has heard 100. */
    public static MQActivity started() {
        MQActivity game = start();
        await("Entity hears 100", () -> entityLogged("初始化成功"));
        return game;
    }

    /** Starts the game and logs a new account in through JniLogin and the login form. */
    public static MQActivity loggedIn(String username, String password) {
        MQActivity game = started();
        server.addUser(username, password);
        MQHelper.JniLogin();
        Dialog login = awaitDialogWith(R.id.loginBtn);
        type(login, R.id.username, username);
        type(login, R.id.password, password);
        click(login, R.id.loginBtn);
        await("Entity hears 200", () -> entityLogged("登录成功"));
        return game;
    }

    /** Starts the game, logs "payer" in and reports a role. */
    public static void withRole() {
        loggedIn("payer", "pw123456");
        reportRole();
    }

    /** Reports server and role "777" through JniCpInfo and waits for its 4 events. */
    public static void reportRole() {
        MQHelper.JniCpInfo("{\"ServerID\":\"1\",\"ServerName\":\"S1\",\"PlayerName\":\"hero\","
                + "\"PlayerLevel\":\"10\",\"PlayerID\":\"777\",\"IsNewPlayer\":\"0\"}");
        await("role reported", () -> server.events("/belsano/server-role").size() == 4);
    }

    /** Runs the main looper, and lets the clock and worker threads go on, until the condition holds. */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting: " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Whether Entity (tag BELSANO) logged a line containing the text. */
    public static boolean entityLogged(String text) {
        return ShadowLog.getLogsForTag("BELSANO").stream().anyMatch(l -> l.type == Log.ERROR && l.msg.contains(text));
    }

    /** Waits until a showing dialog holds the view with that id (the loading HUD may be above it); the latest such. */
    public static Dialog awaitDialogWith(int id) {
        await("a dialog with view " + id, () -> dialogWith(id) != null);
        return dialogWith(id);
    }

    private static Dialog dialogWith(int id) {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(id) != null)
                .reduce((first, second) -> second).orElse(null);
    }

    public static void type(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    public static void click(Dialog dialog, int id) {
        View view = dialog.findViewById(id);
        assertNotNull(view);
        view.performClick();
    }

    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Runs the action and waits for the toast it brings; returns the toast's text. */
    public static String toastAfter(Runnable action) {
        int shown = ShadowToast.shownToastCount();
        action.run();
        await("a toast", () -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    /** With an account saved: JniLogin, "switch account" on the auto-login dialog; returns the login form. */
    public static Dialog switchAccount() {
        MQHelper.JniLogin();
        click(awaitDialogWith(R.id.switchUsername), R.id.switchUsername);
        return awaitDialogWith(R.id.loginBtn);
    }

    /** What the game library was last handed by that Native... call ("" when never). */
    public static String handed(String nativeMethod) {
        return MQHelper.NativeGetConfigItem(nativeMethod);
    }
}
