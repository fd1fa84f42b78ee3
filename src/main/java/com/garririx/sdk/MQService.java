/*
 * A started service that is not bound. onStartCommand stores the extra "name" in the static
 * packageName, and the default onStartCommand then calls onStart, which runs ServiceStartTask on a
 * new thread. launchMainActivity uses that package name to open com.garririx.sdk.MQActivity as a
 * new task.
 */
package com.garririx.sdk;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

public class MQService extends Service {

    public static String packageName = null;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service.
        return null;
    }

    @Override
    public void onCreate() {
        MQUtils.dumpD("MQService.onCreate");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        MQUtils.dumpD("MQService.onDestroy");
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        MQUtils.dumpD("MQService.onStart beg");
        new Thread(new ServiceStartTask(this)).start();
        MQUtils.dumpD("MQService.onStart end");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MQUtils.dumpD("MQService.onStartCommand");
        packageName = intent.getExtras().getString("name");
        // packageName is set before this super call because the base implementation invokes
        // onStart, whose thread may call launchMainActivity.
        super.onStartCommand(intent, flags, startId);
        // With START_NOT_STICKY, the system does not recreate the service after killing it.
        return Service.START_NOT_STICKY;
    }

    final void launchMainActivity() {
        MQUtils.dumpD("mPkgName: " + packageName);
        Intent intent = new Intent();
        // A Service is not an Activity context, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(new ComponentName(packageName, "com.garririx.sdk.MQActivity"));
        startActivity(intent);
    }
}
