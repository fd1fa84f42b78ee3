/*
 * Puts words on the system clipboard as plain text labelled "words".
 */
package com.garririx.sdk;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

class CopyWordsTask implements Runnable {
    final Activity activity;
    final String words;

    CopyWordsTask(Activity activity, String words) {
        this.activity = activity;
        this.words = words;
    }

    @Override
    public void run() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // setPrimaryClip replaces whatever clip was copied before.
        clipboard.setPrimaryClip(ClipData.newPlainText("words", words));
    }
}
