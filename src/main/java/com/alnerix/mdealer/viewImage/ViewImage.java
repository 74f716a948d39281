/*
 * Shows a swipeable gallery of images taken from the shared image list. onCreate reads that list
 * and decodes each non-empty Base64 entry into a downsampled bitmap. Each bitmap is wrapped in an
 * inflated page layout, and the pages are handed to an ImageAdapter on the ViewPager. Any
 * exception while building the pages is logged and leaves the pager without an adapter. Both back
 * controls close the screen through onBackPressed.
 */
package com.alnerix.mdealer.viewImage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alnerix.mdealer.BO.Image;
import com.alnerix.mdealer.Log.SaveBugLog;
import com.alnerix.mdealer.R;
import com.alnerix.mdealer.common.SharedData;
import com.rd.PageIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class ViewImage extends Activity implements View.OnClickListener {
    private ArrayList<Image> lstImages;
    private ImageView imageView_back;
    private TextView textView_back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_image);
        // The list is read once here and kept in lstImages, which createPageList iterates. A null
        // or empty list skips the pager setup, but the indicator and back controls are still
        // wired.
        lstImages = SharedData.getInstance().imageItems;
        if (lstImages != null && !lstImages.isEmpty()) {
            List<View> pageList = createPageList();
            // createPageList returns null when any entry throws, for example on Base64 text that
            // fails to decode, so in that case no adapter is set at all.
            if(pageList != null) {
                ImageAdapter adapter = new ImageAdapter();
                adapter.setData(pageList);
                ViewPager viewPager = findViewById(R.id.viewPager);
                viewPager.setAdapter(adapter);
            }
        }
        PageIndicatorView pageIndicatorView = findViewById(R.id.pageIndicatorView);
        pageIndicatorView.setSelectedColor(Color.rgb(16, 116,106));
        pageIndicatorView.setUnselectedColor(Color.GRAY);

        imageView_back = (ImageView) findViewById(R.id.imageView_back);
        textView_back = (TextView) findViewById(R.id.textView_back);
        imageView_back.setOnClickListener(this);
        textView_back.setOnClickListener(this);
    }
    private List<View> createPageList(){
        try {
            List<View> pageList = new ArrayList<>();
            if (lstImages != null && !lstImages.isEmpty()) {
                for (int i = 0; i < lstImages.size(); i++) {
                    String data = lstImages.get(i).getData();
                    // Entries with null or empty data are skipped, so the page count can be
                    // smaller than the image count.
                    if (data
                            != null && !data.equals("")) {
                        Bitmap bitmap = base64ToBitmap(data);
                        if (createPageView(bitmap) != null) {
                            pageList.add(createPageView(bitmap));
                        }
                    }
                }
            }
            return pageList;
        }catch(Exception ex){
            Log.e("Error: ", ex.toString());
            SaveBugLog sb = new SaveBugLog();
            sb.logBugByException(this,"ViewImage", "createPageList", ex.toString());
            return null;
        }
    }
    private View createPageView(Bitmap bitmap){
        try {
            LayoutInflater myInflater = (LayoutInflater) this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent so the view stays unattached; ImageAdapter attaches it
            // to the pager when the page is instantiated.
            View view = myInflater.inflate(R.layout.view_image_item, null);
            ImageView imageView = (ImageView) view
                    .findViewById(R.id.imageView);
            imageView.setImageBitmap(bitmap);
            return view;
        }catch(Exception ex){
            Log.e("Error: ", ex.toString());
            SaveBugLog sb = new SaveBugLog();
            sb.logBugByException(this,"ViewImage", "createPageView", ex.toString());
            return null;
        }

    }

    private Bitmap base64ToBitmap(String encodedImg) {
        byte[] decodedString = Base64.decode(encodedImg.getBytes(), Base64.DEFAULT);
        Bitmap decodedByte;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        // A sample size of 2 halves each dimension, so a 1000 by 800 image decodes to a 500 by 400
        // bitmap using a quarter of the memory.
        options.inSampleSize = 2;
        // BitmapFactory returns null for bytes it cannot decode, and that null is still passed on,
        // leaving the page's ImageView empty.
        decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length, options);
        return decodedByte;
    }
    public void onClick(View v){
        switch (v.getId()){
            case R.id.imageView_back:
                this.onBackPressed();
                break;
            case R.id.textView_back:
                this.onBackPressed();
                break;
        }
    }
}
