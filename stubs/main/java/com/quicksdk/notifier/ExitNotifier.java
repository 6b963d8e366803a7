// Stand-in for the QuickSDK channel SDK (sign-in and billing), which can't be had here: the callback it answers.
package com.quicksdk.notifier;

public interface ExitNotifier {
    void onSuccess();

    void onFailed(String errMsg, String msg);
}
