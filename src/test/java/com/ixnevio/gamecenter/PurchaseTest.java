/*
 * Checks buying and role reports after a login to server 12. The Payment stub prints each order as
 * "Payment.pay ..." and answers it as failed, so any started payment ends in pay_failed.
 * loginServer redirects System.out into a buffer so tests can read the printed order and role
 * reports, and restoreConsole puts the console back after each test.
 */
package com.ixnevio.gamecenter;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PurchaseTest extends GameSession {
    /**
     * Saved so restoreConsole can undo the redirect; without it later tests would print into this
     * buffer.
     */
    private final PrintStream console = System.out;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @After
    public void restoreConsole() {
        System.setOut(console);
    }

    /** Logs in with switch fangchenmiSwitch and gets the product lists of server 12; then keeps what is printed. */
    private void loginServer(String fangchenmiSwitch, String idcard) throws Exception {
        login(fangchenmiSwitch, idcard);
        activity.accountLoginServer("12");
        await("login_server_success");
        UnityPlayer.messages.clear();
        // Cleared and redirected only after the login, so indexes start at 0 and the buffer holds
        // only what follows; autoflush sends each println to the buffer at once.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
    }

    private String printed() throws Exception {
        return printed.toString("UTF-8");
    }

    @Test
    public void buyBeforeTheProductListAsksForIt() {
        activity.buyCommodityById("p6");
        assertEquals("没有商品列表信息,请先获取商品列表", ShadowToast.getTextOfLatestToast());
        // Reset so the second check can't pass on the first toast.
        ShadowToast.reset();
        activity.buyCommodityById_pro("p6", "s1");
        assertEquals("没有商品列表信息,请先获取商品列表", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void blockedTierGivesItsToastAndNoOrder() throws Exception {
        loginServer("0", null);
        activity.buyCommodityById("p98");
        assertEquals("该档位不能充值，麻烦联系客服！", ShadowToast.getTextOfLatestToast());
        // The blocked tier stops before any order is asked for.
        assertTrue(UnityPlayer.messages.isEmpty());
    }

    @Test
    public void switchOneChecksThePaymentFirst() throws Exception {
        loginServer("1", ADULT);
        activity.buyCommodityById("p6");
        // With switch "1" only get_change_order, as server | product | user | digits, is sent at
        // first; pay_failed arrives later.
        assertTrue(UnityPlayer.messages.get(0).matches("get_change_order 12\\|p6\\|u10001\\|\\d+"));
        assertEquals(1, UnityPlayer.messages.size());
        await("pay_failed");
    }

    @Test
    public void minorLargeAmountShowsTheCheckMessage() throws Exception {
        loginServer("1", MINOR);
        activity.buyCommodityById("p68");
        until("toast", () -> "未成年人单笔充值不能超过50元".equals(ShadowToast.getTextOfLatestToast()));
        // The minor's check stops the buy before Payment.pay.
        assertFalse(printed().contains("Payment.pay"));
    }

    @Test
    public void switchZeroPaysAtOnceWithTheRoleAndTheProductIdInTheOrder() throws Exception {
        loginServer("0", null);
        activity.ykPayGameRoleInfo("100", "3", "x");
        activity.ykEnterGame("r1", "Hero", "5", "7", "Zone7", "1700000000");
        activity.buyCommodityById_pro("p6", "s1");
        // buyCommodityById_pro puts s1 between the user and the trailing digits.
        assertTrue(UnityPlayer.messages.get(0).matches("get_change_order 12\\|p6\\|u10001\\|s1\\|\\d+"));
        // pay_failed comes from the Payment stub's failed answer.
        assertEquals("pay_failed ", UnityPlayer.messages.get(1));
        String pay = printed().substring(printed().indexOf("Payment.pay"));
        // OrderInfo prints in setting order, so this also pins the order of the setter calls:
        // count 10, then amount 6.0, then goodsID p6.
        assertTrue(pay, pay.contains("count=10, amount=6.0, goodsID=p6"));
        assertTrue(pay, pay.contains("price=6.0"));
        // The role comes from ykEnterGame, with balance 100 and vip 3 from ykPayGameRoleInfo.
        assertTrue(pay, pay.contains("serverID=7, serverName=Zone7, gameRoleName=Hero, gameRoleID=r1, "
                + "gameUserLevel=5, vipLevel=3, gameBalance=100"));
    }

    @Test
    public void roleReportsReachTheSdkAndTheServer() throws Exception {
        loginServer("0", null);
        activity.ykCreateRole("r1", "Hero", "5", "7", "Zone7", "1700000000");
        activity.ykEnterGame("r1", "Hero", "5", "7", "Zone7", "1700000000");
        activity.ykLevelUp("6");
        String reports = printed();
        assertTrue(reports, reports.contains("User.setGameRoleInfo create=true GameRoleInfo{serverID=7"));
        assertTrue(reports, reports.contains("User.setGameRoleInfo create=false GameRoleInfo{serverID=7"));
        assertTrue(reports, reports.contains("gameUserLevel=6"));
        activity.ykGameRoleInfo("r1", "Hero", "6", "7", "Zone7", "ext", "1700000000");
        until("role report", () -> !server.roles.isEmpty());
        // serverid is 12 from the login to server, not the 7 passed here.
        assertEquals("userid=u10001&serverid=12&rolename=Hero&level=6&extra=ext", server.roles.get(0));
    }
}
