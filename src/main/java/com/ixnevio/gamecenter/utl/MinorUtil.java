/*
 * Sends the real-name register, status and pay checks to the platform and parses each JSON reply
 * for callers. All requests go through one helper that posts with HttpConnect on a background
 * thread and calls back from that thread. A single shared instance holds the count of status polls
 * that getDelayTime uses to space and end polling.
 */
package com.ixnevio.gamecenter.utl;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ixnevio.gamecenter.BaseMainActivity;
import com.ixnevio.gamecenter.net.CallBack;
import com.ixnevio.gamecenter.net.HttpConnect;

import static com.ixnevio.gamecenter.net.HttpConnect.encode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The real-name (anti-addiction) checks of the platform at domain_name_url. Each reply is JSON
 * {"success":..,"status":..,"msg":..,"data":{..}}; a request that fails or does not parse answers
 * success false.
 */
public class MinorUtil {

    /**
     * Receives a full reply: success, status, msg and data as JSON text, or "" when data is
     * absent.
     */
    public interface MinorStatusCallBack {
        void minorutilCallback(boolean success, String status, String msg, String data);
    }

    /**
     * The pay check's reply, with msg passed in the status slot.
     */
    public interface MinorUtilCallBack {
        void minorutilCallback(boolean success, String status, String data);
    }

    /**
     * With 2000 ms, getDelayTime returns 2000 for polls one to three and 0 from the fourth on.
     */
    private static final int MAX_RETRY = 3;
    private static final int RETRY_DELAY = 2000;
    /**
     * Shared instance, so retryTime is one count for the whole app.
     */
    private static final MinorUtil instance = new MinorUtil();

    /**
     * Status polls made since the last register; getDelayTime counts it up.
     */
    public int retryTime = 0;

    public static MinorUtil getInstance() {
        return instance;
    }

    /**
     * The domain is used as given; only the query values are URL-encoded.
     */
    public void realNameRegister(String domain, String gid, String pid, String openid, String crc,
                                 String idcard, String name, String flag,
                                 MinorStatusCallBack callBack) {
        request(domain + "/minor/register?gid=" + encode(gid) + "&pid=" + encode(pid)
                + "&openid=" + encode(openid) + "&crc=" + encode(crc) + "&idcard="
                + encode(idcard) + "&name=" + encode(name) + "&flag=" + encode(flag), callBack);
    }

    public void getStatus(String domain, String gid, String pid, String openid, String flag,
                          MinorStatusCallBack callBack) {
        request(domain + "/minor/status?gid=" + encode(gid) + "&pid=" + encode(pid)
                + "&openid=" + encode(openid) + "&flag=" + encode(flag), callBack);
    }

    /**
     * Asks whether the player may pay amount; a refusal's status is the message to show.
     */
    public void getPayInfo(String domain, String gid, String crc, String flag, String amount,
                           final MinorUtilCallBack callBack) {
        // The pay request carries crc but no pid or openid, unlike the other two.
        request(domain + "/minor/pay?gid=" + encode(gid) + "&crc=" + encode(crc) + "&flag="
                + encode(flag) + "&amount=" + encode(amount), new MinorStatusCallBack() {
            @Override
            public void minorutilCallback(boolean success, String status, String msg, String data) {
                // msg is passed in the status parameter and the reply's own status is dropped.
                callBack.minorutilCallback(success, msg, data);
            }
        });
    }

    /**
     * Counts a poll and returns the delay before it in ms, or 0 once the retries are spent.
     */
    public int getDelayTime() {
        // Incremented before the check, so the first call already counts as retry 1.
        retryTime++;
        // retryTime 3 gives 2000, and retryTime 4 gives 0.
        return retryTime <= MAX_RETRY ? RETRY_DELAY : 0;
    }

    /**
     * Asks for name and ID card; the button submits them through ykRealNameRegister.
     */
    public void showMinorDialog(final BaseMainActivity activity) {
        final EditText name = new EditText(activity);
        name.setHint("姓名");
        final EditText idcard = new EditText(activity);
        idcard.setHint("身份证号");
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(name);
        layout.addView(idcard);
        // Not cancelable, so the dialog closes only through its button.
        new AlertDialog.Builder(activity).setTitle("实名认证").setView(layout).setCancelable(false)
                .setPositiveButton("认证", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Surrounding spaces are trimmed from both values before they are
                        // submitted.
                        activity.ykRealNameRegister(name.getText().toString().trim(),
                                idcard.getText().toString().trim());
                    }
                }).show();
    }

    /**
     * HttpConnect reports "" on any network error, which fails to parse and ends in the catch with
     * success false.
     */
    private void request(String url, final MinorStatusCallBack callBack) {
        new HttpConnect().post(url, new CallBack() {
            @Override
            public void callBack(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    JSONObject data = json.optJSONObject("data");
                    // Missing keys become false or "" through the opt getters, so a reply without
                    // "success" counts as failed.
                    callBack.minorutilCallback(json.optBoolean("success"), json.optString("status"),
                            json.optString("msg"), data == null ? "" : data.toString());
                } catch (JSONException e) {
                    callBack.minorutilCallback(false, "", "网络异常，请稍后再试", "");
                }
            }
        });
    }
}
