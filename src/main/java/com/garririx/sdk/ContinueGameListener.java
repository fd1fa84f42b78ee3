/*
 * Continue button of the exit dialog: clears utils.exitDialogBuilder, then dismisses the dialog,
 * and the game keeps running.
 */
package com.garririx.sdk;

import android.content.DialogInterface;

class ContinueGameListener implements DialogInterface.OnClickListener {
    final MQUtils utils;

    ContinueGameListener(MQUtils utils) {
        this.utils = utils;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        utils.exitDialogBuilder = null;
        dialog.dismiss();
    }
}
