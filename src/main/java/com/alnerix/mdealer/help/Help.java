/*
 * Shows a two-page swipeable help guide inside a fragment. onCreateView inflates the screen, sets
 * up a page indicator with two dots and wires both back controls, then starts AsynTask. AsynTask
 * shows a progress dialog and builds the page views through createPageList and createPageView in
 * the background. On the main thread it hands those views to HelpAdapter and the pager. The static
 * act and the pageList field are shared across these steps, and pressing back swaps the fragment
 * for Home and clears the savedBack flag.
 */
package com.alnerix.mdealer.help;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alnerix.mdealer.Log.SaveBugLog;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.common.SharedData;
import com.alnerix.mdealer.home.Home;
import com.alnerix.ws.RequestGatewayWS;
import com.rd.PageIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class Help extends Fragment implements View.OnClickListener {

    ViewPager pager;
    /**
     * Written by doInBackground and read in onPostExecute; it is null when page creation failed,
     * which leaves the pager without an adapter.
     */
    List<View> pageList;
    private ImageView imageView_back;
    private TextView textView_back;
    /**
     * Set in onCreateView before AsynTask is constructed, because the task's constructor builds
     * its gateway and dialog from it; being static, each new view creation overwrites it.
     */
    public static Activity act;
    PageIndicatorView indicatorView;

    public Help() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.help, container, false);
        act = getActivity();
        pager = view.findViewById(R.id.viewPager);
        indicatorView = view.findViewById(R.id.pageIndicatorView);
        indicatorView.setSelectedColor(Color.rgb(16, 116, 106));
        indicatorView.setUnselectedColor(Color.GRAY);
        // Fixed at two to match the two guide layouts createPageList adds; it is not taken from
        // the size of pageList.
        indicatorView.setCount(2);
        imageView_back = view.findViewById(R.id.imageView_back);
        textView_back = view.findViewById(R.id.textView_back);
        imageView_back.setOnClickListener(this);
        textView_back.setOnClickListener(this);

        // Started only after pager and the indicator are found, since onPostExecute sets the
        // adapter on pager.
        new AsynTask().execute();

        return view;
    }

    private class AsynTask extends AsyncTask<String, Byte, Integer> {

        RequestGatewayWS req;
        ProgressDialog progress;

        /**
         * Runs on the calling thread, so the dialog is already visible before doInBackground
         * starts; back can cancel it but a touch outside cannot.
         */
        public AsynTask() {
            req = new RequestGatewayWS(act);
            progress = new ProgressDialog(act);
            progress.setCanceledOnTouchOutside(false);
            progress.setCancelable(true);
            progress.setMessage(getString(R.string.loading));
            progress.show();
        }

        @Override
        protected Integer doInBackground(String... strings) {
            try {
                // createPageList catches its own errors and returns null instead of throwing, so
                // the result code is 0 on every path and only pageList shows whether pages were
                // built.
                pageList = createPageList();
            } catch (Exception e) {
                Log.e("Error: ", e.toString());
                new SaveBugLog().logBugByException(getActivity(), "Help", "doInBackground", e.toString());
                return 0;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer str) {
            super.onPostExecute(str);
            // Dismissed before the null check so the dialog closes even when no pages exist.
            progress.dismiss();
            try {
                // A null list means page creation failed; the pager then stays empty and nothing
                // is shown to the user.
                if (pageList != null) {
                    HelpAdapter adapter = new HelpAdapter();
                    adapter.setData(pageList);
                    pager.setAdapter(adapter);
                } else {
                    return;
                }

            } catch (Exception e) {
                Log.e("Error: ", e.toString());
                new SaveBugLog().logBugByException(getActivity(), "Help", "onPostExecute", e.toString());
            }
        }
    }

    /**
     * Pages are added in a fixed order, the update guide first and then the register guide,
     * matching indicator positions 0 and 1. A page whose view comes back null is skipped, so the
     * list can hold fewer pages than the indicator count of two.
     */
    private List<View> createPageList() {
        try {
            List<View> pageList = new ArrayList<View>();
            if (createPageView(R.layout.guide_one) != null) {
                pageList.add(createPageView(R.layout.guide_one));
            }
            if (createPageView(R.layout.guide_two) != null) {
                pageList.add(createPageView(R.layout.guide_two));
            }
            return pageList;
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
            new SaveBugLog().logBugByException(getActivity(), "Help", "createPageList", e.toString());
            return null;
        }
    }

    /**
     * Inflates a guide layout with no parent and fills its step images from a typed array of
     * drawable ids. Any other layout gets only the gray background. Failures are logged and
     * returned as null rather than thrown.
     */
    private View createPageView(int res_layout) throws Exception {
        try {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(res_layout, null);
            view.setBackgroundColor(getResources().getColor(R.color.gray));

            if (res_layout == R.layout.guide_one) {
                ImageView imageView_step_one = view.findViewById(R.id.imageView_step_one);
                ImageView imageView_step_two = view.findViewById(R.id.imageView_step_two);
                ImageView imageView_step_three = view.findViewById(R.id.imageView_step_three);
                ImageView imageView_step_four = view.findViewById(R.id.imageView_step_four);
                ImageView imageView_step_five = view.findViewById(R.id.imageView_step_five);
                ImageView imageView_step_six = view.findViewById(R.id.imageView_step_six);

                // Entry i of help_step_update goes to step image i+1, so index 0 feeds step one
                // and index 5 feeds step six; the second argument is the value returned when an
                // entry is not a resource.
                TypedArray array_one = getResources().obtainTypedArray(R.array.help_step_update);
                imageView_step_one.setImageResource(array_one.getResourceId(0, 0));
                imageView_step_two.setImageResource(array_one.getResourceId(1, 1));
                imageView_step_three.setImageResource(array_one.getResourceId(2, 2));
                imageView_step_four.setImageResource(array_one.getResourceId(3, 3));
                imageView_step_five.setImageResource(array_one.getResourceId(4, 4));
                imageView_step_six.setImageResource(array_one.getResourceId(5, 5));
                // recycle must come after the last getResourceId read, since the array cannot be
                // used once released.
                array_one.recycle();

            } else if (res_layout == R.layout.guide_two) {
                ImageView imageView_step_one = view.findViewById(R.id.imageView_step_one_reg);
                ImageView imageView_step_two = view.findViewById(R.id.imageView_step_two_reg);
                ImageView imageView_step_three = view.findViewById(R.id.imageView_step_three_reg);
                ImageView imageView_step_four = view.findViewById(R.id.imageView_step_four_reg);

                // Same mapping as above with the four register step images, indices 0 to 3.
                TypedArray array_two = getResources().obtainTypedArray(R.array.help_step_register);
                imageView_step_one.setImageResource(array_two.getResourceId(0, 0));
                imageView_step_two.setImageResource(array_two.getResourceId(1, 1));
                imageView_step_three.setImageResource(array_two.getResourceId(2, 2));
                imageView_step_four.setImageResource(array_two.getResourceId(3, 3));
                array_two.recycle();

            }
            return view;
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
            new SaveBugLog().logBugByException(getActivity(), "Help", "createPageView", e.toString());
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        // Both back controls share this handler and lead to the same backPress.
        switch (v.getId()) {
            case R.id.imageView_back:
                backPress();
                break;
            case R.id.textView_back:
                backPress();
                break;
        }
    }

    /**
     * Replaces whatever is in frame_container with a new Home fragment instead of popping the back
     * stack, then resets savedBack in the shared singleton.
     */
    public void backPress()
    {
        Home home = new Home();
        getFragmentManager().beginTransaction().replace(R.id.frame_container, home).commit();
        SharedData.getInstance().savedBack = false;
    }

}
