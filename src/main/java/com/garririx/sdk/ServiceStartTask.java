package com.garririx.sdk;

class ServiceStartTask implements Runnable {
    final MQService service;

    ServiceStartTask(MQService service) {
        this.service = service;
    }

    @Override
    public void run() {
        try {
            // Lets the old process finish ending before the game starts again.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        service.launchMainActivity();
        service.stopSelf();
    }
}
