/*
 * Supplies the rows of a navigation drawer from a list of NavDrawerItem. Three row kinds are used.
 * Position 0 is a header showing an account name from shared preferences, positions 3 and size
 * minus 3 are sub-headers, and all other positions are plain items. getItemViewType reports the
 * same split, so the list hands back only recycled rows of the matching layout.
 */
package com.alnerix.mdealer.slidingmenu.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnerix.mdealer.R;
import com.alnerix.mdealer.slidingmenu.model.NavDrawerItem;

import java.util.ArrayList;

public class NavDrawerListAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<NavDrawerItem> navDrawerItems;
	
	public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems){
		this.context = context;
		this.navDrawerItems = navDrawerItems;
	}

	@Override
	public int getCount() {
		return navDrawerItems.size();
	}

	@Override
	public Object getItem(int position) {		
		return navDrawerItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the three values getItemViewType returns: 0, 1 and 2.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return 0;
		} else if (position == navDrawerItems.size() - 3 || position == 3) {
			return 1;
		}
		return 2;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 LayoutInflater inflater = (LayoutInflater) context
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
        // A layout is inflated only for a new row; a recycled row already has the layout for its
        // type.
        if (convertView == null) {
        	
        	if(position==0){
        		convertView = inflater.inflate(R.layout.drawer_list_header_item, null);
    			TextView textViAccount = (TextView) convertView.findViewById(R.id.textView_account);
    			// The name comes from key "1" of preferences file "0", or "N/A" if that key is
    			// absent; it is set only when the header is first inflated.
    			SharedPreferences pref = context.getSharedPreferences("0", Context.MODE_PRIVATE);
    			String employeeName=pref.getString("1", "N/A");
    			textViAccount.setText(employeeName);
    			
    		} 
    		else if(position==navDrawerItems.size()-3){
        		convertView = inflater.inflate(R.layout.drawer_list_sub_header_item, null);
    		}
    		else if(position==3){
        		convertView = inflater.inflate(R.layout.drawer_list_sub_header_item, null);
    		}
    		else{convertView = inflater.inflate(R.layout.drawer_list_item, null);}
        
        
            
        }
         
        // All three layouts are expected to contain icon and title views, since both are filled
        // here for every row.
        ImageView imgIcon = (ImageView) convertView.findViewById(R.id.icon);
        TextView txtTitle = (TextView) convertView.findViewById(R.id.title);
        
        imgIcon.setImageResource(navDrawerItems.get(position).getIcon());        
        txtTitle.setText(navDrawerItems.get(position).getTitle());
        
        
        
        return convertView;
	}

}
