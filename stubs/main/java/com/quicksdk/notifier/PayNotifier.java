// Stand-in for the QuickSDK channel SDK (sign-in and billing), which can't be had here: the callback it answers.
package com.quicksdk.notifier;

public interface PayNotifier {
    void onSuccess(String sdkOrderId, String cpOrderId, String extrasParams);

    void onCancel(String cpOrderId);

    void onFailed(String cpOrderId, String errMsg, String extrasParams);
}
