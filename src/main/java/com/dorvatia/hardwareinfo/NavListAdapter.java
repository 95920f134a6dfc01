/*
 * Builds the rows of the navigation list, one per title, each with an icon chosen by position. The
 * row whose position equals DroidInfo.currentSelected gets the highlighted background and the
 * "_on" icon, and the others get a transparent background and the plain icon. Both icon arrays
 * hold six entries, so the titles array needs no more than six entries for every row to find an
 * icon.
 */
package com.dorvatia.hardwareinfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class NavListAdapter extends BaseAdapter {
 
    Context context;
    String[] mTitle;
    LayoutInflater inflater;
    /**
     * Positions are device, system, memory, camera, battery and sensor, in the same order as the
     * titles.
     */
    int[] mIcon = {R.drawable.device_tab, R.drawable.system_tab, R.drawable.memory_tab,
    		R.drawable.camera_tab, R.drawable.battery_tab, R.drawable.sensor_tab};
    /**
     * Same order as mIcon, so one position picks the matching pair.
     */
    int[] mIcon_selected = {R.drawable.device_tab_on, R.drawable.system_tab_on, R.drawable.memory_tab_on,
    		R.drawable.camera_tab_on, R.drawable.battery_tab_on, R.drawable.sensor_tab_on};
 
    public NavListAdapter(Context ctx, String[] titles) {
    	context = ctx;
        mTitle = titles;
    }
 
    @Override
    public int getCount() {
        return mTitle.length;
    }
 
    @Override
    public Object getItem(int position) {
        return mTitle[position];
    }
 
    @Override
    public long getItemId(int position) {
        return position;
    }
 
    @Override
    public View getView(int position, View v, ViewGroup parent) {
    	
    		// Get layout for row
    		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		// A new row is inflated on every call and replaces any passed-in view. Passing parent
    		// with false gives the row its layout params without attaching it.
    		v = inflater.inflate(R.layout.imagelist_row_item, parent, false);
    	
    	// Set text
    	TextView title = (TextView) v.findViewById(R.id.title);
    	title.setText(mTitle[position]);
    	
    	// Set icon and highlight the selected row
         ImageView img = (ImageView) v.findViewById(R.id.icon);
         // Both branches set the background and the icon, so every row shows the selection state
         // at the time it was built.
         if(DroidInfo.currentSelected==position) {
        	 v.setBackgroundResource(R.color.button_norm);
        	 img.setImageResource(mIcon_selected[position]);
         }
         else{
        	 v.setBackgroundResource(android.R.color.transparent);
        	 img.setImageResource(mIcon[position]);
         }
         
        return v;
         
    }
 
}
