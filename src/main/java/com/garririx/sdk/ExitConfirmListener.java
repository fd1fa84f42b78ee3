/*
 * Confirm button of the exit dialog: clears utils.exitDialogBuilder, then runs
 * utils.destroy(true), unlike the false that MQHandler passes.
 */
package com.garririx.sdk;

import android.content.DialogInterface;

class ExitConfirmListener implements DialogInterface.OnClickListener {
    final MQUtils utils;

    ExitConfirmListener(MQUtils utils) {
        this.utils = utils;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        utils.exitDialogBuilder = null;
        utils.destroy(true);
    }
}
