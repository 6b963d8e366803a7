package com.ixnevio.gamecenter;

import com.quicksdk.User;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LoginTest extends GameSession {

    @Test
    public void startReportsStepAndShowsGameOnEveryResume() {
        assertEquals("[step_info -1, show_game ]", UnityPlayer.messages.toString());
        Robolectric.buildActivity(BaseMainActivity.class).setup().pause().resume();
        // One show_game from the session's activity, one from this activity's setup and one from
        // its extra resume make 3.
        assertEquals(3, UnityPlayer.messages.stream().filter(m -> m.equals("show_game ")).count());
    }

    @Test
    public void checkLoginStatusSendsFalse() {
        activity.checkLoginStatus();
        // Index 2 comes after the step_info and show_game that the start sent.
        assertEquals("auth_status false", UnityPlayer.messages.get(2));
    }

    @Test
    public void quickLoginFillsTheLoginFields() throws Exception {
        // Switch "0" keeps the login off the real-name step that MinorTest reaches with "1".
        server.fangchenmiSwitch = "0";
        activity.quickLogin("fb");
        await("login_success");
        // The User stub signs in uid 10001 by default, which the login turns into these fields.
        assertEquals("u10001", activity.mPlatformUserId);
        assertEquals("10001", activity.openid);
        assertEquals("3", activity.gid);
    }

    @Test
    public void loginReplyThatIsNotTheExpectedJsonFails() throws Exception {
        System.setProperty("quicksdk.uid", "not-a-number");
        try {
            activity.accountLogin("");
            await("login_failed");
        } finally {
            // System properties are shared by the whole JVM, so clearing the property keeps later
            // logins on the default uid.
            System.clearProperty("quicksdk.uid");
        }
    }

    @Test
    public void blankServerListFailsTheLoginAlone() throws Exception {
        server.fangchenmiSwitch = "0";
        server.serverListUrl = " ";
        activity.accountLogin("");
        await("login_failed");
        idle(5);
        // The failure is still the last message, so no later step sent anything after it.
        assertEquals("login_failed ", UnityPlayer.messages.get(UnityPlayer.messages.size() - 1));
    }

    @Test
    public void switchedAccountLogsInWithoutTheSdk() throws Exception {
        server.fangchenmiSwitch = "0";
        User.getInstance().switchAccount(activity, "10002");
        await("auth_logout");
        activity.accountLogin("");
        await("login_success");
        assertEquals("u10002", activity.mPlatformUserId);
        // The switched account is used up by this login.
        assertEquals(null, activity.switchUserInfo);
    }

    @Test
    public void loginChangeLogsOut() throws Exception {
        activity.loginChange();
        await("auth_logout");
    }

    @Test
    public void loginServerFillsTheProductLists() throws Exception {
        login("0", null);
        activity.accountLoginServer("12");
        assertTrue(await("login_server_success").contains("\"sid\":\"12\""));
        assertEquals(3, activity.mProductList.length());
        assertEquals(3, activity.mProductList_pro.length());
        // The /nothing path gives no proper reply, so login_server_failed follows.
        activity.LoginServer(activity.domail_url + "/nothing");
        await("login_server_failed");
    }
}
