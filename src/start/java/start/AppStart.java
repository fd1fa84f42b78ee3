package start;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.callevik.nbsdkgame.MySplash;
import com.garririx.sdk.MQActivity;
import com.garririx.sdk.MQHelper;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.StandinServer;

/**
 * The app's start (README): the SDK servers' stand-in, then the launcher under Robolectric,
 * followed into the game activity and through SDK start-up, with the log on standard output.
 * Not a test: surefire runs it only when named with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        StandinServer server = StandinServer.start();

        MySplash splash = Robolectric.buildActivity(MySplash.class).setup().get();
        System.out.println("== MySplash shown, waiting for it to end");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("== MySplash started " + next.getComponent().getClassName());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // as on a device
        MQActivity game = Robolectric.buildActivity(MQActivity.class, next).setup().get();
        System.out.println("== game library: PackageName=" + MQHelper.NativeGetConfigItem("PackageName")
                + " PartnerID=" + MQHelper.NativeGetConfigItem("PartnerID")
                + " MemoryAvail=" + MQHelper.NativeGetConfigItem("MemoryAvail"));
        for (int i = 0; i < 100 && server.events("/belsano/device-start").isEmpty(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        System.out.println("== server saw game check: " + server.requests("/game/check").size()
                + ", device-start: " + server.events("/belsano/device-start"));
        game.finish();
    }
}
