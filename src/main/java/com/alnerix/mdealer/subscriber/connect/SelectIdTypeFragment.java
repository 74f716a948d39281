/*
 * Lets the user choose one of four ID document types and start capturing that card. A click stores
 * the chosen numeric code in the shared CustomerProfile singleton, which IdCardReviewFragment
 * later reads for its title. It then swaps in TakeIdCardMenuFragment for that code as a fresh
 * entry. It also enlarges the start of the step heading.
 */
package com.alnerix.mdealer.subscriber.connect;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.alnerix.mdealer.BO.CustomerProfile;
import com.alnerix.mdealer.R;

/**
 * Use the {@link SelectIdTypeFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class SelectIdTypeFragment extends Fragment implements View.OnClickListener {

    public SelectIdTypeFragment() {
        // Required empty public constructor
    }

    public static SelectIdTypeFragment newInstance() {
        SelectIdTypeFragment fragment = new SelectIdTypeFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_id_type, container, false);
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View v = getView();

        getActivity().setTitle(R.string.connect_subscriber);

        // tvStep1 is looked up through the activity rather than this fragment's view. Its current
        // text is parsed as HTML so any markup becomes styling.
        TextView tvStep1 = (TextView) getActivity().findViewById(R.id.tvStep1);
        Spanned htmlTvStep1 = Html.fromHtml(tvStep1.getText().toString());
        SpannableString spanString = new SpannableString(htmlTvStep1);
        // Characters 0 to 8 are set to 22 dip, since true means density-independent units. The
        // text must be at least 8 characters long, or setSpan throws.
        spanString.setSpan(new AbsoluteSizeSpan(22, true), 0, 8, 0);
        tvStep1.setText(spanString);

        Button btnCambodianCard = (Button) v.findViewById(R.id.btnCambodianCard);
        Button btnDriverLicenseCard = (Button) v.findViewById(R.id.btnDriverLicenseCard);
        Button btnPassport = (Button) v.findViewById(R.id.btnPassport);
        Button btnOther = (Button) v.findViewById(R.id.btnOther);

        btnCambodianCard.setOnClickListener(this);
        btnDriverLicenseCard.setOnClickListener(this);
        btnPassport.setOnClickListener(this);
        btnOther.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View view) {
        // Starts at "1" so a click from an unmatched view still selects the first card type.
        String idTypeNumber = "1";
        switch (view.getId()) {
            case R.id.btnCambodianCard:
                idTypeNumber = "1";
                break;
            case R.id.btnDriverLicenseCard:
                idTypeNumber = "2";
                break;
            case R.id.btnPassport:
                idTypeNumber = "3";
                break;
            case R.id.btnOther:
                idTypeNumber = "5";
                break;
            default:
                break;
        }

        CustomerProfile customer = CustomerProfile.getInstance();
        // The code is written to the shared profile before navigation, so later screens can read
        // the selected type.
        customer.setIdType(idTypeNumber);

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        TakeIdCardMenuFragment takeIDCardMenuFragment = TakeIdCardMenuFragment.newInstance(idTypeNumber);
        // False marks this as a new capture rather than an edit of existing customer info, which
        // is the opposite of the review screen's Edit path.
        takeIDCardMenuFragment.setShowOldCustomerInfo(false);
        fragmentManager.beginTransaction().replace(R.id.frame_container, takeIDCardMenuFragment).addToBackStack(null).commit();
    }
}
