/*
 * Builds platform alert dialogs with fixed titles and icons, showing each at once except the
 * notification dialog, which is returned for the caller to show. The info and warning dialogs
 * share one private builder and differ only in icon and optional listener. All but the
 * notification dialog are non-cancelable, so a button press is the only way to close them and so
 * always reaches its listener.
 */
package com.alnerix.mdealer.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.alnerix.mdealer.R;
import com.alnerix.mdealer.login.Login;

/**
 * Message dialogs shared by the screens. The methods are static; calls through an instance work too.
 */
public class AlertDialog {

    /**
     * No listener: OK just closes the dialog.
     */
    public static void infoDialog(Context context, String message) {
        infoDialog(context, message, null);
    }

    public static void infoDialog(Context context, String message, final DialogListener listener) {
        show(context, R.drawable.ic_action_about, message, listener);
    }

    public static void warningDialog(Context context, String message) {
        show(context, R.drawable.ic_warning, message, null);
    }

    /**
     * The builder closes the dialog itself after a button click; the listener is only notified,
     * and a null listener is allowed.
     */
    private static void show(Context context, int icon, String message, final DialogListener listener) {
        new android.app.AlertDialog.Builder(context)
                .setIcon(icon)
                .setTitle(R.string.notification)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) listener.onButtonClicked();
                    }
                })
                .show();
    }

    /**
     * listener is called without a null check, so callers must pass one; yes and no are the button
     * labels.
     */
    public static void showConfirmDialog(Context context, String message, String yes, String no, final DialogConfirmListener listener) {
        new android.app.AlertDialog.Builder(context)
                .setTitle(R.string.confirmation)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onPositiveButtonClicked();
                    }
                })
                .setNegativeButton(no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onNegativeButtonClicked();
                    }
                })
                .show();
    }

    /**
     * The token is no longer valid: after OK the user logs in again.
     */
    public static void showSessionExpired(final Activity activity) {
        new android.app.AlertDialog.Builder(activity)
                .setIcon(R.drawable.ic_warning)
                .setTitle(R.string.notification)
                .setMessage(R.string.session_expired)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(activity, Login.class);
                        // The extra's key is matched by its exact text, spaces included.
                        intent.putExtra("is restart login", true);
                        activity.startActivity(intent);
                        // finishAffinity closes this activity and those below it in the task, so
                        // back from Login does not return to the earlier screens.
                        activity.finishAffinity();
                    }
                })
                .show();
    }

    /**
     * Returns the dialog unshown. The buttons only call their listeners, which dismiss it.
     */
    public static Dialog showDialogNotification(Context context, boolean cancelable, String content,
                                                String positiveText, View.OnClickListener positiveListener,
                                                String negativeText, View.OnClickListener negativeListener) {
        // Null button listeners still create both buttons, so they can be fetched after showing.
        final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(context)
                .setTitle(R.string.notification)
                .setMessage(content)
                .setCancelable(cancelable)
                .setPositiveButton(positiveText, null)
                .setNegativeButton(negativeText, null)
                .create();
        // getButton returns null until the dialog is shown, so the listeners are attached in
        // onShow. Setting a View listener replaces the default handler, so the dialog no longer
        // closes itself on a click.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(positiveListener);
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(negativeListener);
            }
        });
        return dialog;
    }

    /**
     * Callback for the single OK button of info dialogs.
     */
    public interface DialogListener {
        void onButtonClicked();
    }

    /**
     * Exactly one of the two methods runs per confirm dialog, since it cannot be cancelled.
     */
    public interface DialogConfirmListener {
        void onPositiveButtonClicked();

        void onNegativeButtonClicked();
    }
}
