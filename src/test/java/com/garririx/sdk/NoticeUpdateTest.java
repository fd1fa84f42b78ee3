/*
 * Covers the dialogs shown during start-up from the server's game check: a notice with or without
 * a link, optional and forced updates, and a check that keeps failing. Each test sets the server's
 * notice, versionInfo or failure count, starts the game, waits for an AlertDialog whose message
 * contains the given text, and presses a button by its label. Pressing idles the main looper so
 * the click's work runs. Success is judged by Entity logging init success or by intents started
 * from the activity, and tearDown destroys the last controller so the next start-up begins afresh.
 */
package com.garririx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import java.io.InputStream;
import java.security.Permission;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.StandinServer;

/** The game check's notice and update, and a failing game check. */
@RunWith(RobolectricTestRunner.class)
public class NoticeUpdateTest {
    /**
     * The controller from the latest startUntilDialog, kept so that tearDown and the assertions
     * reach that start's activity.
     */
    private ActivityController<MQActivity> game;

    @Before
    public void setUp() {
        Game.server.reset();
    }

    @After
    public void tearDown() {
        game.destroy(); // NB starts afresh for the next start-up
    }

    /**
     * The controller is copied right after start because Game.controller is replaced on every
     * start.
     */
    private AlertDialog startUntilDialog(String message) {
        Game.start();
        game = Game.controller;
        return awaitDialog(message);
    }

    private static AlertDialog awaitDialog(String message) {
        // Only the newest alert is checked, so an older dialog with the same text does not satisfy
        // the wait.
        Game.await("dialog " + message, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(message));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog dialog, int which, String label) {
        Button button = dialog.getButton(which);
        // The label is checked first, so a test fails on a wrong button instead of pressing it.
        assertEquals(label, button.getText().toString());
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void noticesOpenTheirLinkOrGoOn() {
        // The body holds a backslash followed by n, and the dialog awaited below shows it as a
        // real line break.
        Game.server.notice = new StandinServer.Notice(1, "公告", "维护完成\\n欢迎回来", "https://sdk.example/notice");
        AlertDialog notice = startUntilDialog("维护完成\n欢迎回来");
        press(notice, DialogInterface.BUTTON_POSITIVE, "打开链接");
        Intent browser = shadowOf(game.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://sdk.example/notice", browser.getDataString());
        // Opening the link does not stop start-up; init still completes.
        Game.await("Entity hears 100", () -> Game.entityLogged("初始化成功"));
        // Destroyed before the second start so the next notice begins on a fresh activity;
        // tearDown destroys that second one.
        game.destroy();

        // With an empty title and body, the message falls back to naming the link.
        Game.server.notice = new StandinServer.Notice(2, "", "", "https://sdk.example/event");
        press(startUntilDialog("请查看网页：https://sdk.example/event"), DialogInterface.BUTTON_NEGATIVE, "忽略");
        // Ignoring the notice starts no activity.
        assertNull(shadowOf(game.get()).getNextStartedActivity());
    }

    @Test
    public void optionalUpdateCanBeIgnoredForTheNotice() {
        Game.server.versionInfo = Map.of("min_ver", "1.0.0", "version", "1.1.0", "title", "新版本",
                "intro", "可选更新", "url", "https://sdk.example/download/game.apk");
        // This notice is shown only after the update dialog is dismissed.
        Game.server.notice = new StandinServer.Notice(1, "公告", "更新之后", "");
        AlertDialog update = startUntilDialog("可选更新");
        // Only the update button's label is checked; the button is not pressed.
        assertEquals("立即更新", update.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        press(update, DialogInterface.BUTTON_NEGATIVE, "忽略");
        press(awaitDialog("更新之后"), DialogInterface.BUTTON_NEGATIVE, "知道了");
        Game.await("Entity hears 100", () -> Game.entityLogged("初始化成功"));
    }

    @Test
    public void versionsCompareBySegmentNumbers() {
        Game.server.versionInfo = Map.of("min_ver", "0.9.0", "version", "10.0", "title", "新版本",
                "intro", "十点零版", "url", "https://sdk.example/download/game.apk");
        AlertDialog update = startUntilDialog("十点零版"); // optional: 0.9.0 is below the app's 1.0.0, 10.0 above it
        press(update, DialogInterface.BUTTON_NEGATIVE, "忽略");
        Game.await("Entity hears 100", () -> Game.entityLogged("初始化成功"));
    }

    @Test
    public void forcedUpdateDownloadsWithProgressRetriesAndOpensTheInstaller() throws Exception {
        Game.server.versionInfo = Map.of("min_ver", "2.0.0", "version", "2.0.0", "title", "新版本",
                "intro", "必须更新", "url", "https://sdk.example/download/game.apk");
        // With no APK bytes served, the first download fails, which brings up the error dialog
        // awaited below.
        Game.server.apkBytes = null;
        AlertDialog update = startUntilDialog("必须更新");
        // min_ver 2.0.0 is above the app's version, so the update is forced and no ignore button
        // is shown.
        assertFalse(update.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        press(update, DialogInterface.BUTTON_POSITIVE, "立即更新");
        AlertDialog error = awaitDialog("服务器错误");
        // Set before the retry so that the second download succeeds, with 200 KiB served.
        Game.server.apkBytes = new byte[200 * 1024];

        SecurityManager before = System.getSecurityManager();
        // The installer step may call System.exit; this manager turns an exit into a
        // SecurityException so the test process survives, and it allows every other check.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            press(error, DialogInterface.BUTTON_POSITIVE, "重试下载");
            // The progress dialog is the newest dialog, not the error one, and it is showing.
            Game.await("the progress shown", () -> ShadowDialog.getLatestDialog() != error
                    && ShadowDialog.getLatestDialog().isShowing());
            // The activity finishing marks the hand-off to the installer.
            Game.await("the installer", () -> game.get().isFinishing());
        } catch (SecurityException exited) {
            assertEquals("exit 0", exited.getMessage());
        } finally {
            // Restored on every path, so later tests run under the security manager they had
            // before.
            System.setSecurityManager(before);
        }
        Intent installer = shadowOf(game.get()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals("content", installer.getData().getScheme()); // no file:// handed to another app
        // The read grant lets the installer open the content URI.
        assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream apk = game.get().getContentResolver().openInputStream(installer.getData())) {
            // Reading through the content resolver returns all 200 KiB that were served.
            assertEquals(200 * 1024, apk.readAllBytes().length);
        }
    }

    @Test
    public void failingGameCheckRetriesThenOffersToReconnect() {
        // The check fails three times in a row before the dialog is expected.
        Game.server.gameCheckFailures = 3;
        AlertDialog retry = startUntilDialog("网络连接失败");
        // Three requests were made before the retry dialog appeared, so each failure led to
        // another attempt.
        assertEquals(3, Game.server.requests("/game/check").size());
        assertTrue(Game.entityLogged("初始化失败"));
        press(retry, DialogInterface.BUTTON_POSITIVE, "重试连接");
        // Pressing reconnect leads to a successful init.
        Game.await("Entity hears 100", () -> Game.entityLogged("初始化成功"));
    }
}
