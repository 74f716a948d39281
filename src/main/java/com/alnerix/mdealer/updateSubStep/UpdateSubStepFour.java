/*
 * Selfie capture step. It takes a photo with the front camera, downsizes it, JPEG-compresses and
 * Base64-encodes it, stores it on the first UpdateSubBean in SharedData.subInfoUpdate, and then
 * adds UpdateSubStepThree on top. onCreateView stops any camera held in SharedData slot 2 and
 * starts a CameraView in the preview frame. The shutter button disables itself, shows progress and
 * asks for a selfie, which arrives as Base64 text in onTakePictureSuccess. JPEG quality comes from
 * resizeNumber, which combines the device year class with the class from getNetworkClass.
 */
package com.alnerix.mdealer.updateSubStep;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.device.yearclass.YearClass;
import com.alnerix.mdealer.BO.UpdateSubBean;
import com.alnerix.mdealer.Log.SaveBugLog;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.common.SharedData;
import com.alnerix.mdealer.utils.camera.CameraListener;
import com.alnerix.mdealer.utils.camera.CameraView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class UpdateSubStepFour extends Fragment implements View.OnClickListener,Camera.PreviewCallback, CameraListener {
    /**
     * The last captured photo after downscaling; it is both stored as a bitmap and encoded.
     */
    Bitmap theUriPic;
    private static final int CURRENT_TAB = 3;
    /**
     * Static, so the value read from the first bean is shared by every instance of this fragment.
     */
    static String idType = "";
    /**
     * A type of 1 halves each side in scaleBitmapDown; any other type divides each side by 3.
     */
    private static final int SCALE_IMAGE_FOR_API = 1;
    String imgSelfie = "";
    private ImageView imageView_back;
    private Activity act;
    private CameraView cameraView;
    private FrameLayout cameraPreview;
    private ImageView ivTakePhoto, btnFlash, btnFlipCamera;
    private LinearLayout linear_progress_detect;
    private ProgressDialog progressDialog;

    @Override
    public void onResume() {
        super.onResume();
        // Records this step as the back-navigation index that UpdateSubCustomerProfile reads.
        SharedData.getInstance().update_saveBack = CURRENT_TAB;
        // Re-enabled here because a shutter click disables it and nothing else turns it back on.
        ivTakePhoto.setEnabled(true);
        if (cameraView != null) {
            cameraView.resumeCameraPreview();
        }
    }

    @Override
    public void onDestroyView() {
        if (cameraView != null) {
            // Releases the camera whenever this view is torn down.
            cameraView.stopCamera();
        }
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_update_sub_step_four, container, false);
        act = getActivity();

        SharedData instance = SharedData.getInstance();
        // Stops the camera of the view held in slot 2 before opening the front camera here.
        if (instance != null && instance.cameraViews[2] != null) {
            instance.cameraViews[2].stopCamera();
        }

        imageView_back = (ImageView) view.findViewById(R.id.imageView_back);
        btnFlash = (ImageView) view.findViewById(R.id.btnFlash);
        btnFlipCamera = (ImageView) view.findViewById(R.id.ivFlipCamera);
        ivTakePhoto = (ImageView) view.findViewById(R.id.ivTakePhoto);
        linear_progress_detect = (LinearLayout) view.findViewById(R.id.linear_progress_detect);
        cameraPreview = (FrameLayout) view.findViewById(R.id.cameraPreview);

        cameraView = new CameraView(act, this, cameraPreview, CameraView.UI.FullUI);
        cameraPreview.addView(cameraView);
        cameraView.startCameraFront();
        cameraView.setAutoFocus(true);
        UpdateSubBean bean = new UpdateSubBean();
        List<UpdateSubBean> listBean = new ArrayList<UpdateSubBean>();
        List<UpdateSubBean> subUpdateBean = SharedData.getInstance().subInfoUpdate;
        if (subUpdateBean != null && !subUpdateBean.isEmpty()) {
            bean = subUpdateBean.get(0);
            idType = bean.getIdType();
        }
        initListener();

        return view;
    }

    private void initListener() {
        btnFlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cameraView != null) {
                    cameraView.toggleFlash();
                }
            }
        });

        btnFlipCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cameraView != null) {
                    cameraView.switchCamera();
                }
            }
        });
        ivTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cameraView != null) {
                    // Disabled before the capture starts so that a second tap cannot start another
                    // capture; it stays off until the next onResume.
                    ivTakePhoto.setEnabled(false);
                    showProcessDialog();
                    cameraView.takePhotoSelfie();
                }

            }
        });

        imageView_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void onPreviewFrame(byte[] bytes, Camera camera) {

    }

    @Override
    public void onTakePictureSuccess(final String sourcePath) {
        // Posted to the UI thread because the work touches the camera view, dialogs and a fragment
        // transaction.
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("THANG_TEST", "onTakePictureSuccess");
                cameraView.setFlash(false);
                cameraView.stopCameraPreview();
                // Type -1 takes the divide-by-3 branch. For example, a 1920x1080 photo becomes
                // 640x360.
                theUriPic = scaleBitmapDown(convertBase64ToBitmap(sourcePath), -1);
                hideProcessDialog();
                UpdateSubStepThree updateSubStepThree = new UpdateSubStepThree();
                // Uses add, not replace, so this step's view stays in the container beneath step
                // three.
                getFragmentManager().beginTransaction().add(R.id.frame_container, updateSubStepThree).commit();
                new UpdateSubBean();
                List<UpdateSubBean> listBean = new ArrayList<UpdateSubBean>();
                SharedData instance = SharedData.getInstance();
                List<UpdateSubBean> subUpdateBean = instance.subInfoUpdate;
                // With no bean in the shared list, the photo is kept only in theUriPic.
                if (subUpdateBean != null && !subUpdateBean.isEmpty()) {
                    UpdateSubBean bean = subUpdateBean.get(0);
                    // The shared list is replaced by a one-element list holding only the updated
                    // first bean; any other entries are dropped.
                    listBean = new ArrayList<>();
                    bean.setEncodeWithFaceImage(encodeImageBitmap(theUriPic));
                    bean.setWithFaceImage(theUriPic);
                    listBean.add(bean);
                    instance.subInfoUpdate = listBean;
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
        }
    }

    /**
     * Uses integer division on each side, so 1001 / 3 gives 333. A side smaller than the divisor
     * becomes 0, which createScaledBitmap rejects with an exception.
     */
    public Bitmap scaleBitmapDown(Bitmap bitmap, int type) {
        int w, h;
        if (type == SCALE_IMAGE_FOR_API) {
            w = 2;
            h = 2;
        } else {
            w = 3;
            h = 3;
        }

        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();

        // Passing false skips filtering, so pixels are picked by nearest-neighbour sampling.
        Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, originalWidth / w, originalHeight / h, false);
        return newBitmap;
    }

    public Bitmap convertBase64ToBitmap(String b64) {
        byte[] imageAsBytes = Base64.decode(b64.getBytes(), Base64.DEFAULT);
        // BitmapFactory returns null when the bytes do not decode to an image.
        return BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
    }

    /**
     * Returns "WIFI" for Wi-Fi and buckets mobile subtypes into "2G", "3G" or "4G". No active
     * network, a disconnected one, other network types and unlisted subtypes all give "UNKNOWN".
     */
    public static String getNetworkClass(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (null != activeNetwork) {
            if (activeNetwork.isConnected()) {
                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                    return "WIFI";
                } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                    switch (activeNetwork.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                            return "2G";
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                            return "2G";
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                            return "2G";
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            return "3G";
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            return "3G";
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                            return "2G";
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                            return "3G";
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                            return "3G";
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                            return "3G";
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                            return "3G";
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                            return "3G";
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            return "3G";
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            return "3G";
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            return "2G";
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            return "4G";
                        default:
                            return "UNKNOWN";
                    }
                }
            }
        }
        return "UNKNOWN";
    }

    // JPEG quality picked from the device year class and the current network type
    public int resizeNumber() {
        try {
            int yearClass = YearClass.get(getActivity());
            String netType = getNetworkClass(getActivity());

            // Higher year classes and faster networks get higher quality. For example, year class
            // 2015 on 3G gives 40, and any "UNKNOWN" network gives 20 in every tier.
            if (yearClass < 2014) {
                if (netType.equals("1G") || netType.equals("2G")) {
                    return 20;
                } else if (netType.equals("3G") || netType.equals("4G")) {
                    return 30;
                } else if (netType.equals("WIFI")) {
                    return 50;
                }

                return 20;
            } else if (yearClass >= 2014 && yearClass <= 2016) {
                if (netType.equals("1G") || netType.equals("2G")) {
                    return 30;
                } else if (netType.equals("3G") || netType.equals("4G")) {
                    return 40;
                } else if (netType.equals("WIFI")) {
                    return 50;
                }

                return 20;
            } else if (yearClass > 2016) {
                if (netType.equals("1G") || netType.equals("2G")) {
                    return 40;
                } else if (netType.equals("3G") || netType.equals("4G")) {
                    return 50;
                } else if (netType.equals("WIFI")) {
                    return 50;
                }

                return 20;
            }

            return 20;

        } catch (Exception ex) {
            Log.e("Error: ", ex.toString());
            new SaveBugLog().logBugByException(getActivity(), "UpdateSubStepFour", "resizeNumber", ex.toString());
            return 20;
        }
    }

    private String encodeImageBitmap(Bitmap bm) {
        String encode64Image = "";
        if (bm != null) {
            try {
                int resize = resizeNumber();

                ByteArrayOutputStream byteArrayOutputStream;

                byteArrayOutputStream = new ByteArrayOutputStream();
                // The quality from resizeNumber is on JPEG's 0 to 100 scale.
                bm.compress(Bitmap.CompressFormat.JPEG, resize, byteArrayOutputStream);

                byte[] b = byteArrayOutputStream.toByteArray();
                // Base64.DEFAULT inserts line breaks into the encoded text.
                encode64Image = Base64.encodeToString(b, Base64.DEFAULT);
            } catch (Exception ex) {
                Log.e("Error: ", ex.toString());
                new SaveBugLog().logBugByException(getActivity(), "UpdateSubStepTwoBackSide", "encodeImageBitmap", ex.toString());
                // Both a null bitmap and a failed encoding yield an empty string.
                return "";
            }
        }
        return encode64Image;
    }

    public void hideProcessDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
    public void showProcessDialog() {
        // A new dialog is built on each call, and hideProcessDialog dismisses only the most recent
        // one.
        progressDialog = new ProgressDialog(act, R.style.MDealerProgressDialog);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(act.getString(R.string.detecting));
        // Shown only while the activity is still present and not finishing.
        if (act != null && !act.isFinishing()) {
            progressDialog.show();
        }
    }
}
