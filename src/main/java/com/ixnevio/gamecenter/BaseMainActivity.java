/*
 * Runs the game's Android activity and connects the game layer to the QuickSDK channel SDK, a
 * login server, an anti-addiction (minor) check, payments, voice recording and a few device
 * utilities. onCreate stores the instance in a static field, forwards every lifecycle call to Sdk,
 * registers the QuickSDK notifiers and starts SDK init; results from the SDK and from HTTP go back
 * to the game only as string events through sendMessageToUnityPlayer. Login runs User.login, then
 * loginThree posts the SDK uid and token to a URL taken from manifest meta-data and fills shared
 * fields (platform user id, server list URL, crc, fangchenmi_flag, openid). Later login-server,
 * payment and minor-check calls read those fields. Purchases and role reports also read the role
 * fields, which must first be set by ykEnterGame, ykCreateRole, ykGameRoleInfo and
 * ykPayGameRoleInfo.
 */
package com.ixnevio.gamecenter;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;
import com.tencent.bugly.crashreport.CrashReport;
import com.ixnevio.audiomp3.AudioRecorderMain;
import com.ixnevio.audiomp3.HttpVedioUtil;
import com.ixnevio.gamecenter.net.CallBack;
import com.ixnevio.gamecenter.net.HttpConnect;
import com.ixnevio.gamecenter.utl.DialogManager;
import com.ixnevio.gamecenter.utl.FileOperationUtil;
import com.ixnevio.gamecenter.utl.MinorUtil;
import com.ixnevio.gamecenter.utl.SignUtil;
import com.ixnevio.gamecenter.utl.SinglePermissionRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds on Basic, which supplies the fields used here without declaration (mPlatformUserId,
 * mProductList, gameVip, fangchenmi_flag and others) and helpers such as sendMessageToUnityPlayer,
 * LoginServer and getJSONObjectByJSONArray.
 */
public class BaseMainActivity extends Basic {

    /**
     * Application id handed to CrashReport.initCrashReport in init().
     */
    private static final String BUGLY_APP_ID = "YOUR_BUGLY_APP_ID";
    protected static final String TAG = "BaseMainActivity";

    /**
     * Static handle set at the start of onCreate. The notifiers, handlers and runnables use it to
     * finish the activity or show toasts. onDestroy does not clear it, so it keeps pointing at the
     * most recently created instance.
     */
    public static BaseMainActivity baseMainActivity;

    /**
     * Upper bound for the random share image in mShare: nextInt(2) + 1 yields 1 or 2, so momo1.jpg
     * or momo2.jpg is chosen.
     */
    private int momoCount = 2;
    protected boolean isloginout = false;
    private boolean loginTwice = false;
    /**
     * Handler on the main looper that reacts only to message code 0xff: it clears loginTwice and
     * logs that login may be called again.
     */
    Handler timeH = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            if (msg.what == 0xff) {
                System.out.println("可以继续调用登录接口");
                loginTwice = false;
            }
        }
    };
    /**
     * Amount string of the last product picked by buyCommodityById or buyCommodityById_pro.
     */
    private String proAmount;
    /**
     * Role creation time taken from the extra argument of ykEnterGame and ykCreateRole, then sent
     * as setRoleCreateTime in role reports and in sdkPay.
     */
    private String roleCtime;
    /**
     * Set only by ykGameRoleInfo from its roleCtime argument; that argument shadows the roleCtime
     * field, so the field itself is not changed there.
     */
    private String roletime = "0";

    /**
     * Account delivered by a successful account switch. The next accountLogin passes it to
     * loginThree instead of opening the SDK login UI, and loginThree's parsed response resets it
     * to null.
     */
    UserInfo switchUserInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before init() registers the notifiers, because their bodies reference
        // baseMainActivity.
        baseMainActivity = this;

        // Hands the activity to the SDK singleton before any notifier is registered or init is
        // requested.
        Sdk.getInstance().onCreate(baseMainActivity);
        init();
        initIxnevio();
    }

    private void init() {
        // 初始化Bugly
        System.out.println("initCrashReport()");
        // The last argument switches off Bugly's debug mode.
        CrashReport.initCrashReport(this, BUGLY_APP_ID, false);

        // 初始化回调
        initQkNotifiers();

        // 执行初始化
        Sdk.getInstance().init(this, "YOUR_QUICKSDK_PRODUCT_CODE",
                "YOUR_QUICKSDK_PRODUCT_KEY");

        // Reports step "-1" through stepInfo once SDK init has been requested.
        BaseMainActivity.this.stepInfo("-1");
    }

    // 初始化Notifier
    private void initQkNotifiers() {
        // Registers all six notifiers on the QuickSDK singleton in one chain. init() runs this
        // before Sdk.init, so the notifiers are already in place when init reports back.
        QuickSDK.getInstance().setInitNotifier(new InitNotifier() {

            /**
             * 初始化成功
             */
            @Override
            public void onSuccess() {
                // Init success and failure are only logged; the game layer gets no event for
                // either.
                System.out.println("初始化成功:");
            }

            /**
             * 初始化失败
             *
             * @param errMsg 失败信息
             */
            @Override
            public void onFailed(String errMsg, String msg) {
                System.out.println("初始化失败:" + errMsg);
            }
        }).setLoginNotifier(new LoginNotifier() {

            /**
             * 登陆成功
             *
             * @param userInfo 用户信息
             */
            @Override
            public void onSuccess(UserInfo userInfo) {
                // A null user is treated the same as a failed login.
                if (userInfo != null) {
                    System.out.println("getUID-->" + userInfo.getUID());
                    System.out.println("getUserName-->"
                            + userInfo.getUserName());
                    // 登陆成功后后续操作，获取联运参数
                    loginThree(userInfo);

                } else {
                    sendMessageToUnityPlayer("login_failed", "");
                }
            }

            /**
             * 取消登陆
             */
            @Override
            public void onCancel() {
                // Cancel and failure both send login_failed, so the game cannot tell them apart.
                System.out.println("登陆取消");
                sendMessageToUnityPlayer("login_failed", "");
            }

            /**
             * 登陆失败
             */
            @Override
            public void onFailed(String errMsg, String msg) {
                System.out.println("登陆失败:" + errMsg);
                sendMessageToUnityPlayer("login_failed", "");
            }
        }).setLogoutNotifier(new LogoutNotifier() {

            /**
             * 注销成功
             */
            @Override
            public void onSuccess() {
                // Logout success sends auth_logout so the game can return to its login screen. A
                // failed logout is only logged.
                System.out.println("注销成功");
                // 执行注销后操作，如返回登录界面
                sendMessageToUnityPlayer("auth_logout", "");
            }

            /**
             * 注销失败
             */
            @Override
            public void onFailed(String errMsg, String msg) {
                System.out.println("注销失败");
            }
        }).setSwitchAccountNotifier(new SwitchAccountNotifier() {

            /**
             * 切换账号成功
             */
            @Override
            public void onSuccess(UserInfo userInfo) {
                // On a successful switch the new user is stored rather than logged in. auth_logout
                // sends the game back to login, and its next accountLogin call then reuses
                // switchUserInfo without opening the SDK login again. A null user is ignored
                // without any event.
                if (userInfo != null) {
                    String str = "切换账号成功\n\r" + "UserID:  " + userInfo.getUID()
                            + "\n\r" + "UserName:  " + userInfo.getUserName();
                    System.out.println(str);
                    switchUserInfo = userInfo;
                    sendMessageToUnityPlayer("auth_logout", "");
                }
            }

            /**
             * 切换账号失败
             */
            @Override
            public void onFailed(String errMsg, String msg) {
                System.out.println("切换账号失败:" + errMsg);
            }

            /**
             * 取消切换账号
             */
            @Override
            public void onCancel() {
                System.out.println("取消切换账号");
            }
        }).setPayNotifier(new PayNotifier() {

            // Success is reported to the game as pay_success with an empty payload; sdkOrderId and
            // cpOrderId are only logged.
            @Override
            public void onSuccess(String sdkOrderId, String cpOrderId,
                                  String extrasParams) {
                System.out.println("支付成功，sdkOrderID:" + sdkOrderId + ",cpOrderID:"
                        + cpOrderId);
                sendMessageToUnityPlayer("pay_success", "");

            }

            @Override
            public void onCancel(String cpOrderId) {
                System.out.println("支付取消，cpOrderID:" + cpOrderId);
                // Cancel and failure both send pay_failed.
                sendMessageToUnityPlayer("pay_failed", "");
            }

            @Override
            public void onFailed(String cpOrderId, String errMsg,
                                 String extrasParams) {
                System.out.println("支付失败:pay failed,cpOrderID:" + cpOrderId
                        + ",message:" + errMsg);
                sendMessageToUnityPlayer("pay_failed", "");
            }
        }).setExitNotifier(new ExitNotifier() {
            @Override
            public void onSuccess() {
                // Reached after Sdk.exit shows the SDK's own exit dialog and the player confirms;
                // it closes the activity.
                baseMainActivity.finish();
            }

            @Override
            public void onFailed(String errMsg, String msg) {
                System.out.println("退出失败：" + errMsg);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        Sdk.getInstance().onStart(baseMainActivity);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result goes to the SDK first and then to the permission helper. The helper is null
        // until the first ykStartVedio call, hence the check.
        Sdk.getInstance().onActivityResult(baseMainActivity, requestCode,
                resultCode, data);
        if (singlePermissionRequest != null) {
            singlePermissionRequest.onActivityResult(requestCode, resultCode,
                    data);
        }


    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Sdk.getInstance().onRestart(baseMainActivity);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Sdk.getInstance().onPause(baseMainActivity);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Sdk.getInstance().onStop(baseMainActivity);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Sdk.getInstance().onDestroy(baseMainActivity);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Sdk.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // show_game is sent on every resume, including the first one after onCreate, before the
        // SDK's onResume.
        sendMessageToUnityPlayer("show_game", "");
        Sdk.getInstance().onResume(baseMainActivity);
    }

    /**
     * openid from the loginThree response, sent as open_id by accountLoginServer.
     */
    private String channelUID;

    @Override
    protected void checkLoginStatus() {
        // Always reports auth_status "false", so the game never skips the login step from here.
        sendMessageToUnityPlayer("auth_status", "false");
    }

    @Override
    protected void accountLogin(String FBID) {
        System.out.println("accountLogin-->");
        // A pending switched account skips the SDK login UI and goes straight to the login-server
        // exchange.
        if (switchUserInfo == null)
            User.getInstance().login(BaseMainActivity.this);
        else
            loginThree(switchUserInfo);
    }

    /**
     * Reads the LOGIN_THREE meta-data, appends the SDK uid, the URL-encoded token and newfcm=1,
     * and posts the URL. For base B, uid 42 and token "a b" the URL is
     * B?uid=42&token=a+b&newfcm=1. The JSON reply fills the shared login fields and chooses
     * between login_success and the minor dialog.
     */
    public void loginThree(final UserInfo userInfo) {
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = baseMainActivity.getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The manifest must define LOGIN_THREE. The uid is appended as is, while the token goes
        // through the single-argument URLEncoder.encode, which uses the platform default charset.
        String loginThreeUrl = applicationInfo.metaData
                .getString("LOGIN_THREE")
                + "?uid="
                + userInfo.getUID()
                + "&token="
                + URLEncoder.encode(userInfo.getToken()) + "&newfcm=1";
        System.out.println("LoginThreeUrl-->" + applicationInfo.metaData
                .getString("LOGIN_THREE"));
        // The progress dialog is shown before the post; the callback dismisses it first, whatever
        // the outcome.
        DialogManager.showProgress(this, "加载用户信息...", true, false);
        new HttpConnect().post(loginThreeUrl, new CallBack() {

            @Override
            public void callBack(String result) {
                DialogManager.dismiss();
                try {
                    // Keys are read in order, so a missing key throws JSONException after the
                    // earlier fields already hold new values. The catch below then reports
                    // login_failed.
                    JSONObject json = new JSONObject(result);
                    System.out.println(result);
                    channelUID = json.getString("openid");
                    mPlatformUserId = json.getString("userid");
                    mServerListUrl = json.getString("serverlisturl");
                    mUserinfoUrl = json.getString("userinfourl");
                    fangchenmi_flag = json.getString("fangchenmi_flag");
                    fangchenmi_switch = json.getString("fangchenmi_switch");
                    crc = json.getString("crc");
                    openid = json.getString("openid");
                    domain_name_url = json.getString("domain_name_url");
                    gid = json.getString("gid");
                    // A userid or serverlisturl that is blank after trimming sends login_failed.
                    if ("".equals(mPlatformUserId.trim())
                            || "".equals(mServerListUrl.trim())) {
                        sendMessageToUnityPlayer("login_failed", "");
                        return;
                    }
                    // 是否显示防沉迷
                    if (Integer.parseInt(fangchenmi_flag) <= 0
                            && "1".equals(fangchenmi_switch)) {
                        minorHandler.sendEmptyMessage(0);
                    } else if (Integer.parseInt(fangchenmi_flag) <= 0
                            && "1".equals(fangchenmi_switch)) {
                        minorHandler.sendEmptyMessage(0);
                    } else {
                        sendMessageToUnityPlayer("login_success", "");
                    }
                    // Clears the pending switched account so the next accountLogin opens the SDK
                    // login again.
                    switchUserInfo = null;

                } catch (Exception e) {
                    e.printStackTrace();
                    sendMessageToUnityPlayer("login_failed", "");
                }
            }
        });

    }

    /**
     * Builds the login path from platform, game and server ids and appends the query. Example:
     * mCurrPlatfrom "7", gameId "3" and serverId "12" give
     * /index.php/p7/login/pid/7/gid/3/sid/12/o_system/android. The query values are not
     * URL-encoded and come from loginThree, so that call must have succeeded first.
     */
    protected void accountLoginServer(String serverId) {
        mCurrentServerId = serverId;
        mCurrentServerUrl = "/index.php/p" + mCurrPlatfrom + "/login/pid/"
                + mCurrPlatfrom + "/gid/" + gameId + "/sid/"
                + mCurrentServerId + "/o_system/android";
        String LoginUrl = domail_url + mCurrentServerUrl + "?platformuserid="
                + mPlatformUserId + "&signinfo="
                + SignUtil.getSignInfo(baseMainActivity, "md5")
                + "&packagename=" + baseMainActivity.getPackageName()
                + "&open_id=" + channelUID + "&crc=" + crc
                + "&fangchenmi_flag=" + fangchenmi_flag;

        System.out.println(LoginUrl);

        LoginServer(LoginUrl);

    }

    @Override
    protected void quickLogin(String FBID) {
        // Same path as accountLogin; the FBID argument is passed on, and accountLogin does not
        // read it.
        this.accountLogin(FBID);
    }

    @Override
    protected void loginChange() {
        System.out.println("loginChange");
        // A successful logout comes back through the LogoutNotifier, which sends auth_logout.
        User.getInstance().logout(BaseMainActivity.this);

    }

    @Override
    protected void showSocial() {

    }

    /**
     * Millisecond timestamp captured when recording starts. It names the .raw and .mp3 files, is
     * passed to stopRecording and rebuilds the upload path, so it must not change between start
     * and stop.
     */
    private long time;

    /**
     * Looks up the product, checks whether its tier may be bought, announces the order id to the
     * game and then pays, either directly or after a minor payment-limit check. Every exception
     * after the list check is caught at the bottom, logged and sent to the game as pay_failed.
     */
    @Override
    protected void buyCommodityById(String productId) {
        if (mProductList == null) {
            Toast.makeText(baseMainActivity, "没有商品列表信息,请先获取商品列表",
                    Toast.LENGTH_LONG).show();
            return;
        }
        try {
            JSONObject productInfo = getJSONObjectByJSONArray("id", productId,
                    mProductList);
            final String name = productInfo.getString("name");
            final String amount = productInfo.getString("amount");
            proAmount = amount;
            final String rate = productInfo.getString("rate");

            try {
                // A missing recharge key makes getString throw; the inner catch logs it and the
                // purchase continues. A present value other than "0" blocks the purchase with a
                // toast.
                String recharge_status = productInfo.getString("recharge");
                if (!"0".equals(recharge_status)) {
                    Toast.makeText(baseMainActivity, "该档位不能充值，麻烦联系客服！",
                            Toast.LENGTH_LONG).show();
                    return;
                }
            } catch (Exception e) {
                System.out.println("not found " + productId + " recharge");
            }

            // Order id format is server|product|user|millis; for example server 12, product p6,
            // user u9 and time 1000 give "12|p6|u9|1000".
            String orderId = mCurrentServerId + "|" + productId + "|"
                    + mPlatformUserId + "|" + System.currentTimeMillis();

            // The game receives the order id before payment starts; sdkPay uses the same string as
            // cpOrderID and as the extras parameter.
            sendMessageToUnityPlayer("get_change_order", orderId);
            System.out.println("sdkrate =" + rate);
            System.out.println("sdkname =" + name);
            System.out.println("rate =" + rate);
            System.out.println("amount =" + amount);
            System.out.println("name =" + name);
            System.out.println("order =" + orderId);
            System.out.println("order.length=" + orderId.length());
            System.out.println("setServerID =" + mCurrentServerId);
            System.out.println("setServerName =" + gameZoneName);
            System.out.println("setGameRoleID =" + gameRoleId);
            System.out.println("setGameRoleName =" + gameRoleName);
            System.out.println("setGameUserLevel=" + gameGoleLevel);

            // With switch "1", MinorUtil.getPayInfo checks the amount first: success proceeds to
            // sdkPay, failure shows the returned status as a toast. Switch "0" pays directly, and
            // any other value starts no payment. Without a prior loginThree the switch is null,
            // and the resulting exception is caught below and sent as pay_failed.
            if (fangchenmi_switch.equals("1")) {
                DialogManager.showProgress(baseMainActivity, "请求中..", true, false);

                MinorUtil.getInstance().getPayInfo(domain_name_url, gid,
                        crc, fangchenmi_flag, amount,
                        new MinorUtil.MinorUtilCallBack() {
                            @Override
                            public void minorutilCallback(boolean success,
                                                          String status, String data) {
                                Log.d(TAG, "getCardPayinfo:  success=" + success
                                        + " data:" + data);
                                Log.d(TAG, "getCardPayinfo:  success=" + success
                                        + " msg:" + status);
                                // The progress dialog is dismissed before either the payment UI or
                                // the toast appears.
                                DialogManager.dismiss();
                                if (success) {
                                    sdkPay(orderId, rate, amount, productId,
                                            name);
                                } else {
                                    showToast(status);
                                }
                            }
                        });

            } else if (fangchenmi_switch.equals("0")) {
                sdkPay(orderId, rate, amount, productId, name);
            }

        } catch (Exception e) {
            System.out.println("buy e:" + e.toString());
            sendMessageToUnityPlayer("pay_failed", "");
        }

    }

    /**
     * Builds the role and order objects and opens the SDK payment UI; results come back through
     * the PayNotifier. rate becomes the count, and amount becomes both amount and price. Example:
     * rate "10" and amount "6" give count 10, amount 6.0 and price 6.0. The server id here is
     * gameZoneId from the role calls, not the mCurrentServerId used in the order id.
     */
    private void sdkPay(String cpOrderID, String rate, String amount,

                        String productId, String name) {
        GameRoleInfo roleInfo = new GameRoleInfo(); // 游戏当前角色信息

        roleInfo.setServerID(gameZoneId);
        roleInfo.setServerName(gameZoneName);
        roleInfo.setGameRoleName(gameRoleName);
        roleInfo.setGameRoleID(gameRoleId);
        roleInfo.setGameUserLevel(gameGoleLevel);
        roleInfo.setVipLevel(gameVip);
        roleInfo.setGameBalance(gameMoney);
        roleInfo.setPartyName("无帮派");
        roleInfo.setRoleCreateTime(roleCtime);

        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setCpOrderID(cpOrderID);// 订单号
        orderInfo.setGoodsName("元宝"); // 游戏币
        orderInfo.setCount(Integer.valueOf(rate));// 游戏币与人民币比例
        orderInfo.setAmount(Double.valueOf(amount));
        orderInfo.setGoodsID(productId);
        orderInfo.setExtrasParams(cpOrderID);
        orderInfo.setPrice(Double.valueOf(amount));

        orderInfo.setGoodsDesc(name);

        Payment.getInstance().pay(BaseMainActivity.this, orderInfo, roleInfo);
    }

    /**
     * Same flow as buyCommodityById, but it reads mProductList_pro and inserts strId into the
     * order id. Example: server 12, product p6, user u9, strId s1 and time 1000 give
     * "12|p6|u9|s1|1000".
     */
    protected void buyCommodityById_pro(String productId, String strId) {
        if (mProductList_pro == null) {
            Toast.makeText(baseMainActivity, "没有商品列表信息,请先获取商品列表",
                    Toast.LENGTH_LONG).show();
            return;
        }
        try {
            JSONObject productInfo = getJSONObjectByJSONArray("id", productId,
                    mProductList_pro);
            final String name = productInfo.getString("name");
            final String amount = productInfo.getString("amount");
            proAmount = amount;
            final String rate = productInfo.getString("rate");

            try {
                String recharge_status = productInfo.getString("recharge");
                if (!"0".equals(recharge_status)) {
                    Toast.makeText(baseMainActivity, "该档位不能充值，麻烦联系客服！",
                            Toast.LENGTH_LONG).show();
                    return;
                }
            } catch (Exception e) {
                System.out.println("not found " + productId + " recharge");
            }

            String orderId = mCurrentServerId + "|" + productId + "|"
                    + mPlatformUserId + "|" + strId + "|"
                    + System.currentTimeMillis();

            sendMessageToUnityPlayer("get_change_order", orderId);

            System.out.println("rate =" + rate);
            System.out.println("amount =" + amount);
            System.out.println("name =" + name);
            System.out.println("order =" + orderId);
            System.out.println("order.length=" + orderId.length());
            System.out.println("setServerID =" + mCurrentServerId);
            System.out.println("setServerName =" + gameZoneName);
            System.out.println("setGameRoleID =" + gameRoleId);
            System.out.println("setGameRoleName =" + gameRoleName);
            System.out.println("setGameUserLevel=" + gameGoleLevel);

            if (fangchenmi_switch.equals("1")) {
                DialogManager.showProgress(baseMainActivity, "请求中..", true, false);

                MinorUtil.getInstance().getPayInfo(domain_name_url, gid,
                        crc, fangchenmi_flag, amount,
                        new MinorUtil.MinorUtilCallBack() {
                            @Override
                            public void minorutilCallback(boolean success,
                                                          String status, String data) {
                                Log.d(TAG, "getCardPayinfo:  success=" + success
                                        + " data:" + data);
                                Log.d(TAG, "getCardPayinfo:  success=" + success
                                        + " msg:" + status);
                                DialogManager.dismiss();
                                if (success) {
                                    sdkPay(orderId, rate, amount, productId,
                                            name);
                                } else {
                                    showToast(status);
                                }
                            }
                        });
            } else if (fangchenmi_switch.equals("0")) {
                sdkPay(orderId, rate, amount, productId, name);
            }

        } catch (Exception e) {
            System.out.println("buy e:" + e.toString());
            sendMessageToUnityPlayer("pay_failed", "");
        }

    }

    /**
     * Closes the activity directly, without going through Sdk.exit.
     */
    protected void exitPlatform() {

        System.out.println("exitPlatform");
        baseMainActivity.finish();

    }

    /**
     * If the SDK has its own exit dialog, Sdk.exit shows it and the ExitNotifier closes the
     * activity. Otherwise the game receives show_exit and has to present its own exit prompt.
     */
    public void showExitGame() {
        System.out.println("showExitGame");
        //根据 SDK 是否有退出界面的判断调用退出接口
        if (QuickSDK.getInstance().isShowExitDialog()) {
            System.out.println("SDK 有退出界面...");
            Sdk.getInstance().exit(BaseMainActivity.this);
        } else {
            System.out.println("SDK 无退出界面...");
            sendMessageToUnityPlayer("show_exit", "");
        }

    }

    /**
     * Stores the role fields for later payments and level-ups, then reports the role to QuickSDK
     * as an enter-game event.
     */
    protected void ykEnterGame(String roleId, String roleName, String roleLevel,
                               String zoneId, String zoneName, String extra) {
        Log.d(TAG, "enterGame:" + "roleId:" + roleId + "：" + "roleName：" + roleName
                + "：" + "roleLevel：" + roleLevel + "：" + "zoneId：" + zoneId
                + "：" + "zoneName：" + zoneName + "：" + "extra：" + extra);
        try {
            // Only checks that gameVip parses as an integer and logs if it does not; gameVip
            // itself is not changed.
            Integer.parseInt(gameVip);
        } catch (Exception e) {
            System.out.println("gameVip 不是纯数字");
        }
        gameRoleId = roleId;
        gameRoleName = roleName;
        gameGoleLevel = roleLevel;
        gameZoneId = zoneId;
        gameZoneName = zoneName;
        roleCtime = extra;

        GameRoleInfo roleInfo = new GameRoleInfo(); // 游戏当前角色信息
        roleInfo.setServerID(gameZoneId);
        roleInfo.setServerName(gameZoneName);
        roleInfo.setGameRoleName(gameRoleName);
        roleInfo.setGameRoleID(gameRoleId);
        roleInfo.setGameBalance(gameMoney);// 角色当前游戏币余额，必须为字符串类型
        roleInfo.setVipLevel(gameVip);// 当前玩家vip等级，必须为字符串类型
        roleInfo.setGameUserLevel(gameGoleLevel);// 当前角色等级，必须为字符串类型
        roleInfo.setPartyName("无帮派");// 当前玩家帮派，必须为字符串类型
        roleInfo.setRoleCreateTime(roleCtime);// 角色创建时间，必须为字符串类型
        roleInfo.setPartyId("0");// 帮派id，必须为字符串类型
        roleInfo.setGameRoleGender("男");// 性别，必须为字符串类型
        roleInfo.setGameRolePower("0");// 当前战力，必须为字符串类型
        roleInfo.setPartyRoleId("无");// 当前角色帮派id，必须为字符串类型
        roleInfo.setPartyRoleName("无");// 当前角色帮派名称，必须为字符串类型
        roleInfo.setProfessionId("38");// 当前角色职业id，必须为字符串类型
        roleInfo.setProfession("无");// 必须为字符串类型

        roleInfo.setFriendlist("无");// 当前角色好友关系，必须为字符串类型
        // These two setters replace the VIP level and balance set above, so QuickSDK receives "1"
        // for both.
        roleInfo.setVipLevel("1");// 当前玩家vip等级，必须为字符串类型
        roleInfo.setGameBalance("1");// 当前玩家游戏币余额，必须为字符串类型

        System.out.println("ykEnterGame：" + roleInfo.toString());
        // false marks an enter or update report; ykCreateRole passes true instead.
        User.getInstance().setGameRoleInfo(this, roleInfo, false);
    }

    /**
     * Changes only the level; every other reported value comes from the last ykEnterGame,
     * ykCreateRole or ykGameRoleInfo call.
     */
    protected void ykLevelUp(String roleLevel) {
        Log.d(TAG, "levelup:" + roleLevel);
        try {
            Integer.parseInt(gameVip);
        } catch (Exception e) {
            System.out.println("gameVip 不是纯数字");
        }
        this.gameGoleLevel = roleLevel;
        GameRoleInfo roleInfo = new GameRoleInfo(); // 游戏当前角色信息
        roleInfo.setServerID(gameZoneId);
        roleInfo.setServerName(gameZoneName);
        roleInfo.setGameRoleName(gameRoleName);
        roleInfo.setGameRoleID(gameRoleId);
        roleInfo.setGameBalance(gameMoney);// 角色当前游戏币余额，必须为字符串类型
        roleInfo.setVipLevel(gameVip);// 当前玩家vip等级，必须为字符串类型
        roleInfo.setGameUserLevel(gameGoleLevel);// 当前角色等级，必须为字符串类型
        roleInfo.setPartyName("无帮派");// 当前玩家帮派，必须为字符串类型
        roleInfo.setRoleCreateTime(roleCtime);// 角色创建时间，必须为字符串类型
        roleInfo.setPartyId("0");// 帮派id，必须为字符串类型
        roleInfo.setGameRoleGender("男");// 性别，必须为字符串类型
        roleInfo.setGameRolePower("0");// 当前战力，必须为字符串类型
        roleInfo.setPartyRoleId("无");// 当前角色帮派id，必须为字符串类型
        roleInfo.setPartyRoleName("无");// 当前角色帮派名称，必须为字符串类型
        roleInfo.setProfessionId("38");// 当前角色职业id，必须为字符串类型
        roleInfo.setProfession("无");// 必须为字符串类型

        roleInfo.setFriendlist("无");// 当前角色好友关系，必须为字符串类型
        roleInfo.setVipLevel("1");// 当前玩家vip等级，必须为字符串类型
        roleInfo.setGameBalance("1");// 当前玩家游戏币余额，必须为字符串类型

        System.out.println("levelup：" + roleLevel);
        User.getInstance().setGameRoleInfo(this, roleInfo, false);
    }

    /**
     * Same report as ykEnterGame, sent with the create-role flag set to true.
     */
    protected void ykCreateRole(String roleId, String roleName,
                                String roleLevel, String zoneId, String zoneName, String extra) {
        Log.d(TAG, "createRole:" + "roleId:" + roleId + "：" + "roleName：" + roleName
                + "：" + "roleLevel：" + roleLevel + "：" + "zoneId：" + zoneId
                + "：" + "zoneName：" + zoneName + "：" + "extra：" + extra);
        try {
            Integer.parseInt(gameVip);
        } catch (Exception e) {
            System.out.println("gameVip 不是纯数字");
        }
        gameRoleId = roleId;
        gameRoleName = roleName;
        gameGoleLevel = roleLevel;
        gameZoneId = zoneId;
        gameZoneName = zoneName;
        roleCtime = extra;
        GameRoleInfo roleInfo = new GameRoleInfo(); // 游戏当前角色信息
        roleInfo.setServerID(gameZoneId);
        roleInfo.setServerName(gameZoneName);
        roleInfo.setGameRoleName(gameRoleName);
        roleInfo.setGameRoleID(gameRoleId);
        roleInfo.setGameBalance(gameMoney);// 角色当前游戏币余额，必须为字符串类型
        roleInfo.setVipLevel(gameVip);// 当前玩家vip等级，必须为字符串类型
        roleInfo.setGameUserLevel(gameGoleLevel);// 当前角色等级，必须为字符串类型
        roleInfo.setPartyName("无帮派");// 当前玩家帮派，必须为字符串类型
        roleInfo.setRoleCreateTime(roleCtime);// 角色创建时间，必须为字符串类型
        roleInfo.setPartyId("0");// 帮派id，必须为字符串类型
        roleInfo.setGameRoleGender("男");// 性别，必须为字符串类型
        roleInfo.setGameRolePower("0");// 当前战力，必须为字符串类型
        roleInfo.setPartyRoleId("无");// 当前角色帮派id，必须为字符串类型
        roleInfo.setPartyRoleName("无");// 当前角色帮派名称，必须为字符串类型
        roleInfo.setProfessionId("38");// 当前角色职业id，必须为字符串类型
        roleInfo.setProfession("无");// 必须为字符串类型

        roleInfo.setFriendlist("无");// 当前角色好友关系，必须为字符串类型
        roleInfo.setVipLevel("1");// 当前玩家vip等级，必须为字符串类型
        roleInfo.setGameBalance("1");// 当前玩家游戏币余额，必须为字符串类型

        System.out.println("createrole：" + roleInfo.toString());
        System.out.println("createrole：" + roleInfo.getGameRoleLevel());
        User.getInstance().setGameRoleInfo(this, roleInfo, true);
    }

    /**
     * Picks momo1.jpg or momo2.jpg at random and copies it from the assets to the app's files
     * directory on first use. It then sends share_success whether or not the copy worked, because
     * copy errors are only printed.
     */
    public void mShare(String title, String message, int shareType) {
        System.out.println("message:" + message);
        String filename = "momo"
                + (new Random().nextInt(momoCount) + 1)
                + ".jpg";
        String filePath = getFilesDir().getAbsolutePath() + "/" + filename;
        File file = new File(filePath);
        try {
            // The copy runs only when the file does not exist yet; later calls reuse the existing
            // file.
            if (!file.exists()) {

                file.createNewFile();
                InputStream myInput;
                FileOutputStream myOutput = new FileOutputStream(filePath);
                myInput = this.getAssets().open(filename);
                byte[] buffer = new byte[1024];
                int length;
                while ((length = myInput.read(buffer)) != -1) {
                    myOutput.write(buffer, 0, length);
                }
                myInput.close();
                myOutput.close();
            }
        } catch (Exception e) {
            System.out.println(e);
        }
        System.out.println(file.getAbsolutePath());

        sendMessageToUnityPlayer("share_success", "");

    }

    /**
     * Updates the role fields and sends them with the platform user id and mCurrentServerId
     * through sendRoleinfo. The roleCtime argument is stored in roletime, not in the roleCtime
     * field.
     */
    public void ykGameRoleInfo(String roleId, String roleName, String roleLevel,
                               String serverId, String serverName, String gameExtra,
                               String roleCtime) {

        gameGoleLevel = roleLevel;
        gameRoleId = roleId;
        gameRoleName = roleName;
        gameZoneId = serverId;
        gameZoneName = serverName;
        this.gameExtra = gameExtra;

        sendRoleinfo(mPlatformUserId, mCurrentServerId, gameRoleName,
                gameGoleLevel, this.gameExtra);

        System.out.println("gameGoleLevel:" + gameGoleLevel + " gameRoleId:"
                + gameRoleId + " gameRoleName:" + gameRoleName + " gameZoneId:"
                + gameZoneId + " gameZoneName:" + gameZoneName + " gameExtra:"
                + gameExtra + " createroletime:" + roleCtime);

        roletime = roleCtime;
    }

    /**
     * Stores balance and VIP level. sdkPay and the role reports read them, and the role calls
     * check that gameVip is numeric.
     */
    public void ykPayGameRoleInfo(String gmoney, String vip, String extra) {
        gameMoney = gmoney;
        gameVip = vip;
        gameExtraPay = extra;
        System.out.println("gameMoney:" + gameMoney + " gameVip:" + gameVip
                + " gameExtraPay:" + gameExtraPay);
    }

    /**
     * Built by each ykStartVedio call; it receives the permission and activity results forwarded
     * from this activity.
     */
    private SinglePermissionRequest singlePermissionRequest;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (singlePermissionRequest != null) {
            singlePermissionRequest.onRequestPermissionsResult(requestCode,
                    permissions, grantResults);
        }
    }

    /**
     * Request code used when asking for RECORD_AUDIO.
     */
    private final int VOICE_CODE = 20001;
    /**
     * vedioUrl is the upload endpoint captured when recording starts. rootVedioPath is the
     * recording directory, rebuilt by both startRecordVoice and ykPlayVedio.
     */
    private String vedioUrl = "", rootVedioPath = "";
    /**
     * vedioStar is true while a recording runs and isUpdate is true while an upload runs. Both
     * guard start and stop so that only one recording or upload happens at a time.
     */
    boolean vedioStar = false;
    boolean recordSuccess = true;
    boolean isUpdate = false;

    /**
     * Recording length returned by stopRecording. It is treated as milliseconds: compared with
     * 1000 and divided by 1000 for the reported time.
     */
    long recordTime = 0;
    /**
     * Created with the activity, so it posts to the thread that constructed it; runnable stops the
     * recording automatically when the time limit is reached.
     */
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            ykStopVedio();
        }
    };

    /**
     * Asks for the microphone permission and starts recording from the permission callback. The
     * helper and its callback are built on each call, so they carry that call's serverURL,
     * typeString and vediotimeString.
     */
    public void ykStartVedio(final String serverURL, final String typeString,
                             final String vediotimeString) {

        singlePermissionRequest = SinglePermissionRequest.getInstance(this, new SinglePermissionRequest.PermissionCallBack() {
            @Override
            public void reject(int requestCode, int result) {
                sendMessageToUnityPlayer("reject_voice_permission",
                        "");
            }

            @Override
            public void accept(boolean alreadygranted) {
                // The static SettingsOpen flag marks a return from the settings screen: it is
                // reset and treated as a rejection.
                if (SinglePermissionRequest.SettingsOpen) {
                    SinglePermissionRequest.SettingsOpen = false;
                    sendMessageToUnityPlayer("reject_voice_permission",
                            "");
                    return;
                }
                //已经同意了
                if (alreadygranted) {
                    sendMessageToUnityPlayer("record_vedio_failed",
                            "同意权限！");
                } else {
                    startRecordVoice(serverURL, typeString, vediotimeString);
                }
            }
        });

        singlePermissionRequest.request(VOICE_CODE, Manifest.permission.RECORD_AUDIO);

    }

    /**
     * Ignores the call while a recording or upload is running. Otherwise it schedules the
     * automatic stop and starts recording to files named from the user id and start time: user
     * "u9" and time 1000 give u91000.raw and u91000.mp3 in rootVedioPath.
     */
    public void startRecordVoice(String serverURL, String typeString, String vediotimeString) {
        if (isUpdate || vedioStar) {
            Log.d(TAG, "updateing");
            return;
        }

        vedioStar = true;
        Log.d(TAG,
                "ykStartVedio:" + serverURL + "  " + typeString + "  "
                        + vediotimeString);
        rootVedioPath = getFilesDir().getAbsolutePath() + File.separator
                + ctx.getPackageName() + File.separator + "zhidianvedio"
                + File.separator;
        vedioUrl = serverURL;
        int type = Integer.parseInt(typeString);
        long vediotime = Long.parseLong(vediotimeString);
        time = System.currentTimeMillis();
        // The limit is given in seconds; for example "15" posts the stop after 15000 ms.
        handler.postDelayed(runnable, vediotime * 1000);
        recordSuccess = AudioRecorderMain.startRecording(this, type,
                mPlatformUserId + time + ".raw", mPlatformUserId + time
                        + ".mp3", rootVedioPath);
        // If recording cannot start, the automatic stop is cancelled and the game is told the
        // microphone is unavailable.
        if (recordSuccess == false) {
            handler.removeCallbacks(runnable);
            sendMessageToUnityPlayer("record_vedio_failed", "麥克風權限未開啟！");
        }
    }

    /**
     * Stops the running recording, either when the game calls it or from the timer, and rejects
     * failed or short recordings. Otherwise it uploads the mp3 and reports its URL together with
     * the length in whole seconds.
     */
    public void ykStopVedio() {
        if (isUpdate || !vedioStar) {
            return;
        }
        vedioStar = false;
        Log.d(TAG, "ykStopVedio");
        handler.removeCallbacks(runnable);
        recordTime = AudioRecorderMain.stopRecording(this, time);
        if (recordSuccess == false) {
            recordTime = 0;
        }
        if (recordTime == 0) {
            sendMessageToUnityPlayer("record_vedio_failed", "麦克风权限未开启！");
            return;
        }
        // Anything under one second is rejected; for example 3500 ms passes and is later reported
        // as time 3, because of integer division.
        if (recordTime < 1000) {
            sendMessageToUnityPlayer("record_vedio_failed", "语音时间过短！");
            return;
        }

        // Set before the upload so that start and stop are ignored until the upload callback
        // clears it.
        isUpdate = true;
        HttpVedioUtil.getIntence().uploadFile(vedioUrl,
                rootVedioPath + mPlatformUserId + time + ".mp3",
                new CallBack() {

                    @Override
                    public void callBack(String result) {
                        Log.d(TAG, "callback:" + result);
                        isUpdate = false;
                        // Drops the first and last character of the reply and splits the rest on
                        // "~". For example a reply of "[success~U]" becomes ["success", "U"], and
                        // U is reported as the url.
                        result = result.substring(1, result.length() - 1);
                        String[] resultParts = result.split("~");
                        if ("success".equals(resultParts[0])) {

                            try {

                                String fileUrl = resultParts[1];
                                JSONObject object = new JSONObject();
                                object.put("url", fileUrl);
                                object.put("time", recordTime / 1000);
                                sendMessageToUnityPlayer("record_vedio_sucess",
                                        object.toString());

                            } catch (JSONException e) {
                                sendMessageToUnityPlayer("record_vedio_failed",
                                        "网络异常，保存语音失败");
                            }

                        } else {
                            sendMessageToUnityPlayer("record_vedio_failed",
                                    "网络异常，保存语音失败");
                        }
                    }
                });
    }

    /**
     * Runs on a new thread: it downloads the file into rootVedioPath, sends start_playvedio from
     * that thread and then plays the file. The file name keeps its leading slash; "a/b/c.mp3"
     * gives "/c.mp3".
     */
    public void ykPlayVedio(final String vedioUrl) {
        Log.d(TAG, "ykPlayVedio:" + vedioUrl);
        rootVedioPath = getFilesDir().getAbsolutePath() + File.separator
                + ctx.getPackageName() + File.separator + "zhidianvedio"
                + File.separator;

        final BaseMainActivity activity = this;
        new Thread(new Runnable() {
            @Override
            public void run() {
                AudioRecorderMain.playRecordingDownUrl(activity, vedioUrl,
                        rootVedioPath);
                sendMessageToUnityPlayer("start_playvedio", "");
                String fileName = vedioUrl
                        .substring(vedioUrl.lastIndexOf("/"));
                AudioRecorderMain.playRecording(activity, fileName,
                        rootVedioPath);
            }
        }).start();
    }

    /**
     * Registers a one-shot receiver for ACTION_BATTERY_CHANGED. That broadcast is sticky, so
     * registering it delivers the current state at once. The result is sent as current_battery
     * JSON: level 57 and scale 100 arrive as "57|100" and become {"level":"57","scale":"100"}.
     */
    public void getCurrBattery() {

        // 加上电池信息的监听
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

        // 注册监听器，收到一次电量后即注销
        final BatteryReceiver[] receiver = new BatteryReceiver[1];
        batteryReceiver = receiver[0] = new BatteryReceiver(new CallBack() {
            @Override
            public void callBack(String s) {
                // Unregisters first so that each call reports only once; it unregisters the
                // receiver of this call, as a later call may have replaced the batteryReceiver field.
                unregisterReceiver(receiver[0]);
                JSONObject data = new JSONObject();
                try {
                    data.put("level", s.split("\\|")[0]);
                    data.put("scale", s.split("\\|")[1]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sendMessageToUnityPlayer("current_battery", data.toString());
            }
        });
        registerReceiver(batteryReceiver, filter);
    }

    /***
     * 接收电池信息更新的广播
     */
    class BatteryReceiver extends BroadcastReceiver implements CallBack {
        CallBack callBack;

        public BatteryReceiver(CallBack callBack) {
            this.callBack = callBack;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) { // 如果捕捉到的action是ACTION_BATTERY_CHANGED
                // Defaults of 0 and 100 apply when the intent lacks these extras.
                int level = intent.getIntExtra("level", 0); // 获得当前电量
                int scale = intent.getIntExtra("scale", 100); // 获得电量最大值
                callBack.callBack(level + "|" + scale);
            }

        }

        /**
         * Does nothing; the receiver reports only through the callBack field passed to the
         * constructor.
         */
        @Override
        public void callBack(String s) {

        }
    }

    /**
     * Keeps the receiver created by the latest getCurrBattery call.
     */
    BatteryReceiver batteryReceiver;

    /**
     * Deletes the files/zhidian/<package> directory behind a progress dialog. On success it shows
     * a toast and closes the activity; on failure it asks the player to delete that path by hand.
     * Toasts and finish go through runOnUiThread so they run on the main thread, whichever thread
     * deleteDirectory calls back on.
     */
    public void cleanCache() {
        DialogManager.showProgress(BaseMainActivity.this, "正在清理缓存...", true, false);
        final String mPath = getFilesDir().getAbsolutePath() + "/zhidian/" + getPackageName();
        FileOperationUtil.deleteDirectory(mPath, new FileOperationUtil.DeleteCallback() {
            @Override
            public void finish(final boolean isSuccess) {
                DialogManager.dismiss();
                baseMainActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (!isSuccess) {
                            Toast.makeText(baseMainActivity, "清理缓存失败，请手动删除" + mPath + "目录",
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(baseMainActivity, "清理成功,退出游戏",
                                    Toast.LENGTH_LONG).show();
                            baseMainActivity.finish();
                        }
                    }
                });
            }
        });
    }

    /**
     * Posts to the main looper so that HTTP and MinorUtil callbacks can call it from any thread.
     */
    @Override
    public void showToast(final String str) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Toast.makeText(baseMainActivity, str,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Drives the minor check on the main thread. Message 0 shows the real-name dialog and message
     * 1 shows progress and polls getMinorStatus. Message 2 shows a notice whose button closes the
     * activity.
     */
    Handler minorHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            System.out.println("minorHandler what：" + msg.what);
            if (msg.what == 0) {
                MinorUtil.getInstance().showMinorDialog(baseMainActivity);
            } else if (msg.what == 1) {
                showProgress("正在查询认证信息..");
                getMinorStatus();
            } else if (msg.what == 2) {
                DialogManager.showDialog_yesButton(baseMainActivity, "",
                        "暂未查询到实名信息，请稍后再试", "确定",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                baseMainActivity.finish();
                            }
                        });
            }
        }
    };

    /**
     * Sends the current fangchenmi_flag string to the game unchanged.
     */
    public void isMinor() {
        Log.d(TAG, "isMinor ==");
        sendMessageToUnityPlayer("fangchenmi_flag", fangchenmi_flag);
    }

    /**
     * Submits name and ID card through MinorUtil. flag and crc are refreshed from the reply data
     * whenever it parses, even on failure; a parse error keeps the previous values. Success with
     * status "1" and a flag above 0 sends login_success. Any other success polls getMinorStatus
     * after one second, and failure shows the message and reopens the dialog.
     */
    public void ykRealNameRegister(String name, String idcard) {
        Log.d(TAG, "realNameRegister:  name=" + name + " idcard:" + idcard
                + " fangchenmi_flag:" + fangchenmi_flag);
        showProgress("认证中..");
        MinorUtil.getInstance().realNameRegister(domain_name_url, gid, "1286", openid, crc, idcard, name, fangchenmi_flag, new MinorUtil.MinorStatusCallBack() {
            @Override
            public void minorutilCallback(boolean success, String status, String msg, String data) {
                dismissProgress();
                Log.d(TAG, "realNameRegister:  success=" + success + " status: " + status + " msg: " + msg + " data:" + data);
                try {
                    JSONObject json = new JSONObject(data);
                    fangchenmi_flag = json.getString("flag");
                    crc = json.getString("crc");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (success) {
                    if ("1".equals(status) && Integer.parseInt(fangchenmi_flag) > 0) {
                        sendMessageToUnityPlayer("login_success", "");
                        return;
                    } else {
                        // Resets MinorUtil's retryTime before polling begins; each poll then asks
                        // getDelayTime for its retry delay.
                        MinorUtil.getInstance().retryTime = 0;
                        minorHandler.sendEmptyMessageDelayed(1, 1000);
                    }
                } else {
                    showToast(msg);
                    minorHandler.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * Polls the real-name status. Status "1" refreshes flag and crc and sends login_success.
     * Status "2", or a failed request, retries through message 1 after getDelayTime() ms while
     * that delay is positive, and reopens the dialog when it returns 0. Any other status shows the
     * message and reopens the dialog.
     */
    protected void getMinorStatus() {
        Log.d(TAG, "getMinorStatus");
        MinorUtil.getInstance().getStatus(domain_name_url, gid, "1286", openid,
                fangchenmi_flag, new MinorUtil.MinorStatusCallBack() {
                    @Override
                    public void minorutilCallback(boolean success, String status, String msg, String data) {
                        Log.d(TAG, "getMinorStatus:  success: " + success + " status= " + status + " msg:" + msg + " data:" + data);
                        if (success) {
                            if ("1".equals(status)) {
                                try {
                                    JSONObject json = new JSONObject(data);
                                    fangchenmi_flag = json.getString("flag");
                                    crc = json.getString("crc");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                dismissProgress();
                                sendMessageToUnityPlayer("login_success", "");
                            } else if ("2".equals(status)) {
                                int delayTimeint = MinorUtil.getInstance().getDelayTime();
                                if (delayTimeint > 0) {
                                    minorHandler.sendEmptyMessageDelayed(1, delayTimeint);
                                } else if (delayTimeint == 0) {
                                    dismissProgress();
                                    minorHandler.sendEmptyMessage(0);
                                }
                            } else {
                                dismissProgress();
                                showToast(msg);
                                minorHandler.sendEmptyMessage(0);
                            }
                        } else {
                            System.out.println("getMinorStatus 失败");
                            int delayTimeint = MinorUtil.getInstance()
                                    .getDelayTime();
                            if (delayTimeint > 0) {
                                minorHandler.sendEmptyMessageDelayed(1, delayTimeint);
                            } else if (delayTimeint == 0) {
                                dismissProgress();
                                minorHandler.sendEmptyMessage(0);
                            }
                        }
                    }
                });
    }

}
