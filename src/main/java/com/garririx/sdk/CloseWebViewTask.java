/*
 * Queues MSG_CLOSEWEBVIEW through MQHelper, to be delivered delay milliseconds later.
 */
package com.garririx.sdk;

class CloseWebViewTask implements Runnable {
    final int delay;

    CloseWebViewTask(int delay) {
        this.delay = delay;
    }

    @Override
    public void run() {
        MQHelper.sendMessageDelayed(MQHelper.MSG_CLOSEWEBVIEW, null, delay);
    }
}
