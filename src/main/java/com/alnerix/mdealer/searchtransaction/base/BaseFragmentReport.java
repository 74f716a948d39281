/*
 * Base fragment that shows an export button and forwards its clicks to the hosting activity when
 * that activity implements CallBackFragmentExport. A subclass calls initExportView with a layout
 * containing btnShowExportTransfer.
 */
package com.alnerix.mdealer.searchtransaction.base;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.alnerix.mdealer.R;

public class BaseFragmentReport extends Fragment implements View.OnClickListener {
    private CallBackFragmentExport callBackListener;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // If the host does not implement the callback, the listener stays null and export clicks
        // do nothing.
        if (getActivity() instanceof CallBackFragmentExport) {
            callBackListener = (CallBackFragmentExport) getActivity();
        }
    }

    public interface CallBackFragmentExport {
        void onClickExportTransaction();
    }

    protected void initExportView(View view) {
        // The layout must contain this id, or findViewById returns null and setVisibility throws.
        LinearLayout btn = view.findViewById(R.id.btnShowExportTransfer);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnShowExportTransfer:
                if (callBackListener != null) {
                    callBackListener.onClickExportTransaction();
                }
                break;
        }
    }
}
