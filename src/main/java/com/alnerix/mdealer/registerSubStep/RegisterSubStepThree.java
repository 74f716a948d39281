/*
 * Lets the user pick one of five identity-document types, highlights the chosen button and moves
 * straight on. Each button sets idType to "1" through "5", then doNext replaces this fragment with
 * RegisterSubStepFour and rewrites SharedData.subInfoRegister as a one-item list whose element,
 * the bean stored by RegisterSubStepOne, now carries idType. onResume sets
 * SharedData.register_saveBack to 1.
 */
package com.alnerix.mdealer.registerSubStep;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnerix.mdealer.BO.RegisterSubBean;
import com.alnerix.mdealer.Log.SaveBugLog;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.common.SharedData;

import java.util.ArrayList;
import java.util.List;

public class RegisterSubStepThree extends Fragment implements View.OnClickListener{
	private Button btn_cambodianID, btn_driverID, btn_passportID, btn_armyID, btn_otherID;
    private ImageView imageView_back;
    private TextView textView_back;
    /**
     * Starts empty and is set by each document button's handler just before that handler calls
     * doNext, so doNext does not see "" from a button tap.
     */
    private String idType = "";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.register_sub_step_three, container, false);
		
		btn_cambodianID = (Button)rootView.findViewById(R.id.btn_cambodianID);
		btn_driverID = (Button)rootView.findViewById(R.id.btn_driverID);
		btn_passportID = (Button)rootView.findViewById(R.id.btn_passportID);
		btn_armyID = (Button)rootView.findViewById(R.id.btn_armyID);
		btn_otherID = (Button)rootView.findViewById(R.id.btn_otherID);
        imageView_back = (ImageView)rootView.findViewById(R.id.imageView_back);
        textView_back = (TextView)rootView.findViewById(R.id.textView_back);
		
		btn_cambodianID.setOnClickListener(this);
		btn_driverID.setOnClickListener(this);
		btn_passportID.setOnClickListener(this);
		btn_armyID.setOnClickListener(this);
		btn_otherID.setOnClickListener(this);
        imageView_back.setOnClickListener(this);
        textView_back.setOnClickListener(this);
		
		return rootView;
	}

	/**
	 * Each document button highlights itself, greys out the other four, sets its idType code and
	 * advances at once, with no separate confirm step. Both back controls delegate to the
	 * activity's Back handling.
	 */
	@Override
	public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_cambodianID:
                setButtonEnable(btn_cambodianID);
                setButtonDisable(btn_driverID, btn_passportID, btn_otherID, btn_armyID);
                idType = "1";
                doNext();
                break;

            case R.id.btn_driverID:
                setButtonEnable(btn_driverID);
                setButtonDisable(btn_cambodianID, btn_passportID, btn_otherID, btn_armyID);
                idType ="2";
                doNext();
                break;

            case R.id.btn_passportID:
                setButtonEnable(btn_passportID);
                setButtonDisable(btn_cambodianID, btn_driverID, btn_otherID, btn_armyID);
                idType ="3";
                doNext();
                break;

            case R.id.btn_armyID:
                setButtonEnable(btn_armyID);
                setButtonDisable(btn_cambodianID, btn_driverID, btn_otherID, btn_passportID);
                idType ="4";
                doNext();
                break;

            case R.id.btn_otherID:
                setButtonEnable(btn_otherID);
                setButtonDisable(btn_cambodianID, btn_passportID, btn_driverID, btn_armyID);
                idType ="5";
                doNext();
                break;

            case R.id.imageView_back:
                getActivity().onBackPressed();
                break;

            case R.id.textView_back:
                getActivity().onBackPressed();
                break;

            default:
                break;
        }
	}
	
	/**
	 * Sets the flag before calling super; RegisterSubStepOne sets the same flag to 0 in its
	 * onResume, so it tells which of the two steps resumed last.
	 */
	@Override
	public void onResume() {
        SharedData.getInstance().register_saveBack =1;
		super.onResume();
	}
	
	/**
	 * Takes exactly the four buttons not chosen and gives each the disabled-look background; only
	 * the drawable changes, so they stay clickable.
	 */
	public void setButtonDisable(Button b1, Button b2, Button b3, Button b4) {
        try {
            b1.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_radius_layout_disable));
            b2.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_radius_layout_disable));
            b3.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_radius_layout_disable));
            b4.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_radius_layout_disable));
        }catch (Exception ex){
            Log.e("Error: ", ex.toString());
            new SaveBugLog().logBugByException(getActivity(), "RegisterSubStepThree", "setButtonDisable", ex.toString());
        }
	}
	
	/**
	 * Gives the chosen button the normal rounded background.
	 */
	public void setButtonEnable(Button b) { 
		try{
            b.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_radius_layout));
        } catch (Exception ex){
            Log.e("Error: ", ex.toString());
            new SaveBugLog().logBugByException(getActivity(), "RegisterSubStepThree", "setButtonEnable", ex.toString());
        }
	}

    /**
     * Schedules the switch to RegisterSubStepFour with commit() and adds no back stack entry for
     * this replacement. It then takes element 0 of SharedData.subInfoRegister, sets its idType and
     * stores it in a fresh one-item list, so any further elements are dropped. If the list is null
     * or empty nothing is written and the chosen idType is not recorded.
     */
    public void doNext(){
       try{
           Fragment fragment = new RegisterSubStepFour();
           FragmentManager fragmentManager = getFragmentManager();
           fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
           // add register subscriber
           RegisterSubBean subInfoItem = new RegisterSubBean();
           // The empty list created here is overwritten by the shared list two lines below.
           List<RegisterSubBean> subInfoRegister = new ArrayList<>();
           SharedData sharedData = SharedData.getInstance();
           subInfoRegister = sharedData.subInfoRegister;
           if(subInfoRegister != null && !subInfoRegister.isEmpty()){
                subInfoItem = subInfoRegister.get(0);
                subInfoRegister = new ArrayList<>();
                subInfoItem.setIdType(idType);
                subInfoRegister.add(subInfoItem);
                sharedData.subInfoRegister = subInfoRegister;
            }
       } catch (Exception ex){
           Log.e("Error: ", ex.toString());
           new SaveBugLog().logBugByException(getActivity(), "RegisterSubStepThree", "doNext", ex.toString());
       }
    }

    public void showMessage(String message) {

        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }
}
