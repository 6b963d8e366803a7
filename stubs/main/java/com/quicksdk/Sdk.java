// Stand-in for the QuickSDK channel SDK (sign-in and billing), which can't be had here: lifecycle calls
// are only printed; init and exit answer their notifiers at once (exit as if the player confirmed).
package com.quicksdk;

import android.app.Activity;
import android.content.Intent;

public class Sdk {
    private static final Sdk instance = new Sdk();

    public static Sdk getInstance() {
        return instance;
    }

    public void init(Activity activity, String productCode, String productKey) {
        QuickSDK.getInstance().initNotifier.onSuccess();
    }

    public void exit(Activity activity) {
        QuickSDK.getInstance().exitNotifier.onSuccess();
    }

    public void onCreate(Activity activity) { System.out.println("Sdk.onCreate"); }
    public void onStart(Activity activity) { System.out.println("Sdk.onStart"); }
    public void onRestart(Activity activity) { System.out.println("Sdk.onRestart"); }
    public void onResume(Activity activity) { System.out.println("Sdk.onResume"); }
    public void onPause(Activity activity) { System.out.println("Sdk.onPause"); }
    public void onStop(Activity activity) { System.out.println("Sdk.onStop"); }
    public void onDestroy(Activity activity) { System.out.println("Sdk.onDestroy"); }
    public void onNewIntent(Intent intent) { System.out.println("Sdk.onNewIntent"); }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        System.out.println("Sdk.onActivityResult " + requestCode);
    }
}
