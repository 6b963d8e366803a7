/*
 * The base of the game activity: the shared login, role and product fields that BaseMainActivity
 * fills and reads, the calls the game makes that each channel's activity answers, and the helpers
 * that reach the game, the platform settings in the manifest and the login server.
 */
package com.ixnevio.gamecenter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.ixnevio.gamecenter.net.CallBack;
import com.ixnevio.gamecenter.net.HttpConnect;
import com.ixnevio.gamecenter.utl.DialogManager;
import com.unity3d.player.UnityPlayer;

import static com.ixnevio.gamecenter.net.HttpConnect.encode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Basic extends Activity {

    /**
     * The game object in the Unity scene that receives every event.
     */
    protected static final String UNITY_GAME_OBJECT = "GameCenter";

    protected Context ctx;
    protected String mPlatformUserId, mServerListUrl, mUserinfoUrl, fangchenmi_flag,
            fangchenmi_switch, crc, openid, domain_name_url, gid;
    protected String mCurrentServerId, mCurrentServerUrl, mCurrPlatfrom, gameId, domail_url;
    protected String gameVip, gameMoney, gameRoleId, gameRoleName, gameGoleLevel, gameZoneId,
            gameZoneName, gameExtra, gameExtraPay;
    /**
     * Products of the login server's reply, product_list and product_list_pro.
     */
    protected JSONArray mProductList, mProductList_pro;

    protected abstract void checkLoginStatus();

    protected abstract void accountLogin(String FBID);

    protected abstract void quickLogin(String FBID);

    protected abstract void loginChange();

    protected abstract void showSocial();

    protected abstract void buyCommodityById(String productId);

    public abstract void showToast(String str);

    public void sendMessageToUnityPlayer(String event, String data) {
        UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT, event, data);
    }

    /**
     * Reads the platform settings DOMAIN_URL, GAME_ID and PLATFORM_ID from the manifest
     * meta-data; numeric values arrive as Integer, so each is read through String.valueOf.
     */
    protected void initIxnevio() {
        ctx = this;
        try {
            Bundle metaData = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            domail_url = String.valueOf(metaData.get("DOMAIN_URL"));
            gameId = String.valueOf(metaData.get("GAME_ID"));
            mCurrPlatfrom = String.valueOf(metaData.get("PLATFORM_ID"));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the login-server url; a JSON reply fills the product lists and is handed to the game
     * as login_server_success.
     */
    protected void LoginServer(String url) {
        new HttpConnect().post(url, new CallBack() {
            @Override
            public void callBack(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    mProductList = json.optJSONArray("product_list");
                    mProductList_pro = json.optJSONArray("product_list_pro");
                    sendMessageToUnityPlayer("login_server_success", result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendMessageToUnityPlayer("login_server_failed", "");
                }
            }
        });
    }

    /**
     * The first object of array whose key equals value, or null.
     */
    protected JSONObject getJSONObjectByJSONArray(String key, String value, JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            if (object != null && value.equals(object.optString(key, null))) {
                return object;
            }
        }
        return null;
    }

    /**
     * Posts the role to the userinfourl of the login reply.
     */
    protected void sendRoleinfo(String userId, String serverId, String roleName, String level,
                                String extra) {
        String url = mUserinfoUrl + "?userid=" + encode(userId) + "&serverid=" + encode(serverId)
                + "&rolename=" + encode(roleName) + "&level=" + encode(level)
                + "&extra=" + encode(extra);
        new HttpConnect().post(url, new CallBack() {
            @Override
            public void callBack(String result) {
                System.out.println("sendRoleinfo:" + result);
            }
        });
    }

    protected void stepInfo(String step) {
        sendMessageToUnityPlayer("step_info", step);
    }

    protected void showProgress(String msg) {
        DialogManager.showProgress(this, msg, true, false);
    }

    protected void dismissProgress() {
        DialogManager.dismiss();
    }
}
