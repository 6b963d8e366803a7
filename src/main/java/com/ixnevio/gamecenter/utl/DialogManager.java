package com.ixnevio.gamecenter.utl;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * The one progress dialog of the app, and a notice with a single button.
 */
public class DialogManager {

    private static ProgressDialog progressDialog;

    /**
     * Shows msg in a progress dialog, in place of one already showing.
     */
    public static synchronized void showProgress(Context context, String msg, boolean cancelable,
                                                 boolean canceledOnTouchOutside) {
        dismiss();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(cancelable);
        progressDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        progressDialog.show();
    }

    /**
     * Dismisses the progress dialog on the main thread; callable from any thread.
     */
    public static synchronized void dismiss() {
        final ProgressDialog dialog = progressDialog;
        progressDialog = null;
        if (dialog != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Shows title and msg with one button; a click closes the dialog and runs listener.
     */
    public static void showDialog_yesButton(Context context, String title, String msg,
                                            String button, final View.OnClickListener listener) {
        final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title)
                .setMessage(msg).setPositiveButton(button, null).setCancelable(false).show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        listener.onClick(v);
                    }
                });
    }
}
