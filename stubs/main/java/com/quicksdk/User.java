// Stand-in for the QuickSDK channel SDK (sign-in and billing), which can't be had here: the sign-in answers
// at once with the account of system property quicksdk.uid (default 10001) and a fresh random token.
package com.quicksdk;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

import java.util.UUID;

public class User {
    private static final User instance = new User();

    public static User getInstance() {
        return instance;
    }

    public void login(Activity activity) {
        QuickSDK.getInstance().loginNotifier.onSuccess(account(System.getProperty("quicksdk.uid", "10001")));
    }

    public void logout(Activity activity) {
        QuickSDK.getInstance().logoutNotifier.onSuccess();
    }

    /** The player switching to account uid in the channel's own UI (the host's switchAccount line). */
    public void switchAccount(Activity activity, String uid) {
        QuickSDK.getInstance().switchAccountNotifier.onSuccess(account(uid));
    }

    public void setGameRoleInfo(Activity activity, GameRoleInfo roleInfo, boolean isCreateRole) {
        System.out.println("User.setGameRoleInfo create=" + isCreateRole + " " + roleInfo);
    }

    private static UserInfo account(String uid) {
        return new UserInfo(uid, "player" + uid, UUID.randomUUID().toString());
    }
}
