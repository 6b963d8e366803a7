/*
 * Covers the real-name path that server switch "1" opens for an unchecked account: the dialog,
 * registering an adult or a minor, polling a pending register, and the dialog coming back on bad
 * input or spent polls. It also checks the signing digest in the server login, DialogManager's
 * dismiss and yes button, and MinorUtil's failure answer and delay count. Dialogs are counted by
 * title over the whole test, so each repeat raises the count by one.
 */
package com.ixnevio.gamecenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ixnevio.gamecenter.utl.DialogManager;
import com.ixnevio.gamecenter.utl.MinorUtil;
import com.unity3d.player.UnityPlayer;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MinorTest extends GameSession {

    /**
     * Counts every real-name dialog shown so far, including closed ones, not just the open one.
     */
    private static long realNameDialogs() {
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> "实名认证".equals(String.valueOf(shadowOf(d).getTitle()))).count();
    }

    /** Logs in with switch "1", the account not yet checked, until the real-name dialog shows. */
    private AlertDialog loginToDialog() throws InterruptedException {
        server.fangchenmiSwitch = "1";
        activity.accountLogin("");
        // The dialog shows only after the login's replies arrive, so the test waits for it.
        until("real-name dialog", () -> realNameDialogs() == 1);
        // Relies on the real-name dialog being the latest dialog shown.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void dialogButtonRegistersAnAdultAndLogsIn() throws Exception {
        AlertDialog dialog = loginToDialog();
        // The dialog's view holds the name field first and the ID number field second.
        LinearLayout fields = (LinearLayout) shadowOf(dialog).getView();
        ((EditText) fields.getChildAt(0)).setText("张三");
        ((EditText) fields.getChildAt(1)).setText(ADULT);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("login_success");
        // An adult ID gives flag "1"; a MINOR ID gives "2" in the next test.
        assertEquals("1", activity.fangchenmi_flag);
    }

    @Test
    public void pendingRegisterPollsUntilDoneAndRefreshesFlagAndCrc() throws Exception {
        loginToDialog();
        String crc = activity.crc;
        // With pending set, the server's first replies to the register are pending, so it has to
        // poll before login_success.
        server.pending = 2;
        activity.ykRealNameRegister("张三", MINOR);
        await("login_success");
        assertEquals("2", activity.fangchenmi_flag);
        // The finished register brings a new crc, and the login to server 12 below has to work
        // with it.
        assertNotEquals(crc, activity.crc);
        activity.accountLoginServer("12");
        assertTrue(await("login_server_success").contains("\"sid\":\"12\""));
    }

    @Test
    public void badInputOrSpentPollsShowTheDialogAgain() throws Exception {
        loginToDialog();
        // An empty name fails with a toast and the dialog shows again.
        activity.ykRealNameRegister("", ADULT);
        until("second dialog", () -> realNameDialogs() == 2);
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        // This 14-digit ID fails the format check the same way.
        activity.ykRealNameRegister("张三", "11010119900307");
        until("third dialog", () -> realNameDialogs() == 3);
        assertEquals("身份证号格式不正确", ShadowToast.getTextOfLatestToast());
        // Ten pending replies outlast the retries, so the dialog comes back and no login_success
        // is sent.
        server.pending = 10;
        activity.ykRealNameRegister("张三", ADULT);
        until("fourth dialog", () -> realNameDialogs() == 4);
        // Four matches the last test, where getDelayTime from retryTime 0 gives 2000 ms three
        // times and then 0.
        assertEquals(4, MinorUtil.getInstance().retryTime);
        assertFalse(UnityPlayer.messages.contains("login_success "));
    }

    @Test
    public void isMinorSendsTheCurrentFlag() throws Exception {
        loginToDialog();
        activity.isMinor();
        // The flag is still "0" while no register has happened.
        await("fangchenmi_flag 0");
    }

    @Test
    public void loginServerSendsTheSigningDigest() throws Exception {
        login("0", null);
        activity.accountLoginServer("12");
        // With no signatures in the package info, signinfo is empty.
        assertTrue(await("login_server_success").contains("\"signinfo\":\"\""));
        byte[] certificate = {1, 2, 3};
        PackageInfo info = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName());
        info.signatures = new Signature[]{new Signature(certificate)};
        // Cleared so the second await can't match the first reply.
        UnityPlayer.messages.clear();
        activity.accountLoginServer("12");
        // Signum 1 keeps the digest positive and %032x keeps leading zeros, giving 32 lowercase
        // hex digits.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("md5").digest(certificate)));
        assertTrue(await("login_server_success").contains("\"signinfo\":\"" + md5 + "\""));
    }

    @Test
    public void dialogManagerDismissesFromAnyThreadAndRunsTheButton() throws Exception {
        DialogManager.showProgress(activity, "wait", true, false);
        android.app.Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        Thread thread = new Thread(DialogManager::dismiss);
        thread.start();
        thread.join();
        // Lets the main looper run anything the dismiss from the other thread posted before the
        // check.
        idle(1);
        assertFalse(progress.isShowing());
        List<View> clicked = new ArrayList<>();
        DialogManager.showDialog_yesButton(activity, "t", "m", "ok", clicked::add);
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(1, clicked.size());
        // The button's listener ran once and the dialog closed as well.
        assertFalse(notice.isShowing());
    }

    @Test
    public void minorUtilAnswersFailureForAFailedRequestAndCountsRetries() throws Exception {
        List<String> answers = new ArrayList<>();
        MinorUtil.getInstance().getStatus(activity.domail_url + "/nothing", "3", "1286", "1", "0",
                (success, status, msg, data) -> answers.add(success + "|" + msg));
        until("answer", () -> answers.size() == 1);
        assertEquals("false|网络异常，请稍后再试", answers.get(0));
        // From retryTime 0, three calls give 2000 ms and the fourth gives 0, which ends the
        // polling in the spent-poll test.
        MinorUtil.getInstance().retryTime = 0;
        assertEquals(2000, MinorUtil.getInstance().getDelayTime());
        assertEquals(2000, MinorUtil.getInstance().getDelayTime());
        assertEquals(2000, MinorUtil.getInstance().getDelayTime());
        assertEquals(0, MinorUtil.getInstance().getDelayTime());
    }
}
