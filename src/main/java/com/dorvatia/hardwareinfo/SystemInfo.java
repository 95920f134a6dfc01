package com.dorvatia.hardwareinfo;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fragment showing CPU, kernel and GPU details plus a live view of total CPU load, running process
 * count and each core's clock. The static flags outlive any one instance, so a recreated fragment
 * can tell whether data was already collected.
 */
public final class SystemInfo extends Fragment {
	/*	===================================================================
	 * 		variables
	 * 	===================================================================	*/
	private static final int GL_REQUEST_CODE = 1001;					// request code for OpenGL ES info
	/**
	 * Set once the first full collection in onResume has run; later resumes only restart the
	 * polling threads.
	 */
	public static boolean done = false;									// done loading
	/**
	 * Both polling loops test this at the top of each pass, so clearing it stops them within one
	 * sleep (1 to 1.5 s). Each loop also ends once its own fragment has left its activity, as on
	 * rotation, where a new instance starts its own threads.
	 */
	public static boolean notPaused = false;							//used to check if onPaused has been called	
	/**
	 * Set together with clearing notPaused, so the next onResume knows the threads were stopped
	 * and must be restarted.
	 */
	public static boolean fromPause = false;							// used to determine if the fragment was called from onPause
	public static float prevUtilization = 0;

	
	// CPU static information
	private String cpuArchitecture = DroidInfo.NOT_AVAILABLE;					// cpu architecture - specified under "Processor"
	private String cpuClockSpeed = DroidInfo.NOT_AVAILABLE;						// cpu bogo mips - generally specified under "BogoMIPS"
	private String cpuFeatures = DroidInfo.NOT_AVAILABLE;						// cpu features - specified under "Features"
	private String cpuGovernor = DroidInfo.NOT_AVAILABLE;						// cpu governor
	

	//CPU running information
	private float cpuUtilPerc = 0;								// 	cpu utilization percent
	private LinearLayout linCurrentRunning = null;					//	linear layout of running information
	/**
	 * Created on the thread that builds the fragment, which is the UI thread, so the polling
	 * threads change views only by posting here. Message codes: 0 = refresh per-core clocks, 1 =
	 * hide the core row at arg1, 2 = show total load and process count.
	 */
	private Handler cpuLoadMessageHandler = new Handler() {		//	updates the views with values from the running threads
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// A zero entry in currFreq means the core's frequency file could not be read, shown as
			// idle.
			case 0:
				for (int i = 0; i < procCount; i++) {
					int freq = currFreq[i];
					String status;
					if (freq > 0)
						status = currFreq[i] + " MHz";
					else
						status = DroidInfo.IDLE;
					tvIndividualCores[i].setText(Html.fromHtml(status));
				}
				break;
			case 2:
				tvCurrentLoad.setText(String.format("%.2f", cpuUtilPerc)+ "%");
				tvTotalProcesses.setText(cpuProcesses.trim());
				break;
			case 1:
				linIndividualCores[msg.arg1].setVisibility(View.GONE);
				break;
			}
		}
	};
	private String cpuProcesses = DroidInfo.NOT_AVAILABLE;
	private TextView tvCurrentLoad;//  current load
	private TextView tvTotalProcesses;//   total processes
	private Thread cpuUtilizationThread = null;// thread that runs to get and set the CPU utilization percentage

	//	Individual core thread
	private TextView[] tvIndividualCores;// individual cores clock speed
	private Thread coreThread = null;// thread to update the individual cores
	private LinearLayout[] linIndividualCores;// linear layout of each individual core
	private int procCount;// number of cores
	private int[] currFreq;// current clock of each core in MHz

	// CPU static information TextViews
	private TextView tvArchitecture;// cpu architecture
	private TextView tvBoard;// platform
	private TextView tvInstructionSets;// available instruction sets
	private TextView tvCPUFeatures;// cpu features
	private TextView tvCores;// number of cores
	private TextView tvCPUGovernor;// cpu governor used
	private TextView tvClockSpeed;// cpu clock speed

	// OS static information TextViews
	private TextView tvKernelVersion;// linux kernel version
	private TextView tvKernelArchitecture;// cpu architecture used in linux kernel

	// GPU static information TextViews
	private TextView tvGPUVendor;// gpu vendor name
	private TextView tvRenderer;// gpu renderer
	private TextView tvOpenGL;// supported OpenGL ES version
	
	private View view = null;// view associated to this fragment
	
	/**
	 * Returns cpu0's current frequency in MHz (the file holds kHz, so 1512000 becomes 1512), or -1
	 * if it cannot be read or parsed.
	 */
	public static int getCurrCPUFreqMHz() {
		int currCPUFreq = -1;
		try {
			RandomAccessFile reader = new RandomAccessFile(
					"/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq", "r");
			String line = reader.readLine();

			currCPUFreq = Integer.parseInt(line) / 1000;
			reader.close();
		} catch (Exception exe) {
			currCPUFreq = -1;
		}

		return currCPUFreq;
	}
	
	/*
	 * 	Get OpenGL ES version
	 */
	private static String getGlESVersion(Context context) {
		ConfigurationInfo configInfo = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getDeviceConfigurationInfo();
		if (configInfo != null) {
			// reqGlEsVersion packs the major version in the upper 16 bits and the minor in the
			// lower 16.
			if (configInfo.reqGlEsVersion != ConfigurationInfo.GL_ES_VERSION_UNDEFINED) {
					int major = getMajorVersion(configInfo.reqGlEsVersion);
					int minor = getMinorVersion(configInfo.reqGlEsVersion);
					return "OpenGL ES " + major + "." + minor;
			}
		}
		// Used when there is no configuration info or the version is undefined.
		return "OpenGL ES 1.0";
	}
	
	/**
	 * Highest frequency in MHz that cpu0 has actually spent time at, falling back to
	 * cpuinfo_max_freq when time_in_state cannot be opened; 0 if neither gives a value.
	 */
	public static int getMaxCPUFreqMHz() {

		int maxFreq = 0;
		boolean found = false;
		RandomAccessFile reader = null;




		try {
		reader = new RandomAccessFile(
				"/sys/devices/system/cpu/cpu0/cpufreq/stats/time_in_state",
				"r");


		} catch (Exception e) {
		}



		// without time_in_state the reader stays null and the close below falls back to cpuinfo_max_freq
		while (!found && reader != null) {

		String line="";

		try {
		line = reader.readLine();
		if (line == null) {
		found = true;
		break;
		} else {
		// Each line is "<freq kHz> <time>", e.g. "1512000 340" gives 1512 MHz with a non-zero
		// time.
		final String[] splits = line.split("\\s+");

		int time =Integer.parseInt(splits[1]);
		int freq =Integer.parseInt(splits[0])/1000;

		// Frequencies never used (time 0) are left out of the maximum.
		if(time>0)
		if (freq > maxFreq)
		maxFreq = freq;
		}
		} catch (IOException e) {
		e.printStackTrace();
		}
		}

		try {
			reader.close();
		} catch (Exception e) {
			try{
			reader = new RandomAccessFile(
					"/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq",
					"r");
			
			String line = reader.readLine();


			maxFreq = Integer.parseInt(line) / 1000;
			reader.close();
			}
			catch (Exception ee) {
			}
		}

		return maxFreq;
		}

	
	/**
	 * Minimum frequency in MHz, from scaling_min_freq or, only if that file cannot be opened,
	 * cpuinfo_min_freq; 0 if nothing could be read.
	 */
	public static int getMinCPUFreqMHz() {
		
		int  minFreq= 0;
		RandomAccessFile reader = null;
		try {
			reader = new RandomAccessFile(
					"/sys/devices/system/cpu/cpu0/cpufreq/scaling_min_freq",
					"r");
			
		} catch (Exception e) {
			try {
				reader= new RandomAccessFile(
								"/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq",
								"r");
				
			} catch (Exception ee) {
			}
		}
		
		String line;
		try{
			line = reader.readLine();


			minFreq = Integer.parseInt(line) / 1000;

			reader.close();
		}
		catch(Exception e){
		}

		return minFreq;
	}
	
	/*
	 * 	first number in OpenGL ES version
	 */
	private static int getMajorVersion(int reqGLVersion) {
        // 0x00030001 gives major 3.
        return (reqGLVersion & 0xffff0000) >> 16;
    }
	
	/*
	 * 	second number in OpenGL ES version
	 */
    private static int getMinorVersion(int reqGLVersion) {
        // 0x00030001 gives minor 1.
        return reqGLVersion & 0x0000ffff;
    }
    
    /*
	 * 	generate a new instance of SystemInfo
	 * 	@param	tag	Tag to be used for the instances
	 */
	public static SystemInfo newInstance(String tag) {	    
	    return new SystemInfo();
	}	

	
	/*
	 * 	read a file
	 * 	@param	sFileName	path of the file to read
	 * 	@return	Return the file contents or empty string if failed	
	 */
	private String readFile(String sFileName) {
		// Every line read gets a trailing "\n", so a non-empty result always ends with one; the
		// patterns in matchPattern and the governor trimming depend on that.
		String sText = new String();
		try
		{
		
			RandomAccessFile toRead;
			toRead = new RandomAccessFile(sFileName, "r");
			while (true) {
				String singleLine = toRead.readLine();
				if (singleLine == null)
					break;
				sText = sText + singleLine + "\n";
			} // while

		    toRead.close();
		}
		catch(Exception ex)
		{
			// do nothing here
			// it just needs to return blank...
			sText = "";
		}
		
		return sText;
	}
	
	/*
	 * 	Set the static content of the SystemInfo Devices
	 */
	private void setContent() {

		// Reads only from DroidInfo.systemData, so it must run after onResume has looked up the
		// views and after the keys are filled in.
		tvArchitecture.setText(DroidInfo.systemData.get("cpuArchitecture"));
		tvBoard.setText(DroidInfo.systemData.get("cpuBoard"));
			
		String instructionSets = DroidInfo.systemData.get("instructionSets");
		// A value of one character or less is shown as unavailable.
		if (instructionSets != null && instructionSets.length() > 1)
			tvInstructionSets.setText(instructionSets);
		else
			tvInstructionSets.setText(DroidInfo.NOT_AVAILABLE);
		tvCPUFeatures.setText(DroidInfo.systemData.get("cpuFeatures"));
		tvCores.setText(DroidInfo.systemData.get("cpuCores"));
		tvCPUGovernor.setText(DroidInfo.systemData.get("cpuGovernor"));
		tvClockSpeed.setText(DroidInfo.systemData.get("clockSpeed"));

		tvKernelVersion.setText(DroidInfo.systemData.get("osVersion"));
		tvKernelArchitecture.setText(DroidInfo.systemData.get("osArchitecture"));
		tvRenderer.setText(DroidInfo.systemData.get("gpuRenderer"));
		tvGPUVendor.setText(DroidInfo.systemData.get("gpuVendor"));
		tvOpenGL.setText(DroidInfo.systemData.get("gpuOpenGL"));
	}
    
	
	/*
	 * 	Set the dynamic content of the SystemInfo devices
	 */
    @SuppressWarnings("resource")
	private void setRunningInfo() {


    	// Sized before either thread starts, since coreThread writes currFreq[i] for every i below
    	// procCount.
    	currFreq = new int[procCount];
        
		cpuUtilizationThread = new Thread (new Runnable() 
		{
			private long cpu2Time = 0;
			private long idle2Time = 0;
			RandomAccessFile reader = null;
			public void run() 
			{
				Float utilization = 0.0f;
				try {
					// Each pass reads /proc/stat again; the first line is the aggregate "cpu"
					// line.
					while (notPaused && getActivity() != null) {
						reader = new RandomAccessFile("/proc/stat","r");
					
						String load = reader.readLine();
						String fileText = load;
					
						while (true) {
							String singleLine = reader.readLine();
							if (singleLine == null)
								break;
							fileText = fileText + singleLine + "\n";

						}
						
						// The value is everything after procs_running up to the next newline;
						// readFile-style "\n" appending guarantees one.
						Pattern p1 = Pattern.compile(
								"(.*?)procs_running\\s+(.*?)\n(.*)",
								Pattern.DOTALL);
						Matcher m = p1.matcher(fileText);
						if (m.matches())
							cpuProcesses = m.group(2);
						else
							cpuProcesses = DroidInfo.NOT_AVAILABLE;

						
						// The aggregate line begins "cpu  " with two spaces, so toks[1] is empty
						// and the counters start at toks[2]: user, nice, system, idle, iowait,
						// irq, softirq.
						String[] toks = load.split(" ");
						
						// Busy time is every listed counter except idle.
						long idle1 = Long.parseLong(toks[5]);
						long cpu1 = Long.parseLong(toks[2]) + Long.parseLong(toks[3])
								+ Long.parseLong(toks[4]) + Long.parseLong(toks[6])
								+ Long.parseLong(toks[7]) + Long.parseLong(toks[8]);
					
						reader.close();
						
						utilization = 0.0f;

						try {
							// Previous minus current over previous total minus current total; both
							// differences are negative, so the ratio is positive. Busy 1000 to
							// 1100 with idle 3000 to 3300 gives 100 * (-100 / -400) = 25%. On the
							// first pass the previous values are 0, so the figure covers time
							// since boot.
							utilization = 100 * ((cpu2Time - cpu1) / (float) ((cpu2Time + idle2Time) - (cpu1 + idle1)));
							cpu2Time = cpu1;
							idle2Time = idle1;
						} catch (Exception ae) {
						}
						
						try {
							Thread.sleep(1500);
						} catch (Exception e) {
						}
						
						// Also drops NaN from a zero interval, since every comparison with NaN is
						// false.
						if (utilization > 0 && utilization < 100) {
							cpuUtilPerc = utilization;
							cpuLoadMessageHandler.sendEmptyMessage(2);
						}
					}
				}
				catch (Exception e) {
					try {
						reader.close();
					}
					catch (Exception ioe){
					}
				}

			}
		});
		try {
			cpuUtilizationThread.start();
		} catch (Exception ee) {
			tvCurrentLoad.setText(DroidInfo.NOT_AVAILABLE);
		}
		
		try {
			tvIndividualCores = new TextView[procCount];// initialize the list of
														// textviews
			linIndividualCores = new LinearLayout[procCount];

			// Row ids are looked up by name (core1, tvCore1Clock, ...). If the layout has no row
			// for a core, findViewById returns null and the catch below replaces the running
			// section with a single NOT_AVAILABLE label.
			for (int i = 0; i < procCount; i++) {
				// get id of each row of cores
				String toEnter = "<b>Core" + (i + 1) + "</b>";
				String resIDTv = "tvCore" + (i + 1) + "Clock";
				String resIDLin = "core" + (i + 1);
				linIndividualCores[i] = (LinearLayout) getActivity().findViewById(
						getResources().getIdentifier(resIDLin, "id",
								getActivity().getPackageName()));
				linIndividualCores[i].setVisibility(View.VISIBLE);
				// get id of each text view of cores
				tvIndividualCores[i] = (TextView) getActivity().findViewById(
						getResources().getIdentifier(resIDTv, "id",
								getActivity().getPackageName()));
				tvIndividualCores[i].setText(toEnter);
			}// end for
				// thread which starts updating the current clock rate of each core	
			coreThread = new Thread() 
			{
				RandomAccessFile newreader=null;
				public void run() 
				{
					try
					{
						while (notPaused && getActivity() != null)
						{
							for (int i = 0; i < procCount; i++)
							{
								try
								{
									// A core with no readable frequency file gets 0 and is shown
									// as idle.
									newreader = new  RandomAccessFile(
											"/sys/devices/system/cpu/cpu"+i+"/cpufreq/scaling_cur_freq","r");
									String line = newreader.readLine();
									currFreq[i] = Integer.parseInt(line) / 1000;
									newreader.close();
								}//end try
								catch (Exception e){currFreq[i] = 0;}
							}//end for
							
							// updating each TextView with current values
							cpuLoadMessageHandler.sendEmptyMessage(0); 
							try 
							{
								sleep(1000);
							}//end try
							catch (Exception exs){exs.printStackTrace();}
						}//end while
					}//end try
					catch(Exception ee)
					{
						try{newreader.close();}
						catch(Exception eee){}
					}
				} // end run
			}; // end corethread
		} // end try

		catch (Exception exs) {
			TextView text = new TextView(getActivity());
			text.setGravity(Gravity.CENTER);
			text.setText(DroidInfo.NOT_AVAILABLE);
			text.setTextSize(16);
			text.setPadding(4, 8, 4, 8);

			linCurrentRunning.removeAllViewsInLayout();
			linCurrentRunning.addView(text);// adding the new devices to
											// relevant linear layout
			return;
			} // end catch
		    // Reached only when every core row was found, because the catch above returns first.
		    try {
		    	coreThread.start();
		    }
		    catch (Exception ee){
		    }
	}//end of setRunninginfo
    
    /*
     * 	Launch TestGL to read the GPU information
     */
    private void startTestGLForGPUInfo() {
    	Intent intent = new Intent(view.getContext(), TestGL.class);
    	intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		// The result comes back in onActivityResult, which stores the GPU strings and calls
		// setContent.
		startActivityForResult(intent, GL_REQUEST_CODE);
    }

	/*
	 * 	get relevant information from the file
	 * 	@param	sFileName	file to be read
	 * 	@param type Type of file it is
	 *  Drill down the information from the devices
	 */
    public void matchPattern(String sFileName, String type) {
		// Only the "cpuinfo" type is handled; other types still read both files and change
		// nothing.
		String sText = new String();
		String governorFile = "/sys/devices/system/cpu/cpu0/cpufreq/scaling_governor";
	
		Float bm;
		sText = readFile(sFileName);
		String cpu_gov = readFile(governorFile);
		// TODO: populate each of the relevant variables rather than has global
		// variables
		if (type.equalsIgnoreCase("cpuinfo")) {

			try {
				// With no governor text, cpuGovernor keeps its default. Otherwise this drops the
				// trailing "\n" added by readFile.
				if (cpu_gov.length() > 0)
					cpuGovernor = cpu_gov.substring(0, cpu_gov.length() - 1);
			} catch (Exception e) {
				cpuGovernor = DroidInfo.NOT_AVAILABLE;
			}
			try {
				// The lazy prefix picks the first "Processor" line, and the group keeps its
				// leading space, which setCPUInfo trims.
				Pattern p1 = Pattern.compile("(.*?)Processor\\s+:(.*?)\n(.*)",
						Pattern.DOTALL);
				Matcher m = p1.matcher(sText);
				if (m.matches())
					cpuArchitecture = m.group(2);
				else
					cpuArchitecture = DroidInfo.NOT_AVAILABLE;

			} catch (Exception ee) {
			}

			try {
				Pattern p1 = Pattern.compile("(.*?)Features\\s+:(.*?)\n(.*)",
						Pattern.DOTALL);
				Matcher m1 = p1.matcher(sText);
				if (m1.matches())
					cpuFeatures = m1.group(2);
				else
					cpuFeatures = DroidInfo.NOT_AVAILABLE;

			} catch (Exception ee) {
			}

			try {
				Pattern p2 = Pattern.compile("(.*?)BogoMIPS\\s+:(.*?)\n(.*)",
						Pattern.DOTALL);
				Matcher m2 = p2.matcher(sText);
				if (m2.matches()) {
					// Float.parseFloat ignores the surrounding whitespace in the group; the value
					// feeds clockSpeed only when the min or max frequency is unavailable.
					bm = Float.parseFloat(m2.group(2));
					cpuClockSpeed = String.format("%.2f", bm) + " MHz";
				} else
					cpuClockSpeed = DroidInfo.NOT_AVAILABLE;
			} // end try
			catch (Exception eee) {
			} // end catch
		} // end of cpu
	}// end of function
    
    /**
     * Called when TestGL returns the GPU information; stores it and
     * refreshes the displayed content
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Any other request code leaves systemData and the views unchanged. A cancelled TestGL
		// still fills the views, and the GPU ones stay empty.
		if(requestCode == GL_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			try {
				DroidInfo.systemData.put("gpuRenderer", intent.getStringExtra("renderer"));
			}
			catch (Exception e) {
				DroidInfo.systemData.put("gpuRenderer", DroidInfo.NOT_AVAILABLE);
			}
			try {
				DroidInfo.systemData.put("gpuVendor", intent.getStringExtra("vendor"));
			}
			catch (Exception e) {
				DroidInfo.systemData.put("gpuVendor", DroidInfo.NOT_AVAILABLE);
			}
			try {
				DroidInfo.systemData.put("gpuOpenGL", getGlESVersion(view.getContext()));
			}
			catch (Exception e) {
				DroidInfo.systemData.put("gpuOpenGL", DroidInfo.NOT_AVAILABLE);
			}

			setContent();
    	} 
		else if (requestCode == GL_REQUEST_CODE)
			setContent();
    }
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        if (view == null) {
            // Inflated once and reused; on later calls it is detached from its old parent first,
            // since a view can have only one parent.
            view=inflater.inflate(R.layout.system_info, container, false);
        }
        else if (view.getParent() != null) {
            ((ViewGroup)view.getParent()).removeView(view);
        }

        return(view);
    }
    
    @Override
	public void onPause()
	{
		super.onPause();
		// Threads keep polling through an ordinary pause and stop here only when the activity is
		// finishing; a recreated activity's old instance stops them by leaving it.
		if(getActivity().isFinishing())
		{
			notPaused = false;
			fromPause = true;
		}
	}

    @Override
    public void onResume() {
        super.onResume();
		tvArchitecture = (TextView) getActivity().findViewById(R.id.tvArchitecture);
		tvBoard = (TextView) getActivity().findViewById(R.id.tvBoard);
		tvCores = (TextView) getActivity().findViewById(R.id.tvCores);
		tvClockSpeed = (TextView) getActivity().findViewById(R.id.tvClockSpeed);
		tvInstructionSets = (TextView) getActivity().findViewById(R.id.tvInstructionSets);
		tvCPUFeatures = (TextView) getActivity().findViewById(R.id.tvCPUFeatures);
		tvCPUGovernor = (TextView) getActivity().findViewById(R.id.tvCPUGovernor);
		tvKernelVersion = (TextView) getActivity().findViewById(R.id.tvKernelVersion);
		tvKernelArchitecture = (TextView) getActivity().findViewById(R.id.tvKernelArchitecture);
		linCurrentRunning = (LinearLayout)getActivity().findViewById(R.id.linCurrentCurring);
		tvCurrentLoad = (TextView)getActivity().findViewById(R.id.tvCurrentLoad); 
		tvTotalProcesses = (TextView)getActivity().findViewById(R.id.tvTotalProcesses); 
		tvRenderer = (TextView) getActivity().findViewById(R.id.tvRenderer);
		tvGPUVendor = (TextView) getActivity().findViewById(R.id.tvGPUVendor);
		tvOpenGL = (TextView) getActivity().findViewById(R.id.tvOpenGL);

		// Views are looked up again on every resume because a new activity may own them.
		if(done){
			// A null coreThread means this is a new fragment instance that has not started its own
			// threads.
			if(fromPause || coreThread == null){
				fromPause = false;
				// Falls back to one core when the count was not available.
				if (!DroidInfo.systemData.get("cpuCores").equalsIgnoreCase(DroidInfo.NOT_AVAILABLE))
				procCount = Integer.parseInt(DroidInfo.systemData.get("cpuCores"));
				else
				procCount = 1;
				setContent();
				// Must be true before the threads start or their loops end at once.
				notPaused = true;
				setRunningInfo();		
			}
		}
		else{
			notPaused = true;
			// Fills procCount, which setRunningInfo needs to size its arrays.
			setCPUInfo();
			// On first load the static views are filled only when TestGL returns.
			startTestGLForGPUInfo();
			setRunningInfo();
			done = true;
			}
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }	  

	
	
	/**
	 * 	Set the relevant information for static devices
	 */
    public void setCPUInfo() {
		try {
			matchPattern("/proc/cpuinfo","cpuinfo");
	       	DroidInfo.systemData.put("cpuArchitecture", cpuArchitecture.trim());
			DroidInfo.systemData.put("cpuFeatures", cpuFeatures.trim());
		}
		catch (Exception e){
		   	DroidInfo.systemData.put("cpuArchitecture", DroidInfo.NOT_AVAILABLE);
		   	DroidInfo.systemData.put("cpuFeatures", DroidInfo.NOT_AVAILABLE);
		}

		try {
	    	DroidInfo.systemData.put("cpuBoard", Build.BOARD);
		}
		catch (Exception e) {
		    DroidInfo.systemData.put("cpuBoard", DroidInfo.NOT_AVAILABLE);
		}

		try {
		    DroidInfo.systemData.put("instructionSets", Build.CPU_ABI + ", " + Build.CPU_ABI2);
		}
		catch (Exception e) {
		    DroidInfo.systemData.put("instructionSets", DroidInfo.NOT_AVAILABLE);
		}

		try {
	    	procCount = Runtime.getRuntime().availableProcessors();
	    	DroidInfo.systemData.put("cpuCores", String.valueOf(procCount));
		}
		catch (Exception e) {
		    DroidInfo.systemData.put("cpuCores", DroidInfo.NOT_AVAILABLE);
		}

		try {
	    	DroidInfo.systemData.put("cpuGovernor", cpuGovernor);
		}
		catch (Exception e) {
		    DroidInfo.systemData.put("cpuGovernor", DroidInfo.NOT_AVAILABLE);
		}

		// Shows a range such as "300 MHz - 1512 MHz" when both ends are positive, otherwise the
		// BogoMIPS figure.
		try {
			int minFreq = getMinCPUFreqMHz();
			int maxFreq = getMaxCPUFreqMHz();
			if (minFreq > 0 && maxFreq > 0) 
				DroidInfo.systemData.put("clockSpeed", (minFreq + " MHz - " + maxFreq + " MHz"));
			else
				DroidInfo.systemData.put("clockSpeed", cpuClockSpeed);
		}
		catch (Exception e) {
		    DroidInfo.systemData.put("clockSpeed", DroidInfo.NOT_AVAILABLE);
		}
		
		try {
			DroidInfo.systemData.put("osVersion", System.getProperty("os.version"));
		}
		catch (Exception e) {
		    DroidInfo.systemData.put("osVersion", DroidInfo.NOT_AVAILABLE);
		}
		
		try {
			DroidInfo.systemData.put("osArchitecture", System.getProperty("os.arch"));
		}
		catch (Exception e) {
		    DroidInfo.systemData.put("osArchitecture", DroidInfo.NOT_AVAILABLE);
		}
    }
}
