// Stand-in for lovely-dialogs' LovelyStandardDialog (library not served): an android.app.Dialog with a coloured
// top bar holding the icon, then the title, the message and up to two buttons.
package com.yarolegovich.lovelydialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LovelyStandardDialog {
    private final Context context;
    private final Dialog dialog;
    private final LinearLayout top;
    private final ImageView icon;
    private final TextView title, message;
    private final Button negative, positive;

    /**
     * Lovely-dialogs wraps an AlertDialog built from its own layouts; here the theme goes to a
     * plain Dialog whose views are made in code.
     */
    public LovelyStandardDialog(Context context, int theme) {
        this.context = context;
        dialog = new Dialog(context, theme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = Math.round(16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        top = new LinearLayout(context);
        top.setGravity(Gravity.CENTER);
        top.setPadding(pad, pad, pad, pad);
        icon = new ImageView(context);
        top.addView(icon);
        title = new TextView(context);
        title.setTextSize(20);
        title.setPadding(pad, pad, pad, 0);
        message = new TextView(context);
        message.setPadding(pad, pad / 2, pad, pad);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        // The library's neutral button has no counterpart here; only these two buttons exist.
        negative = button(buttons);
        positive = button(buttons);
        root.addView(top);
        root.addView(title);
        root.addView(message);
        root.addView(buttons);
        dialog.setContentView(root);
    }

    private Button button(LinearLayout row) {
        Button button = new Button(context, null, android.R.attr.borderlessButtonStyle);
        button.setVisibility(View.GONE);
        row.addView(button);
        return button;
    }

    public LovelyStandardDialog setTopColorRes(int colorRes) {
        top.setBackgroundColor(context.getColor(colorRes));
        return this;
    }

    public LovelyStandardDialog setIcon(int drawableRes) {
        icon.setImageResource(drawableRes);
        return this;
    }

    public LovelyStandardDialog setTitle(int textRes) {
        return setTitle(context.getString(textRes));
    }

    public LovelyStandardDialog setTitle(CharSequence text) {
        title.setText(text);
        return this;
    }

    public LovelyStandardDialog setMessage(int textRes) {
        return setMessage(context.getString(textRes));
    }

    public LovelyStandardDialog setMessage(CharSequence text) {
        message.setText(text);
        return this;
    }

    public LovelyStandardDialog setPositiveButton(int textRes, View.OnClickListener listener) {
        return setPositiveButton(context.getString(textRes), listener);
    }

    public LovelyStandardDialog setPositiveButton(CharSequence text, View.OnClickListener listener) {
        bind(positive, text, listener);
        return this;
    }

    public LovelyStandardDialog setNegativeButton(int textRes, View.OnClickListener listener) {
        return setNegativeButton(context.getString(textRes), listener);
    }

    public LovelyStandardDialog setNegativeButton(CharSequence text, View.OnClickListener listener) {
        bind(negative, text, listener);
        return this;
    }

    private void bind(Button button, CharSequence text, View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
            dialog.dismiss();
        });
    }

    public LovelyStandardDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public Dialog show() {
        dialog.show();
        return dialog;
    }
}
