/*
 * Sends the game's role info through JniCpInfo for a logged-in player and checks the server-role
 * events Game.server receives. A new player (IsNewPlayer "1") gives five events including
 * create_role, and a returning one ("0") gives four more without it. The first event must carry
 * the info's server and role fields, with cp_uid equal to PlayerID and a pf_uid that also appears
 * in the "登录成功:" log.
 */
package com.garririx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game's role info reaches the stat server as Entity's server and role events. */
@RunWith(RobolectricTestRunner.class)
public class RoleReportTest {

    /**
     * Gives the sorted submit_type values of the events from index from onward, so one call's
     * events are compared apart from earlier ones, whatever order they arrived in.
     */
    private static List<String> types(int from) {
        List<Map<String, String>> ev = Game.server.events("/belsano/server-role");
        return ev.subList(from, ev.size()).stream().map(e -> e.get("submit_type")).sorted().toList();
    }

    @Test
    public void cpInfoReportsServerAndRoleWithCreateRoleOnlyForANewPlayer() {
        Game.server.reset();
        Game.loggedIn("hero", "pw1");
        String info = "{\"ServerID\":\"7\",\"ServerName\":\"七区\",\"PlayerName\":\"剑客\",\"PlayerLevel\":\"12\","
                + "\"PlayerID\":\"r9\",\"IsNewPlayer\":\"%s\"}";
        MQHelper.JniCpInfo(String.format(info, "1"));
        Game.await("five role events", () -> Game.server.events("/belsano/server-role").size() == 5);
        assertEquals(List.of("create_role", "enter_game", "role_levelup", "select_role", "select_server"), types(0));
        Map<String, String> e = Game.server.events("/belsano/server-role").get(0);
        assertEquals("7|七区|r9|剑客|12|r9", String.join("|", e.get("server_id"), e.get("server_name"),
                e.get("role_id"), e.get("role_name"), e.get("role_level"), e.get("cp_uid")));
        assertTrue(e.get("pf_uid").matches("pf\\d+") && Game.entityLogged("登录成功:" + e.get("pf_uid")));

        MQHelper.JniCpInfo(String.format(info, "0"));
        Game.await("four more", () -> Game.server.events("/belsano/server-role").size() == 9);
        assertEquals(List.of("enter_game", "role_levelup", "select_role", "select_server"), types(5));
    }
}
