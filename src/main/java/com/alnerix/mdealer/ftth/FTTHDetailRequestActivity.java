/*
 * Shows the details of one FTTH request passed in the intent extra "REQUEST" as a
 * RegOnlineFtthInfo. initView reads the extra and fills the text views, usually as a bold title
 * followed by the value. It then calls initProgress, which colours a status track of dots and
 * connecting lines from the request's status code. The extra must be present before onCreate runs,
 * because every field is read from it without a null check.
 */
package com.alnerix.mdealer.ftth;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alnerix.mdealer.R;

public class FTTHDetailRequestActivity extends AppCompatActivity implements View.OnClickListener {

    RegOnlineFtthInfo request;
    private ProgressDialog progressDialog;

    TextView tvCustomerName, tvStatus, tvSpeed, tvRequestId, tvPhone, tvEmail, tvAddress, tvDate, tvAccount, tvReason, tvPackage,
    tvStatus1,tvStatus2,tvStatus3,tvStatus4,tvDay1,tvDay2;

    ImageView btnBack, ivDot, ivDot1, ivDot2, ivDot3;
    View view1, view2, view3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_request_ftth);

        initView();
    }

    private void initView() {
        // All later reads come from this object; the activity never refreshes it.
        request = (RegOnlineFtthInfo) getIntent().getSerializableExtra("REQUEST");

        tvCustomerName = findViewById(R.id.tvCustomerName);
        ivDot = findViewById(R.id.ivDot);
        btnBack = findViewById(R.id.btnBack);
        tvStatus = findViewById(R.id.tvStatus);
        tvSpeed = findViewById(R.id.tvSpeed);
        tvRequestId = findViewById(R.id.tvRequestId);
        tvPhone = findViewById(R.id.tvPhone);
        tvEmail = findViewById(R.id.tvEmail);
        tvAddress = findViewById(R.id.tvAddress);
        tvDate = findViewById(R.id.tvDate);
        tvAccount = findViewById(R.id.tvAccount);
        tvReason = findViewById(R.id.tvReason);
        tvPackage = findViewById(R.id.tvPackage);

        tvSpeed.setText(request.getSpeed());

        // One bold span is shared by every label below and covers only the title. For example,
        // with a title "Phone:" the first 6 characters are bold, while the space and value stay
        // normal.
        StyleSpan style = new StyleSpan(Typeface.BOLD);
        SpannableString requestDateSpan = new SpannableString(getString(R.string.request_date_title) + " " + request.getCreateDateStr());
        requestDateSpan.setSpan(style, 0, getString(R.string.request_date_title).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvDate.setText(requestDateSpan);

        tvRequestId.setText(getString(R.string.request_id) + " " + request.getId());

        SpannableString requestBySpan = new SpannableString(getString(R.string.request_by_title)
                + " " + (TextUtils.isEmpty(request.getAccount()) ? "-----" : request.getAccount()));
        requestBySpan.setSpan(style, 0, getString(R.string.request_by_title).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvAccount.setText(requestBySpan);

        SpannableString depositSpan = new SpannableString(getString(R.string.deposit_title)
                + " " + (TextUtils.isEmpty(request.getReason()) ? "----" : request.getReason()));
        depositSpan.setSpan(style, 0, getString(R.string.deposit_title).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvReason.setText(depositSpan);

        tvCustomerName.setText(request.getCustomerName());


        // An empty color hides the dot. Any other value goes to Color.parseColor, which accepts
        // forms like "#RRGGBB" and throws on anything it cannot parse; the dot is then hidden.
        if (TextUtils.isEmpty(request.getColor())) {
            ivDot.setVisibility(View.GONE);
        } else {
            ivDot.setVisibility(View.VISIBLE);
            try {
                ivDot.setColorFilter(Color.parseColor(request.getColor()));
            } catch (IllegalArgumentException e) {
                ivDot.setVisibility(View.GONE);
            }
        }

        SpannableString phoneSpan = new SpannableString(getString(R.string.phone_title) + " " + request.getCustomerPhone());
        phoneSpan.setSpan(style, 0, getString(R.string.phone_title).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvPhone.setText(phoneSpan);

        SpannableString emailSpan = new SpannableString(getString(R.string.email_title) + " " + request.getCustomerMail());
        emailSpan.setSpan(style, 0, getString(R.string.email_title).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvEmail.setText(emailSpan);

        SpannableString addressSpan = new SpannableString(getString(R.string.address_title) + " " + request.getAddress());
        addressSpan.setSpan(style, 0, getString(R.string.address_title).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvAddress.setText(addressSpan);

        SpannableString statusSpan = new SpannableString(getString(R.string.status_title) + " " + request.getStatusDes());
        statusSpan.setSpan(style, 0, getString(R.string.status_title).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvStatus.setText(statusSpan);

        // "newLine" markers in the package detail become line breaks
        String packageDetail;
        if (request.getPackageDetail().startsWith("newLine")) {
            packageDetail = request.getPackageDetail().substring(7, request.getPackageDetail().length());
            packageDetail = packageDetail.replace("newLine", "\n");
        } else {
            packageDetail = request.getPackageDetail().replace("newLine", "\n");
        }
        tvPackage.setText(packageDetail);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back goes through onBackPressed, so it behaves like the system back key.
                FTTHDetailRequestActivity.this.onBackPressed();
            }
        });

        initProgress();
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * Draws the progress track from the status code. "3" swaps the last label for the cancel text
     * and hides both day labels, the third status label and the second dot. Any other code shows
     * them and uses the finish text. "4" gives all three dots and lines color_line. "2" gives the
     * first two dots and lines color_line, with the third dot gray and the third line
     * counter_text_color. "1" gives only the first dot and line color_line, and any other code
     * gives counter_text_color throughout.
     */
    private void initProgress(){
        tvStatus1 = findViewById(R.id.tvStatus1);
        tvStatus2 = findViewById(R.id.tvStatus2);
        tvStatus3 = findViewById(R.id.tvStatus3);
        tvStatus4 = findViewById(R.id.tvStatus4);

        tvDay1 = findViewById(R.id.tvDay1);
        tvDay2 = findViewById(R.id.tvDay2);

        view1 = findViewById(R.id.view1);
        view2 = findViewById(R.id.view2);
        view3 = findViewById(R.id.view3);

        ivDot3 = findViewById(R.id.ivDot3);
        ivDot1 = findViewById(R.id.ivDot1);
        ivDot2 = findViewById(R.id.ivDot2);

        // status "3": request cancelled
        if(request.getStatus().equals("3")) {
            tvStatus4.setText(getString(R.string.ftth_status_cancel));
            tvDay1.setVisibility(View.INVISIBLE);
            tvDay2.setVisibility(View.INVISIBLE);
            tvStatus3.setVisibility(View.INVISIBLE);
            ivDot2.setVisibility(View.GONE);
        }
        else{
            tvDay1.setVisibility(View.VISIBLE);
            tvDay2.setVisibility(View.VISIBLE);
            tvStatus3.setVisibility(View.VISIBLE);
            ivDot2.setVisibility(View.VISIBLE);
            tvStatus4.setText(getString(R.string.ftth_status_finish));
            if(request.getStatus().equals("4")){
                ivDot3.setColorFilter(getResources().getColor(R.color.color_line));
                ivDot2.setColorFilter(getResources().getColor(R.color.color_line));
                ivDot1.setColorFilter(getResources().getColor(R.color.color_line));

                view1.setBackgroundColor(getResources().getColor(R.color.color_line));
                view2.setBackgroundColor(getResources().getColor(R.color.color_line));
                view3.setBackgroundColor(getResources().getColor(R.color.color_line));
            } else if(request.getStatus().equals("2")){
                ivDot3.setColorFilter(getResources().getColor(R.color.gray));
                ivDot2.setColorFilter(getResources().getColor(R.color.color_line));
                ivDot1.setColorFilter(getResources().getColor(R.color.color_line));

                view1.setBackgroundColor(getResources().getColor(R.color.color_line));
                view2.setBackgroundColor(getResources().getColor(R.color.color_line));
                view3.setBackgroundColor(getResources().getColor(R.color.counter_text_color));
            }else if(request.getStatus().equals("1")){
                ivDot3.setColorFilter(getResources().getColor(R.color.counter_text_color));
                ivDot2.setColorFilter(getResources().getColor(R.color.counter_text_color));
                ivDot1.setColorFilter(getResources().getColor(R.color.color_line));

                view1.setBackgroundColor(getResources().getColor(R.color.color_line));
                view2.setBackgroundColor(getResources().getColor(R.color.counter_text_color));
                view3.setBackgroundColor(getResources().getColor(R.color.counter_text_color));
            } else {
                ivDot3.setColorFilter(getResources().getColor(R.color.counter_text_color));
                ivDot2.setColorFilter(getResources().getColor(R.color.counter_text_color));
                ivDot1.setColorFilter(getResources().getColor(R.color.counter_text_color));

                view1.setBackgroundColor(getResources().getColor(R.color.counter_text_color));
                view2.setBackgroundColor(getResources().getColor(R.color.counter_text_color));
                view3.setBackgroundColor(getResources().getColor(R.color.counter_text_color));
            }
        }
    }
}
