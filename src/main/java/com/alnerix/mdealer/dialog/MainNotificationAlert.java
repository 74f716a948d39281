/*
 * Shows a non-cancelable, untitled notice in one of two languages, with a close button as the only
 * way to dismiss it. onCreate reads the stored language through getLanguage and picks the Khmer
 * text for "kh" and the English text otherwise. When the preferred text is null, it falls back to
 * the other one.
 */
package com.alnerix.mdealer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.alnerix.mdealer.R;
import com.alnerix.mdealer.writeFile.SetupLanguage;

public class MainNotificationAlert extends Dialog {
    private Context mContext;
    private TextView txtMessage, btnClose;
    private String messageEn, messageKhm;

    public MainNotificationAlert(Context context, String messageEn, String messageKhm) {
        super(context, R.style.MyThemeDialogCustom);
        this.mContext = context;
        this.messageEn = messageEn;
        this.messageKhm = messageKhm;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_main_notification);
        setCancelable(false);

        txtMessage = findViewById(R.id.txtMessage);
        btnClose = findViewById(R.id.btnClose);

        String message;
        if (getLanguage().equals("kh")) {
            message = messageKhm == null ? messageEn : messageKhm;
        } else {
            message = messageEn == null ? messageKhm : messageEn;
        }
        // The chosen text is parsed as HTML, so its tags are rendered as styled text.
        txtMessage.setText(Html.fromHtml(message));
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Returns an empty string when reading the stored language throws, so a read failure makes
     * onCreate prefer the English text.
     */
    public String getLanguage() {
        String language = "";
        try {
            SetupLanguage readFileLanguage = new SetupLanguage();
            language = readFileLanguage.readFromFile(mContext);
        } catch (Exception e) {
            Log.e("error: ", e.toString());
        }
        return language;
    }

}
