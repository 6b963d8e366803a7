// Stand-in for the QuickSDK channel SDK (sign-in and billing), which can't be had here: the callback it answers.
package com.quicksdk.notifier;

import com.quicksdk.entity.UserInfo;

public interface SwitchAccountNotifier {
    void onSuccess(UserInfo userInfo);

    void onCancel();

    void onFailed(String errMsg, String msg);
}
