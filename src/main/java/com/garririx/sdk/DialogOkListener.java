/*
 * OK button handler that only dismisses its dialog and has no other effect.
 */
package com.garririx.sdk;

import android.content.DialogInterface;

class DialogOkListener implements DialogInterface.OnClickListener {
    final MQUtils utils;

    DialogOkListener(MQUtils utils) {
        this.utils = utils;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
