/*
 * Checks MQHelper calls that lead out of the game's own screen: share, opening a URL in a browser,
 * downloading an APK for install, an in-game WebView placed at given coordinates and closed after
 * a delay, and copying text to the clipboard. Each test starts the game through start() after a
 * server reset, and end() takes the activity down to destroyed. Results are read from handed
 * native items, intents started from the activity, the view tree and system services.
 */
package com.garririx.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.garririx.qyc.changmeng.wxapi.WXEntryActivity;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Share, pages (browser, APK download, WebView) and the clipboard, as the game calls them. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    private MQActivity start() {
        Game.server.reset();
        return Game.started();
    }

    @After
    public void end() {
        // Every test here calls start, so the controller is set when this runs.
        Game.controller.pause().stop().destroy();
    }

    @Test
    public void shareAnswersErrorAndTheWeChatEntryCloses() {
        start();
        MQHelper.JniShare("{\"title\":\"t\"}");
        // Share answers through NativeShareEnd with a JSON result of "error".
        Game.await("NativeShareEnd", () -> Game.handed("NativeShareEnd").contains("\"result\":\"error\""));
        // The share entry activity finishes as soon as it is set up.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
    }

    @Test
    public void urlOpensTheBrowserAndAnApkIsDownloadedForInstall() throws Exception {
        MQActivity game = start();
        MQHelper.JniOpenUrl("https://sdk.example/news");
        Game.await("the browser", () -> shadowOf(game).peekNextStartedActivity() != null);
        Intent browser = shadowOf(game).getNextStartedActivity();
        // Action and URL are joined into one string so that a failure shows both.
        assertEquals(Intent.ACTION_VIEW + " https://sdk.example/news", browser.getAction() + " " + browser.getDataString());

        // A URL on the server's APK path is downloaded and handed to the installer instead of
        // being opened in the browser.
        String apk = "https://sdk.example" + Game.server.apkPath;
        MQHelper.JniOpenUrl(apk);
        ShadowLooper.idleMainLooper();
        // Captured while the download runs, so that it can be checked below as dismissed once the
        // installer starts.
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        Game.await("the installer", () -> shadowOf(game).peekNextStartedActivity() != null);
        Intent install = shadowOf(game).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme()); // no file:// handed to another app
        try (InputStream in = game.getContentResolver().openInputStream(install.getData())) {
            // The file handed to the installer holds exactly the served bytes.
            assertArrayEquals(Game.server.apkBytes, in.readAllBytes());
        }
        assertFalse(loading.isShowing());

        // With nothing served, the download fails and a toast reports it.
        Game.server.apkBytes = null;
        MQHelper.JniOpenUrl(apk);
        Game.await("the toast", () -> "远程文件不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void webViewOpensAtItsPlaceAndClosesAfterTheDelay() {
        MQActivity game = start();
        // Left 10, top 20, width 300, height 200.
        MQHelper.JniOpenWebView(10, 20, 300, 200, "https://sdk.example/notice");
        ShadowLooper.idleMainLooper();
        ViewGroup content = game.findViewById(android.R.id.content);
        // The WebView is added as the last child of the content view.
        WebView web = (WebView) content.getChildAt(content.getChildCount() - 1);
        FrameLayout.LayoutParams at = (FrameLayout.LayoutParams) web.getLayoutParams();
        // The position goes into the margins and the size into width and height.
        assertEquals("10,20,300,200", at.leftMargin + "," + at.topMargin + "," + at.width + "," + at.height);
        assertEquals("https://sdk.example/notice", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getWebViewClient() instanceof DebugWebViewClient);

        // The close waits 1000 ms of main-looper time.
        MQHelper.JniCloseWebView(1000);
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        // At 900 ms the view is still attached.
        assertNotNull(web.getParent());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // At 1100 ms, past the 1000 ms delay, the view has been removed.
        assertNull(web.getParent());
    }

    @Test
    public void copyWordsPutsThemOnTheClipboard() {
        MQActivity game = start();
        MQHelper.JniCopyWords("邀请码：A1B2");
        // The clip's first item holds the text unchanged.
        assertEquals("邀请码：A1B2", game.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
    }
}
