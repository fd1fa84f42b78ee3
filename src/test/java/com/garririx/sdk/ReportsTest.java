/*
 * Checks that error and step reports reach Game.server only once AConfig.json with a StepGameID
 * exists under the Cocos2dx writable path's Download folder. The three reports sent after the file
 * is written must give two report.ashx bodies and one stepnew.ashx body, each carrying GameID
 * "42".
 */
package com.garririx.sdk;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import com.google.gson.JsonParser;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Error and step reports reach the crash server only when AConfig.json names a StepGameID. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    /**
     * Reads one string key from each JSON body posted to path and sorts the values, so the
     * assertion does not depend on the order the posts arrived in.
     */
    private static List<String> field(String path, String key) {
        return Game.server.reports(path).stream().map(b -> JsonParser.parseString(b).getAsJsonObject().get(key).getAsString()).sorted().toList();
    }

    @Test
    public void reportsArePostedOnlyWithAStepGameId() throws Exception {
        Game.server.reset();
        Game.start();
        MQHelper.JniSendError("early");
        MQHelper.JniSendErrorEx("early");
        MQHelper.JniStepInfo(1, 0, "early");
        // Drains the tasks queued on the main looper before the config is written, so the early
        // calls are handled without it.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        File config = new File(Cocos2dxHelper.getCocos2dxWritablePath() + "/Download/AConfig.json");
        config.getParentFile().mkdirs();
        Files.writeString(config.toPath(), "{\"StepGameID\":\"42\"}");

        MQHelper.JniSendError("脚本错误");
        MQHelper.JniSendErrorEx("error ex");
        MQHelper.JniStepInfo(3, 2, "step");
        // The exact counts of 2 and 1 also show that the three calls made before the file existed
        // posted nothing.
        Game.await("three reports", () -> Game.server.reports("/api/report.ashx").size() == 2
                && Game.server.reports("/api/stepnew.ashx").size() == 1);
        assertEquals(List.of("error ex", "脚本错误"), field("/api/report.ashx", "ExtInfo"));
        assertEquals(List.of("42", "42"), field("/api/report.ashx", "GameID"));
        JSONObject step = new JSONObject(Game.server.reports("/api/stepnew.ashx").get(0));
        assertEquals("3|2|step|42", step.get("Step") + "|" + step.get("SubStep") + "|" + step.get("ExtInfo") + "|"
                + step.get("GameID"));
    }
}
