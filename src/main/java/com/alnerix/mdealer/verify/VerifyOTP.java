/*
 * Lets the dealer enter a one-time code sent to the customer's phone and submit it, with the
 * customer's details and ID images, as a profile upgrade to the gateway web service, or ask for a
 * new code. The customer comes from the shared SharedData singleton, the dealer number from the
 * first stored local profile, and the transaction id from the launching intent. Both actions go
 * through CallWSAsynTask, which tags each call with a request type (1 resend, 2 upgrade) and
 * encodes it in its result so onPostExecute can choose the follow-up. A five-minute countdown
 * hides the resend button until it runs out, and restarts after each successful resend.
 */
package com.alnerix.mdealer.verify;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnerix.mdealer.BO.CustomerProfile;
import com.alnerix.mdealer.BO.Image;
import com.alnerix.mdealer.BO.ProfileBean;
import com.alnerix.mdealer.BO.UpdateCustomerProfileRequest;
import com.alnerix.mdealer.InternetDetection.ConnectionDetector;
import com.alnerix.mdealer.Log.SaveBugLog;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.common.SharedData;
import com.alnerix.mdealer.database.Profile;
import com.alnerix.mdealer.login.Login;
import com.alnerix.mdealer.utils.AlertDialog;
import com.alnerix.mdealer.utils.GetServiceString;
import com.alnerix.mdealer.utils.Utils;
import com.alnerix.ws.RequestGatewayWS;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.util.ArrayList;
import java.util.List;

public class VerifyOTP extends Activity implements View.OnClickListener
{
	private ImageView imageView_back;
	private TextView textView_back, textView_phone_number, textView_VerifyOTP_notify, textView_timer;
	private EditText editText_verify_code;
	private Button btn_next, btn_resend;
	/**
	 * Static handle to the live instance, used as the context for dialogs and web-service objects;
	 * onDestroy clears it only if it still points here.
	 */
	public static Activity act;
	private CountDownTimer mTimer;
	
	String transId;
	CustomerProfile mCustomer;
	String mDealerIsdn;
	ProgressDialog mProgress;
	
	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	/**
	 * Set while the no-internet dialog is showing so repeated checks don't stack more dialogs;
	 * reset when its OK button is tapped.
	 */
	boolean isOnDailog = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verify_otp);
		
		cd = new ConnectionDetector(getApplicationContext());
		act = this;
		internet_Detection();
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		textView_phone_number = (TextView) findViewById(R.id.textView_phone_number);
		
		editText_verify_code = (EditText) findViewById(R.id.editText_verify_code);

		btn_next = (Button) findViewById(R.id.btn_next);
		btn_resend = (Button) findViewById(R.id.btn_resend);
		imageView_back = (ImageView) findViewById(R.id.imageView_back);
		textView_VerifyOTP_notify = (TextView) findViewById(R.id.textView_VerifyOTP_notify);
		textView_back = (TextView) findViewById(R.id.textView_back);
		textView_timer = (TextView) findViewById(R.id.textView_timer);

		btn_next.setOnClickListener(this);
		btn_resend.setOnClickListener(this);
		imageView_back.setOnClickListener(this);
		textView_back.setOnClickListener(this);

		// get info
		Intent intent = getIntent();
		// The transaction id stays null when the intent lacks it, and is later sent as-is with
		// resend and upgrade requests.
		if(intent.getStringExtra("INTENT_TRANSID")!=null){
			transId = intent.getStringExtra("INTENT_TRANSID");
		}
		
		Profile mProfile = new Profile(getApplicationContext());
		List<ProfileBean> mLstProfile = mProfile.getAllProfileLst();
		// Takes the first stored profile as the dealer, so at least one profile must be saved
		// before this screen opens.
		ProfileBean mDealer = mLstProfile.get(0);
		mDealerIsdn = mDealer.getIsdn();
		
		mCustomer = SharedData.getInstance().customerProfile;
		textView_phone_number.setText(mCustomer.getPhoneNumber());
		
		mProgress = new ProgressDialog(act);
		mProgress.setCanceledOnTouchOutside(false);
		mProgress.setCancelable(true);
		mProgress.setMessage(getString(R.string.loading));		
		
		// The countdown starts as soon as the screen opens, so resend is hidden for the first five
		// minutes.
		timer();
	}

	@Override
	public void onClick(View v) {
		Utils mUtils = null;
		
		switch (v.getId()) {
		case R.id.btn_next:
			mUtils = new Utils();
			mUtils.hideSoftKeyboard(act);
			
			// The request starts only when a connection is present; otherwise internet_Detection
			// shows its dialog and nothing is sent.
			if(internet_Detection()){
				doNext();				
			}			
			break;
			
		case R.id.btn_resend:
			showResendDialog();
			break;

		case R.id.imageView_back:
		case R.id.textView_back:
			onBackPressed();
			break;
			
		default:
			break;
		}
	}
	
	public void doNext(){
		try
		{
			String verifyCode = editText_verify_code.getText().toString().trim();
			// Codes shorter than five characters after trimming are rejected locally with a hint
			// and never reach the server; longer codes are not capped here.
			if(verifyCode.length()<5){
				textView_VerifyOTP_notify.setText(getResources().getString(R.string.wrong_verify_code_input));
				textView_VerifyOTP_notify.setVisibility(View.VISIBLE);
			}else{
				textView_VerifyOTP_notify.setVisibility(View.GONE);
				// call API Update profile
				next(verifyCode);
			}
		}
		catch(Exception e)
		{
			Log.e("Error: ", e.toString());
			new SaveBugLog().logBugByException(VerifyOTP.this, "VerifyOTP", "doNext", e.toString());
		}
	}
	
	public void next(String verifyCode){
		try
    	{    		
    		Profile mProfile = new Profile(getApplicationContext());
    		
    		// An empty profile table means there is no dealer identity, so a warning is shown
    		// instead of the request.
    		if(!mProfile.getAllProfileLst().isEmpty())
    		{    			
    			int requestType = 2; //Update profile
    			// The request type goes first and the code second; doInBackground reads them in
    			// that order.
    			new CallWSAsynTask().execute(new String[] {String.valueOf(requestType), verifyCode});    			
    		}
    		else
    		{
    			AlertDialog.warningDialog(VerifyOTP.this, getString(R.string.error_get_serial));
    		}    		
    	}
    	catch (Exception e) 
    	{   		
    		Log.e("Error: ", e.toString());
			new SaveBugLog().logBugByException(VerifyOTP.this, "VerifyOTP", "next", e.toString());
    	}
	}
	
	/**
	 * Runs one gateway call off the UI thread. params[0] is the request type, followed by the isdn
	 * and transId for a resend, or the OTP for an upgrade.
	 */
	private class CallWSAsynTask extends AsyncTask<String, Byte, Integer>
    {
        private RequestGatewayWS req = new RequestGatewayWS(act);
        private ProgressDialog progress = new ProgressDialog(act); 
        
        public CallWSAsynTask()
        {
        	progress.setCanceledOnTouchOutside(false);
        	progress.setCancelable(true);
    		progress.setMessage(getString(R.string.loading));
            // Shown from the constructor, so the spinner appears on the UI thread as soon as the
            // task is created, before execute runs.
            progress.show();
        }
        
		@Override
		protected Integer doInBackground(String... params)
		{
			// Stays 0 when there is no connection or the call throws, which onPostExecute reports
			// as an internet error.
			Integer rs = 0;
			if(Utils.hasConnection(VerifyOTP.this))
			{
				int requestType = Integer.parseInt(params[0]);
				int responseCode = -1;

				try
				{
					switch (requestType) 
					{
						case 1: //Resend
							req.addParam("isdn", params[1]);
							req.addParam("transId", params[2]);	

							String extraContentLog3 = "isdn: " + params[1] + ",transId: " + params[2];
							
							responseCode = req.sendRequestWSLog(VerifyOTP.this, "https://apigw.dealer-gateway.example/apigw?wsdl", "resendOtp", "VerifyOTP",  Login.token, "doInBackground", extraContentLog3);
							break;
	
						case 2: //Verify profile
							// Uses the activity's transId field rather than a parameter, so the
							// upgrade carries the id from the launching intent.
							String message = createRequest(transId, params[1]);
							req.addObject(message);
							String extraContentLog = ",birthDay: " + mCustomer.getDob() + ",dealerIsdn: " + mDealerIsdn + ",idNo: "+ mCustomer.getIdNumber() 
															 + ",idType: " + mCustomer.getIdType() + ",isdn: " + mCustomer.getPhoneNumber() 
															 + ",name: " + mCustomer.getFullName() + ",sex: " + mCustomer.getGender();
							
							responseCode = req.sendRequestWSLog(VerifyOTP.this.getApplicationContext(), "https://apigw.dealer-gateway.example/apigw?wsdl", "accountUpgrade", "VerifyOTP",  Login.token, "doInBackground", extraContentLog);
							break;
	
						default:
							break;
					}	
					
					// Packs request type and response code into one number, e.g. type 2 with
					// response 1 gives 2 and type 1 with response 1 gives 1; a response of -1
					// makes it negative. The success switch only matches 1 or 2, so it relies on
					// the response code being 1.
					rs = requestType * responseCode;
				}
				catch (Exception e)
				{
					Log.e("Error: ", e.toString());
					new SaveBugLog().logBugByException(VerifyOTP.this, "VerifyOTP", "doInBackground", e.toString());
				}			
			}
			
			return rs;
		}
		
		@Override
        protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result);
			// The dialog is dismissed before any result dialog is shown, whatever the outcome.
			progress.dismiss();
			
			try
			{
				if(result > 0)
				{				
					String gatewayError = req.getErrorCodeGW();
					String errorCode = req.getErrorCode();
					String messageCode = req.getMessageCode();
					
					GetServiceString servicString = new GetServiceString();
					// A localized text for the server's message code is preferred, and the
					// gateway's own description is used only when that lookup comes back null or
					// empty.
					String errorDecription = servicString.getMessage(VerifyOTP.this.getApplicationContext(),messageCode);
					if(errorDecription==null || errorDecription.equals("")){
						errorDecription = req.getErrorDecription();
					}
					// Success requires both the gateway error and the business error code to be
					// exactly "0"; a null value counts as failure.
					if ((gatewayError!=null && gatewayError.equals("0")) 
							&& (errorCode!=null && errorCode.equals("0"))) {
						switch (result) 
						{
							case 1: //Resent OTP
								
								AlertDialog.infoDialog(VerifyOTP.this, errorDecription);
								// After a successful resend the countdown restarts, hiding the
								// resend button again for five minutes.
								timer();
								break;
								
							case 2: //Update Profile done
								String message = String.format(getString(R.string.update_customer_profile_success), mCustomer.getPhoneNumber());
								new LovelyStandardDialog(VerifyOTP.this, R.style.TintTheme)
								.setTopColorRes(R.color.main_darker_color)
								.setIcon(R.drawable.ic_action_about)
								.setCancelable(false)
								.setTitle(R.string.notification)
								.setMessage(message)
								.setPositiveButton(R.string.ok, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Back to main
										Intent intent = new Intent();
										// RESULT_OK tells the calling screen the upgrade went
										// through; the dialog cannot be cancelled, so this is its
										// only way out.
										VerifyOTP.this.setResult(RESULT_OK, intent);
										VerifyOTP.this.finish();
									}
								})
								.show();
																
								break;
	
							default:
								break;
						}
					} else {
						// With no description from either source, a generic web-service error is
						// shown instead.
						if(errorDecription!=null && !errorDecription.isEmpty()){
							if ("3".equals(errorCode)) {
								AlertDialog.warningDialog(VerifyOTP.this, errorDecription);
							} else {
								AlertDialog.warningDialog(VerifyOTP.this, errorDecription);
							}
						} else {
							AlertDialog.warningDialog(VerifyOTP.this, getString(R.string.error_call_webservice));
						}
					}
				}
				else if(result == 0)
				{
					AlertDialog.warningDialog(VerifyOTP.this, getString(R.string.error_connect_internet));
				}
				else
				{
					// Negative results come from a non-success response code such as the initial
					// -1.
					AlertDialog.warningDialog(VerifyOTP.this, getString(R.string.error_call_webservice));
				}
			}
			catch (Exception e)
			{
				Log.e("Error: ", e.toString());
				new SaveBugLog().logBugByException(VerifyOTP.this, "VerifyOTP", "onPostExecute", e.toString());
			}			
		}		
	}
	
	/**
	 * Builds the upgrade request as XML from the shared customer, the dealer number and the token.
	 * On any exception it logs and returns the XML built so far, or an empty string if
	 * serialization never finished.
	 */
	public String createRequest(String transKey, String otp){
		String xmlData = "";
		try{		
			String msisdn, name, dob, sex, idType, idNo, frontSide, backSide,  witdhFace;
						
			msisdn = mCustomer.getPhoneNumber();
			name = mCustomer.getFullName();
			dob = mCustomer.getDob();
			sex = mCustomer.getGender();
			idType = mCustomer.getIdType();
			idNo = mCustomer.getIdNumber();
			frontSide = mCustomer.getEncodeFrontImage();
			backSide = mCustomer.getEncodeBackImage();
			witdhFace = mCustomer.getEncodeWithFaceImage();
			
			UpdateCustomerProfileRequest obj = new UpdateCustomerProfileRequest();
			obj.setName(name);
			obj.setSex(sex);
			obj.setBirthDay(dob);
			obj.setToken(Login.token);
			obj.setIsdn(msisdn);
			obj.setIdType(idType);
			obj.setIdNo(idNo);
			obj.setDealerIsdn(mDealerIsdn);
			// A null OTP is sent as an empty string, while a null transaction key is simply left
			// unset.
			otp = (otp==null)?"":otp;
			obj.setOtp(otp);
			if(transKey!=null){
				obj.setTransId(transKey);
			}

			 // The three images always go in this fixed order with these names, and their data may
			 // be null if the customer lacks an encoded image.
			 ArrayList<Image> arrImage = new  ArrayList<Image> ();
			 
			 Image image1 = new Image();
			 image1.setName("FRONT_SIDE");
			 image1.setData(frontSide);
			 arrImage.add(image1);
			 
			 Image image2 = new Image();
			 image2.setName("BACK_SIDE");
			 image2.setData(backSide);
			 arrImage.add(image2);
			 
			 Image image3 = new Image();
			 image3.setName("WITH_FACE_SIDE");
			 image3.setData(witdhFace);
			 arrImage.add(image3);
			 
			 obj.setLstImage(arrImage);	

			RequestGatewayWS instance = new RequestGatewayWS(getApplicationContext());			
			xmlData = instance.parseObjectToXML(obj);
			
			// Removes the list wrapper and the root element, then renames each image element to
			// lstImage, so the images come out as repeated lstImage siblings. The wrapper must be
			// stripped before the renaming, or the renamed tags would be removed too. The patterns
			// contain no regex metacharacters, so replaceAll matches them literally.
			xmlData = xmlData.replaceAll("<lstImage>", "")
							 .replaceAll("</lstImage>", "")
							 .replaceAll("<updateCustomerProfileRequest>", "")
							 .replaceAll("</updateCustomerProfileRequest>", "")
							 .replaceAll("<image>", "<lstImage>")
							 .replaceAll("</image>", "</lstImage>");			
		}catch(Exception e){
			Log.e("Error: ", e.toString());
			new SaveBugLog().logBugByException(getApplicationContext(), "UpdateCustomerProfileTwo", "createRequest", e.toString());
		}
		return xmlData;
	}
	
	public boolean internet_Detection() {				
		try
		{
			// Updates the shared isInternetPresent field as a side effect of each check.
			isInternetPresent = cd.isConnectingToInternet();

			if (isInternetPresent) 
			{				
				return true;
			} 
			else 
			{
				if (!isOnDailog) 
				{	
					new LovelyStandardDialog(this, R.style.TintTheme)
							.setTopColorRes(R.color.main_darker_color)
							.setIcon(R.drawable.ic_action_about)
							.setCancelable(false)
							.setTitle(R.string.notification)
							.setMessage(R.string.internet_connection_failed)
							.setPositiveButton(R.string.ok, new View.OnClickListener() {
								@Override
						        public void onClick(View v) 
						        {	
									isOnDailog = false;					
						        }
								})
							.show();
					
					isOnDailog = true;
				}
				
				return false;
			}
		}
		catch (Exception e) 
		{			
			Log.e("Error: ", e.toString());
			new SaveBugLog().logBugByException(VerifyOTP.this, "VerifyOTP", "internet_Detection", e.toString());
		}
		// Reached only when the check throws, which counts as having no connection.
		return false;
	}
	
	@Override
	protected void onDestroy() {
		if (mTimer != null) {
			mTimer.cancel();
		}
		// Compared with this so that a newer instance that has already set act is not cleared by
		// an older one being destroyed.
		if (act == this) {
			act = null;
		}
		super.onDestroy();
	}
	
	public void showResendDialog(){
		//Show confirm dialog
		new LovelyStandardDialog(this, R.style.TintTheme)
		.setTopColorRes(R.color.main_darker_color)
		.setIcon(R.drawable.ic_action_about)
		.setCancelable(false)
		.setTitle(R.string.notification)
		.setMessage(R.string.confirm_request_code_again)
		.setPositiveButton(R.string.request, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {	
					Profile mProfile = new Profile(getApplicationContext());
		    		
		    		if(!mProfile.getAllProfileLst().isEmpty())
		    		{    			
		    			// The resend targets the number shown on screen, which onCreate filled
		    			// from the customer profile.
		    			String isdn = textView_phone_number.getText().toString();
		    			// Request type 1 is followed by isdn and transId, matching the indexes
		    			// read in doInBackground.
		    			new CallWSAsynTask().execute(new String[] {String.valueOf(1), isdn, transId});
		    		} else {
		    			AlertDialog.warningDialog(VerifyOTP.this, getString(R.string.error_get_serial));
		    		}					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		})
		.setNegativeButton(R.string.No, null)
		.show();
	}
	
	public void timer(){
		try{	
			// Any running countdown is cancelled first so two timers don't fight over the same
			// views.
			if (mTimer != null) {
				mTimer.cancel();
			}
			// 300000 ms with a 1000 ms tick is a five-minute countdown updated once per second.
			mTimer = new CountDownTimer(300000, 1000){
				//Called every second until the countdown ends
		        public void onTick(long millisUntilFinished){
		        	textView_timer.setVisibility(View.VISIBLE);
		        	btn_resend.setVisibility(View.GONE);
		        	
		        	// Integer division drops the fraction, e.g. 299500 ms left shows as 299
		        	// seconds.
		        	long timeLeftInSeconds = millisUntilFinished / 1000;		        	
		        	String messageInfo = String.format(getResources().getString(R.string.expired_in_x_seconds), String.valueOf(timeLeftInSeconds));
		        	textView_timer.setText(messageInfo);
		        }
		        
		        public void onFinish(){
		        	textView_timer.setVisibility(View.GONE);
		        	// Resend becomes available only once the countdown has finished.
		        	btn_resend.setVisibility(View.VISIBLE);
		        }		
			}.start();			
		}catch(Exception e){
			Log.e("Error: ", e.toString());
			new SaveBugLog().logBugByException(VerifyOTP.this, "VerifyOTP", "timer", e.toString());
		}
	}

}
