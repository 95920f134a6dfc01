/*
 * Pager adapter that turns positions 0 to 5 into the matching tab fragment, each built with its
 * localized title from DroidInfo.TAB_TITLES. getPageTitle and getIconResId give the title and icon
 * for each position; the count starts at 6 and can be changed with setCount.
 */
package com.dorvatia.hardwareinfo;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.viewpagerindicator.IconPagerAdapter;

class FragmentAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
	/**
	 * Tab icon resources, indexed by page position.
	 */
	private static final int[] ICONS = new int[] {
        R.drawable.device_tab_selector,
        R.drawable.device_tab_selector,
        R.drawable.memory_tab_selector,
        R.drawable.camera_tab_selector,
        R.drawable.battery_tab_selector,
        R.drawable.sensor_tab_selector
    };
	
    /**
     * Number of pages the pager shows; setCount only accepts values from 1 to 10.
     */
    private int mCount = 6;
 
    public FragmentAdapter(FragmentManager fm) {
        super(fm);
    }
 
    @Override
    public Fragment getItem(int position) {
        Fragment fragment=null;
        
        switch(position) {

            case 0:
            	// position % length keeps the title lookup inside the array; with six titles,
            	// position 7 would use title 1.
            	fragment = Device.newInstance(DroidInfo.TAB_TITLES[position % DroidInfo.TAB_TITLES.length]);
            	break;
            case 1:
            	fragment = SystemInfo.newInstance(DroidInfo.TAB_TITLES[position % DroidInfo.TAB_TITLES.length]);
            	break;
            case 2:
            	fragment = Memory.newInstance(DroidInfo.TAB_TITLES[position % DroidInfo.TAB_TITLES.length]);
            	break;
            case 3:
            	fragment = Cameras.newInstance(DroidInfo.TAB_TITLES[position % DroidInfo.TAB_TITLES.length]);
            	break;
            case 4:
            	fragment = Battery.newInstance(DroidInfo.TAB_TITLES[position % DroidInfo.TAB_TITLES.length]);
            	break;
            case 5:
            	fragment = Sensors.newInstance(DroidInfo.TAB_TITLES[position % DroidInfo.TAB_TITLES.length]);
            	break;
            // Positions above 5 can only occur after setCount raises the count; they get a
            // SystemInfo fragment.
            default:
            	fragment = SystemInfo.newInstance(DroidInfo.TAB_TITLES[position % DroidInfo.TAB_TITLES.length]);
            	break;
        }
        return fragment;
    }
 
    @Override
    public CharSequence getPageTitle(int position) {
        return DroidInfo.TAB_TITLES[position % DroidInfo.TAB_TITLES.length];
    }

    @Override
    public int getCount() {
        return mCount;
    }
 
    public void setCount(int count) {
        // Counts outside 1 to 10 are ignored; an accepted count tells the pager to rebuild its
        // pages.
        if (count > 0 && count <= 10) {
            mCount = count;
            notifyDataSetChanged();
        }
    }
    
    @Override
    public int getIconResId(int index) {
      return ICONS[index];
    }
}
