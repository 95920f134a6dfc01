/*
 * Shows the device's total and available RAM, the Java heap limit, and internal and external
 * storage sizes in a fragment. onCreateView inflates the layout once and hands back the same view
 * on later calls, while onResume, on its first run only, looks up the labels and calls
 * setMemoryInfo, setExternalStorage and setInternalStorage to fill them. Storage figures come from
 * StatFs block counts times block size, turned into MB. They are shown as MB below 1024, otherwise
 * as GB with one decimal, and free space carries a rounded percentage. A failure puts a
 * placeholder text in the label, or for external storage swaps the detected layout for a
 * not-detected message.
 */
package com.dorvatia.hardwareinfo;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;

public final class Memory extends Fragment {
	private TextView tvJavaHeap, tvTotalRAM, tvAvailableRAM,
		tvExternalTotal, tvExternalAvailable,
		tvInternalTotal, tvInternalAvailable,
		externalNotDetected;
	private LinearLayout externalDetected;
	/**
	 * Set true after the first fill in onResume, so later resumes neither look up the labels again
	 * nor recompute the values.
	 */
	private boolean done = false;
	/**
	 * Kept across onCreateView calls so the filled-in layout is reused instead of being inflated
	 * empty again.
	 */
	private View view = null;
	public Memory() {}
	
	public static Memory newInstance(String text) {
		return new Memory();
    }
    
    public static enum ValueType {
    	inKB, inMB, inGB
    }
    /**
     * Integer division truncates toward zero: 1,610,612,736 bytes gives "1536 MB" with inMB, and
     * 3,500,000,000 bytes gives "3 GB" with inGB.
     */
    public String convertSize(ValueType type, long size) {
    	String newStr = DroidInfo.UNKNOWN;
    	switch(type) {
    	case inKB:
    		newStr = size / 1024 + " KB";
    		break;
    	case inMB:
    		newStr = size / (1024 * 1024) + " MB";
    		break;
    	case inGB:
    		newStr = size / (1024 * 1024 * 1024) + " GB";
    		break;
    	}
		return newStr;
    }
    
    /**
     * Both conditions must hold, so storage that is mounted but not removable returns false and
     * sends setExternalStorage to its /mnt/ scan.
     */
    public boolean externalMemoryAvailable() {
    	return	Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
	    		&& Environment.isExternalStorageRemovable();
    }

    // Reads MemTotal (in kB) from the first line of /proc/meminfo and returns it in bytes
    public long getTotalMemory() {
        long total_memory = -1;

        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"), 8192);
            // A line such as "MemTotal:  2048000 kB" splits on whitespace into "MemTotal:",
            // "2048000" and "kB". Index 1 times 1024L gives 2,097,152,000 bytes, and the L makes
            // the product a long.
            total_memory = Integer.valueOf(reader.readLine().split("\\s+")[1]) * 1024L;
            reader.close();
            return total_memory;
        } catch (IOException e) {
            // -1 means unknown; setMemoryInfo shows UNKNOWN for any result that is not positive.
            return -1;
        }
    } 

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// A view that already has a parent cannot be added to another, so the reused view is
    	// detached from its old container before it is returned.
    	if(view==null) {
    		view = inflater.inflate(R.layout.memory, container, false);
    	} else if (view.getParent() != null) {
    		((ViewGroup)view.getParent()).removeView(view);
    	}
    	return view;
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	if (!done) {
    		// These lookups search the activity's view hierarchy rather than the fragment's view,
    		// so the fragment layout must be attached to the activity by the time onResume runs.
    		tvTotalRAM = (TextView) getActivity().findViewById(R.id.tvTotalRAM);
    		tvAvailableRAM = (TextView) getActivity().findViewById(R.id.tvAvailableRAM);
    		tvJavaHeap  = (TextView) getActivity().findViewById(R.id.tvJavaHeap);
    		tvExternalTotal  = (TextView) getActivity().findViewById(R.id.tvExternalTotal);
    		tvExternalAvailable  = (TextView) getActivity().findViewById(R.id.tvExternalAvailable);
    		
    		externalDetected = (LinearLayout) getActivity().findViewById(R.id.externalDetected);
    		externalNotDetected = (TextView) getActivity().findViewById(R.id.externalNotDetected);
    		
    		tvInternalTotal  = (TextView) getActivity().findViewById(R.id.tvInternalTotal);
    		tvInternalAvailable  = (TextView) getActivity().findViewById(R.id.tvInternalAvailable);
    		setMemoryInfo();
    		setExternalStorage();
        	setInternalStorage();
    		done = true;
    	}
    }
	
    public void setExternalStorage() {
		double megAvailable=0;
		double megTotal=0;
		
		try {
		    if (externalMemoryAvailable()) {
		    	StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		    	// The double cast makes the product floating point before any int arithmetic can
		    	// wrap. For example, 500,000 free blocks of 4096 bytes give 1953.125 MB.
		    	megAvailable = (double)stat.getFreeBlocks()*stat.getBlockSize() / (1024 * 1024);
		    	megTotal = (double)stat.getBlockCount()*stat.getBlockSize() / (1024 * 1024);
		    } else {
		        // No removable storage reported; look for a writable mount under /mnt/ instead
		        File storageDir = new File("/mnt/");
		        try {
		            if (storageDir.isDirectory()) {
		                String[] dirList = storageDir.list();
		                // Every entry except sdcard is checked, and each writable directory
		                // overwrites the previous figures, so the last one in list order is the
		                // one shown.
		                for (int i=0; i<dirList.length; i++) {
		                    if (!dirList[i].equals("sdcard")) {
		                        File externSD = new File("/mnt/" + dirList[i]);
		                        if (externSD.exists() && externSD.isDirectory() &&
		                            externSD.canWrite()) {
		                        	StatFs stat = new StatFs(externSD.getPath());
		                        	megAvailable = (double)stat.getFreeBlocks()*stat.getBlockSize() / (1024 * 1024);
		                        	megTotal = (double)stat.getBlockCount()*stat.getBlockSize() / (1024 * 1024);
		                        }
		                    }
		                }
		            }
		            // A total of zero means no writable mount was found, and returning here also
		            // avoids the percentage division below.
		            if (megTotal == 0) {
		            	externalDetected.setVisibility(View.GONE);
		            	externalNotDetected.setVisibility(View.VISIBLE);
		            	return;
		            }
		        } catch (Exception e) {
		        	// The outer catch shows the not-detected text.
		        	throw e;
		        }
		    }
		    
		    // For example, 1953.125 MB free of 7812.5 MB gives 25.
		    float percent = (float) (megAvailable / megTotal) * 100;
		    DecimalFormat newFormat = new DecimalFormat("#.#");
		    String strMegAvailable = newFormat.format(megAvailable);
		    String strMegTotal = newFormat.format(megTotal);
		    // At 1024 MB and above, the value is shown in GB, so 1953.125 MB becomes "1.9 GB
		    // (25%)".
		    if (megAvailable < 1024) {
		    	tvExternalAvailable.setText(strMegAvailable + " MB (" + Math.round(percent) +"%)");
		    } else {
		    	tvExternalAvailable.setText(newFormat.format(megAvailable / 1024)+" GB ("+Math.round(percent)+"%)");
		    }
		    if (megTotal < 1024) {
				tvExternalTotal.setText(strMegTotal + " MB");
		    } else {
		    	tvExternalTotal.setText(newFormat.format(megTotal / 1024)+" GB");
		    }	
		} catch (Exception e) {
			// Any exception from either branch ends up here and gives the same not-detected
			// display as the empty scan.
			externalDetected.setVisibility(View.GONE);
        	externalNotDetected.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Reads the filesystem holding the data directory with the int-returning StatFs getters and
	 * shows it in the same MB/GB format as external storage.
	 */
	@SuppressWarnings("deprecation")
	public void setInternalStorage() {
		double availableMB=0;
		double totalMB = 0;
		DecimalFormat newFormat; 
		try {
	    	StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
			availableMB = (double)stat.getFreeBlocks()*stat.getBlockSize() / (1024 * 1024);
			totalMB = (double)stat.getBlockCount()*stat.getBlockSize() / (1024 * 1024);
	    	
	        float percent = (100 * ((float) availableMB/ (float) totalMB));
	        newFormat = new DecimalFormat("#.#");
			String strAvailable = newFormat.format(availableMB);
			String strTotal = newFormat.format(totalMB);
			
			if (availableMB < 1024) {
				tvInternalAvailable.setText(strAvailable + " MB ("+ Math.round(percent) +"%)");
		    } else {
		    	tvInternalAvailable.setText(newFormat.format(availableMB / 1024)+" GB ("+ Math.round(percent) +"%)");
		    }
		    if (totalMB < 1024) {
				tvInternalTotal.setText(strTotal+ " MB");
		    } else {
		    	tvInternalTotal.setText(newFormat.format(totalMB / 1024)+" GB");
		    }
		}
		catch(Exception e) {
			e.printStackTrace();
			// Both labels show NOT_AVAILABLE together, even if only one figure failed.
			tvInternalTotal.setText(DroidInfo.NOT_AVAILABLE);
			tvInternalAvailable.setText(DroidInfo.NOT_AVAILABLE);
		}
	    
	}
	
	@SuppressLint("NewApi")
	public void setMemoryInfo() {
		
		long totalRAM = 0;
		ActivityManager actManager;
		ActivityManager.MemoryInfo memInfo;
		try {
	    	// Before JELLY_BEAN, MemoryInfo has no totalMem field, so the total is read from
	    	// /proc/meminfo instead.
	    	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
	    		totalRAM = getTotalMemory();
	    		if(totalRAM > 0) {
	    			tvTotalRAM.setText(convertSize(ValueType.inMB, totalRAM));
	    		} else {
	    			tvTotalRAM.setText(DroidInfo.UNKNOWN);
	    		}
	    	} else {
	    		actManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
	    		memInfo = new ActivityManager.MemoryInfo();
	            actManager.getMemoryInfo(memInfo);
	    		tvTotalRAM.setText(convertSize(ValueType.inMB, memInfo.totalMem));
	    		// Kept for the percentage below, where it stays 0 after an exception or -1 when
	    		// /proc/meminfo failed, and either value leaves the percentage out.
	    		totalRAM = memInfo.totalMem;
	    	}

		} catch (Exception e) {
			tvTotalRAM.setText(DroidInfo.UNKNOWN);
		}
		long availableRAM;
		Float percent = (float) 0;
		try {
			actManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
			memInfo = new ActivityManager.MemoryInfo();
	        actManager.getMemoryInfo(memInfo);
			availableRAM = memInfo.availMem;
			if (totalRAM > 0) {
				// For example, 786,432,000 bytes available of 2,097,152,000 gives 37.5, so the
				// label reads "750 MB (38%)".
				percent = (100 * ((float) availableRAM/ (float) totalRAM));
				tvAvailableRAM.setText(convertSize(ValueType.inMB, memInfo.availMem) + " ("+Math.round(percent)+"%)");
			} else {
				tvAvailableRAM.setText(convertSize(ValueType.inMB, memInfo.availMem));
				
			}
		} catch (Exception e) {
			tvAvailableRAM.setText(DroidInfo.UNKNOWN);
		}
		
		try {
			// maxMemory is the largest heap the VM will try to use, so it is the per-app limit and
			// not the current usage. On an exception, the label keeps its layout text.
			long max = Runtime.getRuntime().maxMemory();
			tvJavaHeap.setText(convertSize(ValueType.inMB, max));
		} catch (Exception e){
			
		}
	}

}
