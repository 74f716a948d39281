/*
 * Shows a review screen for the ID card already captured for the current customer. It reads the ID
 * type code and the front and back images from the shared CustomerProfile singleton once the
 * activity exists. It has two ways out: the inline button opens the ID-type picker, and the Edit
 * menu item opens the card-capture menu for the same type. Both replace the fragment in
 * frame_container and add this screen to the back stack.
 */
package com.alnerix.mdealer.subscriber.connect;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.alnerix.mdealer.BO.CustomerProfile;
import com.alnerix.mdealer.R;

/**
 * Use the {@link IdCardReviewFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class IdCardReviewFragment extends Fragment implements View.OnClickListener {

    private final String className = this.getClass().getSimpleName();
    private View mView;

    public IdCardReviewFragment() {
        // Required empty public constructor
    }

    public static IdCardReviewFragment newInstance() {
        IdCardReviewFragment fragment = new IdCardReviewFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the host never calls onCreateOptionsMenu, so the Edit menu item would not
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the FragmentManager adds the returned view to the
        // container itself.
        View view =inflater.inflate(R.layout.fragment_id_card_review, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The view fields are set here rather than in onCreateView because this runs after the
        // view exists, so getView() is non-null.
        mView = getView();

        CustomerProfile customer = CustomerProfile.getInstance();

        /**
         * Set action bar title
         * */
        String idType = customer.getIdType();
        String title = "";
        // A Java String switch throws NullPointerException on null, so the profile must already
        // hold an ID type. Codes outside 1, 2, 3 and 5 (for example "4") hit default and leave the
        // title as the empty string.
        switch (idType) {
            case "3":
                title = getString(R.string.passportID);
                break;
            case "1":
                title = getString(R.string.cambodiaID);
                break;
            case "2":
                title = getString(R.string.driverID);
                break;
            case "5":
                title = getString(R.string.otherID);
                break;
            default:
                break;
        }

        getActivity().setTitle(title);

        /** List control */
        ImageButton btnEditIdCardType = (ImageButton)mView.findViewById(R.id.btnEditIdCardType);

        ImageView imgFront  = (ImageView)mView.findViewById(R.id.imgFrontSide);
        ImageView imgBack   = (ImageView)mView.findViewById(R.id.imgBackSide);

        /** Action */
        btnEditIdCardType.setOnClickListener(this);

        /**
         * Show front, back card image if available
         * */
        if (customer.getFrontImage() != null) {
            // Each image is set only when present; otherwise the layout's own drawable stays
            // visible.
            imgFront.setImageBitmap(customer.getFrontImage());
        }

        if (customer.getBackImage() != null) {
            imgBack.setImageBitmap(customer.getBackImage());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_edit_button, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The Edit item reopens capture for the ID type already stored.
        // setShowOldCustomerInfo(true) tells TakeIdCardMenuFragment that existing customer data is
        // being edited.
        if (itemId == R.id.btnEdit) {
            String idType = CustomerProfile.getInstance().getIdType();
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            TakeIdCardMenuFragment takeIDCardMenuFragment = TakeIdCardMenuFragment.newInstance(idType);
            takeIDCardMenuFragment.setShowOldCustomerInfo(true);
            // addToBackStack(null) lets Back return to this review screen after the replacement.
            fragmentManager.beginTransaction().replace(R.id.frame_container, takeIDCardMenuFragment).addToBackStack(null).commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {

        int vId = v.getId();
        // Only the edit-type button is handled; clicks from any other view do nothing.
        if (vId == R.id.btnEditIdCardType) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            SelectIdTypeFragment selectIdTypeFragment = SelectIdTypeFragment.newInstance();
            fragmentManager.beginTransaction().replace(R.id.frame_container, selectIdTypeFragment).addToBackStack(null).commit();
        }
    }
}
