/*
 * Sends one Bitmap to the Cloud Vision annotate endpoint for document text detection off the main
 * thread and reports the outcome to a ScanIDResponse delegate. detectImage stores the activity and
 * bitmap in fields, shows loading and starts an AsyncTask. The background step builds the client,
 * JPEG-encodes the bitmap, runs the request and reduces the reply to one string, or "" on a
 * request failure. onPostExecute then hides loading, writes a TransLog row through TransLogDB and
 * calls detectSuccess or detectFailed. cancelDetect sets a flag that makes the next onPostExecute
 * skip all of this. The delegate must be assigned before detectImage, which calls it at once.
 */
package com.alnerix.mdealer.IDScanner;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.vision.v1.Vision;
import com.google.api.services.vision.v1.VisionRequest;
import com.google.api.services.vision.v1.VisionRequestInitializer;
import com.google.api.services.vision.v1.model.AnnotateImageRequest;
import com.google.api.services.vision.v1.model.AnnotateImageResponse;
import com.google.api.services.vision.v1.model.BatchAnnotateImagesRequest;
import com.google.api.services.vision.v1.model.BatchAnnotateImagesResponse;
import com.google.api.services.vision.v1.model.EntityAnnotation;
import com.google.api.services.vision.v1.model.Feature;
import com.google.api.services.vision.v1.model.Image;
import com.alnerix.mdealer.Log.SaveBugLog;
import com.alnerix.mdealer.database.TransLog;
import com.alnerix.mdealer.database.TransLogDB;
import com.alnerix.mdealer.login.Login;
import com.alnerix.mdealer.utils.GetDateTime;
import com.alnerix.mdealer.utils.PackageManagerUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class IDScannerPresenter {
    private final static String CLOUD_VISION_API_KEY = "YOUR_CLOUD_VISION_API_KEY";
    /**
     * Header names under which initializeVisionRequest attaches the app's package name, and the
     * signature returned by PackageManagerUtils, to each request.
     */
    private final static String ANDROID_CERT_HEADER = "X-Android-Cert";
    private final static String ANDROID_PACKAGE_HEADER = "X-Android-Package";
    private final static String TAG = IDScannerPresenter.class.getSimpleName();


    /**
     * Receives all callbacks and is assigned by the caller; cancelDetect does nothing while it is
     * null.
     */
    public ScanIDResponse delegate = null;
    /**
     * Kept in fields rather than passed to the task, so the task reads whatever the latest
     * detectImage call stored. The activity supplies the package data for the headers and the
     * context for preferences and the log database.
     */
    private Activity activity;
    private Bitmap bitmap;
    /**
     * Set by cancelDetect and cleared by the onPostExecute that consumes it, so one cancel
     * suppresses one result.
     */
    private boolean isCancel;

    public IDScannerPresenter() {
        bitmap = null;
        isCancel = false;
    }

    /**
     * Loading is shown before the request starts and is hidden again by onPostExecute or
     * cancelDetect.
     */
    public void detectImage(Activity activity, Bitmap b) {
        delegate.showLoading(true);
        bitmap = b;
        this.activity = activity;
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of queueing
        // behind them on the default serial executor.
        new AsynTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Its parameters are unused. The String result is the detected text, or empty when the request
     * fails or finds no text.
     */
    private class AsynTask extends AsyncTask<Object, Void, String> {
        @Override
        protected String doInBackground(Object... params) {
            try {
                HttpTransport httpTransport = AndroidHttp.newCompatibleTransport();
                JsonFactory jsonFactory = GsonFactory.getDefaultInstance();

                // The superclass call adds the key first; the package and signature headers are
                // then set on each request this client builds.
                VisionRequestInitializer requestInitializer =
                        new VisionRequestInitializer(CLOUD_VISION_API_KEY) {
                            @Override
                            protected void initializeVisionRequest(VisionRequest<?> visionRequest)
                                    throws IOException {
                                super.initializeVisionRequest(visionRequest);

                                String packageName = activity.getPackageName();
                                visionRequest.getRequestHeaders().set(ANDROID_PACKAGE_HEADER, packageName);

                                String sig = PackageManagerUtils.getSignature(activity.getPackageManager(), packageName);
                                visionRequest.getRequestHeaders().set(ANDROID_CERT_HEADER, sig);
                            }
                        };

                Vision.Builder builder = new Vision.Builder(httpTransport, jsonFactory, null);
                builder.setVisionRequestInitializer(requestInitializer);
                // A system property, when set, replaces the service root URL; otherwise the
                // builder's default root stays in place.
                if (System.getProperty("mdealer.vision") != null)
                    builder.setRootUrl(System.getProperty("mdealer.vision"));

                Vision vision = builder.build();

                List<Feature> featureList = new ArrayList<>();

                Feature textDetection = new Feature();
                textDetection.setType("DOCUMENT_TEXT_DETECTION");
                // Up to 10 results may come back, but convertResponseToString reads only the first
                // text annotation.
                textDetection.setMaxResults(10);
                featureList.add(textDetection);

                List<AnnotateImageRequest> imageList = new ArrayList<>();
                AnnotateImageRequest annotateImageRequest = new AnnotateImageRequest();
                annotateImageRequest.setImage(getBase64EncodedJpeg(bitmap));
                annotateImageRequest.setFeatures(featureList);
                imageList.add(annotateImageRequest);

                BatchAnnotateImagesRequest batchAnnotateImagesRequest =
                        new BatchAnnotateImagesRequest();
                batchAnnotateImagesRequest.setRequests(imageList);

                Vision.Images.Annotate annotateRequest =
                        vision.images().annotate(batchAnnotateImagesRequest);
                // The request body is uploaded uncompressed.
                annotateRequest.setDisableGZipContent(true);
                Log.d(TAG, "sending request");

                BatchAnnotateImagesResponse response = annotateRequest.execute();
                return convertResponseToString(response);

            } catch (GoogleJsonResponseException e) {
                Log.d(TAG, "failed to make API request because " + e.getContent());
            } catch (IOException e) {
                Log.d(TAG, "failed to make API request because of other IOException " +
                        e.getMessage());
            }
            return "";
        }

        /**
         * Runs on the main thread after doInBackground, so the delegate callbacks and the database
         * write happen there.
         */
        protected void onPostExecute(String result) {
            if (!isCancel) {
                Log.d(TAG, result);
                delegate.showLoading(false);

                // Start and end time are both taken here, after the request has finished, so the
                // row records when the result arrived rather than how long the request took.
                TransLog log = new TransLog();
                // The user name comes from private preferences and is empty when the entry is
                // missing.
                String userName = activity.getSharedPreferences("0", Context.MODE_PRIVATE).getString("1", "");
                log.setStartTime(GetDateTime.getDateWhitMilliseconds());
                log.setClassName(activity.getClass().toString());
                log.setToken(Login.token);
                log.setUserName(userName);
                log.setSignalType(SaveBugLog.getNetworkClass(activity));
                log.setOsSystem("Android");
                log.setOsVersion(SaveBugLog.getVersion(activity));
                log.setRequest("");
                log.setResponse("");
                log.setEndTime(GetDateTime.getDateWhitMilliseconds());

                TransLogDB db = new TransLogDB(activity);

                // An empty result covers both a failed request and an image with no text
                // annotations. Both are logged with error code 99 and reported as a failed
                // request.
                if ("".equals(result)){
                    log.setMethodName("IDScannerPresenter");
                    log.setErrorMessage("Google Vision Detech Fail");
                    log.setWsCode("Google Vision Detech Fail");
                    log.setErrorCode("99");
                    db.insertLog(log);
                    delegate.detectFailed("Failed to make API request");
                }else{
                    log.setMethodName("IDScannerPresenter");
                    log.setErrorMessage("");
                    log.setWsCode("Google Vision Detech Success");
                    // Only the success row stores the detected text as its response.
                    log.setResponse(result);
                    log.setErrorCode("0");
                    db.insertLog(log);
                    delegate.detectSuccess(result);
                }
            } else {
                // Clearing the flag here lets the next detection report normally.
                isCancel = false;
            }
        }
    }

    /**
     * Only one image was sent, so the first response is the one to read. Its first text
     * annotation's description holds the full detected text, which the scanner classes split on
     * newlines. No annotations gives an empty string.
     */
    private String convertResponseToString(BatchAnnotateImagesResponse response) {
        StringBuilder message = new StringBuilder();
        List<EntityAnnotation> texts = response.getResponses().get(0).getTextAnnotations();
        if (texts != null) {
            message.append(texts.get(0).getDescription());
        }else{
            message.append("");
        }

        return message.toString();
    }

    /**
     * Compresses the bitmap to JPEG at quality 90, and encodeContent base64-encodes those bytes
     * into the Image content.
     */
    private Image getBase64EncodedJpeg(Bitmap bitmap) {
        Image image = new Image();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream);
        byte[] imageBytes = byteArrayOutputStream.toByteArray();
        image.encodeContent(imageBytes);
        return image;
    }

    /**
     * Loading is hidden at once. The background request still runs, and onPostExecute drops its
     * result.
     */
    public void cancelDetect() {
        if (delegate != null) {
            isCancel = true;
            delegate.showLoading(false);
        }
    }
}
