/*
 * Collects a phone-number search from the screen and hands it to ListNumberActivity as intent
 * extras when search is tapped. The search is made of two number fragments, a prefix from a
 * dropdown and a price range from a range seek bar. initView wires every view and listener once.
 * The price label is redrawn from the seek bar's selected values at start and on each change. The
 * prefix list is loaded from a string array resource into both the spinner and simsPrefix, so the
 * spinner's selected index can be used to look up the chosen prefix.
 */
package com.alnerix.mdealer.simStore;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.listNumber.ListNumberActivity;
import com.alnerix.mdealer.views.MaterialSpinner;
import com.alnerix.mdealer.views.RangeSeekBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SimStoreActivity extends Activity {

    private ImageView btnBack;
    private Button btnSearch;
    private TextView tvPriceRange;
    private RangeSeekBar seekBar;
    private MaterialSpinner msSelectPrefix;
    /**
     * Holds the same items given to the spinner, in the same order; the search handler indexes it
     * with the spinner's selected index.
     */
    private List<String> simsPrefix = new ArrayList<>();
    private EditText edtNumber1;
    private EditText edtNumber2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sim_store);
        super.onCreate(savedInstanceState);

        initView();
    }

    private void initView() {
        edtNumber1 = findViewById(R.id.edt_first);
        edtNumber2 = findViewById(R.id.edt_second);
        btnBack = findViewById(R.id.btn_back);
        btnSearch = findViewById(R.id.btn_search);
        tvPriceRange = findViewById(R.id.tv_choose_price);
        seekBar = findViewById(R.id.seekbar);
        msSelectPrefix = findViewById(R.id.ms_select);

        // Fills the label from the seek bar's starting selection, so it has text before any change
        // is reported to the listener below.
        setTextPriceRange(seekBar.getSelectedMinValue().intValue(), seekBar.getSelectedMaxValue().intValue());

        seekBar.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number minValue, Number maxValue) {
                setTextPriceRange(minValue.intValue(), maxValue.intValue());
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SimStoreActivity.this, ListNumberActivity.class);
                // The two fields are joined with no separator, e.g. "012" and "3456" give
                // "0123456"; either may be empty.
                intent.putExtra("ISDN", edtNumber1.getText().toString() + edtNumber2.getText().toString());
                // get throws if the selected index lies outside simsPrefix, so the list must be
                // filled before a search can be tapped.
                intent.putExtra("prefix", simsPrefix.get(msSelectPrefix.getSelectedIndex()));
                // Both bounds are sent as strings made by Number.toString on the seek bar's
                // selected values.
                intent.putExtra("from_price", seekBar.getSelectedMinValue().toString());
                intent.putExtra("to_price", seekBar.getSelectedMaxValue().toString());
                startActivity(intent);
            }
        });

        addDataForSimFilter();

        edtNumber1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    // Exactly three characters moves focus to the second field, e.g. typing "012"
                    // jumps there; typing more does not jump again.
                    if (s.toString().length() == 3)
                        edtNumber2.requestFocus();
                    // Any non-empty text gets the underline-focus background, and empty text gets
                    // the phone-editor background back.
                    edtNumber1.setBackground(getResources().getDrawable(R.drawable.bg_underline_focus));
                } else
                    edtNumber1.setBackground(getResources().getDrawable(R.drawable.bg_edittext_phone_editor));
            }
        });

        edtNumber2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0)
                    edtNumber2.setBackground(getResources().getDrawable(R.drawable.bg_underline_focus));
                else {
                    // Clearing the second field sends focus back to the first, pairing with the
                    // forward jump in the first field's watcher.
                    edtNumber1.requestFocus();
                    edtNumber2.setBackground(getResources().getDrawable(R.drawable.bg_edittext_phone_editor));
                }
            }
        });

        msSelectPrefix.setCustomArrowDrawable(R.drawable.ic_dropdown_prefix);
    }

    private void setTextPriceRange(int first, int second) {
        // Builds HTML with each bound in bold and colored after the localized prompt, e.g. 10 and
        // 50 give the prompt followed by "$10 to $50", each amount styled.
        String str = getResources().getString(R.string.sim_store_choose_the_price)
                + "  <font color=\"#ED1C24\"><b>$" + first + "</b></font> to  <font color=\"#ED1C24\"><b>$" + second + "</b></font>";

        // Html.fromHtml with a flags argument exists from API 24 (N); older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvPriceRange.setText(Html.fromHtml(str, Html.FROM_HTML_MODE_COMPACT));
        } else {
            tvPriceRange.setText(Html.fromHtml(str));
        }
    }

    private void addDataForSimFilter() {
        // Appends the resource array to simsPrefix, then hands that same list to the spinner so
        // their indices line up.
        simsPrefix.addAll(Arrays.asList(getResources().getStringArray(R.array.sim_store_arrays)));
        msSelectPrefix.setItems(simsPrefix);
    }


}
