/*
 * Sleeps for delay milliseconds on whatever thread runs it, then calls utils.loadEnd. An interrupt
 * only shortens the wait.
 */
package com.garririx.sdk;

class AutoLoadRunnable implements Runnable {
    final MQUtils utils;
    final long delay;

    AutoLoadRunnable(MQUtils utils, long delay) {
        this.utils = utils;
        this.delay = delay;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        utils.loadEnd();
    }
}
