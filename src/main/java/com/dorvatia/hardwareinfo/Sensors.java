/*
 * A fragment that lists every sensor the device reports and shows live readings for nine sensor
 * types. Unless the static done flag is set, onResume starts a worker thread that builds a
 * vertical layout with a bold name label for each sensor. For each live-read type, that layout
 * also gets a value TextView, which is stored in one of the tv fields. The worker posts the
 * finished layout to sensorsHandler as message 1 and then calls registerSensors, so this fragment
 * receives updates and onSensorChanged writes formatted values into those fields. onPause
 * unregisters the listener, interrupts the worker and clears done, so the next resume builds
 * everything again.
 */
package com.dorvatia.hardwareinfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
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

import java.util.List;

/**
 * Sensors
 * 
 * Tile with information about sensors.
 */
public final class Sensors extends Fragment implements SensorEventListener 
{
	/**
	 * Static, so it is shared by every instance. onResume sets it after starting a worker and
	 * onPause clears it. While it is true, onResume keeps the existing list and listeners and only
	 * hides the progress bar.
	 */
	public static boolean done = false;
	private LinearLayout linSensors;
	private LinearLayout progressSensors;
	private TextView tvAccelerometer;
	private TextView tvGravitySensor;
	private TextView tvGyroscopeSensor;
	private TextView tvLightSensor;
	private TextView tvLinearAccelerationSensor;
	private TextView tvMagneticSensor;
	private TextView tvOrientationSensor;
	private TextView tvProximitySensor;
	private TextView tvRotationVectorSensor;
	/**
	 * Set in registerSensors and read in the proximity case of onSensorChanged for the sensor's
	 * maximum range.
	 */
	private Sensor mProximitySensor;
	private SensorManager mSensorManager;
	/**
	 * Created when the fragment is constructed, so messages are handled on that thread rather than
	 * on the worker that sends them.
	 */
	private Handler sensorsHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			
			switch (msg.what) 
			{
				// Message 1 is sent once a worker thread has finished building its list, which
				// comes as msg.obj. The handler attaches it to the screen and hides the progress bar
				// on the thread that created this handler.
				case 1:
					linSensors.addView((View) msg.obj);
					progressSensors.setVisibility(View.GONE);
					
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Holds only the most recent worker, which is the one onPause interrupts.
	 */
	private Thread sensorsThread = null;
	/**
	 * Kept across view re-creation, so the layout is inflated only once per fragment instance.
	 */
	private View view = null;
	
	public static Sensors newInstance(String content) 
	{
		return new Sensors();
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) 
	{
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) 
	{
		// On the first call the layout is inflated without attaching it, leaving that to the
		// fragment manager. On later calls the kept view may still belong to its previous
		// container, and it must be detached before it can be returned for the new one.
		if (view == null)
		{
			view = inflater.inflate(R.layout.sensors, container, false);
		}
		else if (view.getParent() != null)
		{
			((ViewGroup) view.getParent()).removeView(view);
		}
		return view;
	}
	
	@Override
	public void onPause() 
	{
		super.onPause();
		// Cleared first, so the next onResume rebuilds the list even if the steps below throw.
		done = false;
		
		try
		{
			// Stops all updates to this listener, which also covers any sensor whose registration
			// failed.
			mSensorManager.unregisterListener(this);
		}
		catch (Exception ex)
		{
			// do nothing
		}
		
		try
		{
			// The worker reacts to this in its per-sensor sleep or in the interrupted check before
			// it posts its layout.
			if (sensorsThread != null)
				sensorsThread.interrupt();
		}
		catch (Exception ex)
		{
			// do nothing
		}
	}

	@Override
	@SuppressLint("NewApi")
	public void onResume() 
	{		
		super.onResume();
		// Looked up on every resume, because the hidden branch below needs it as well as the
		// rebuilding branch.
		progressSensors = (LinearLayout) getActivity()
				.findViewById(R.id.progressSensors);
		
		if (done)
		{
			progressSensors.setVisibility(View.GONE);
		}
		else
		{
			mSensorManager = (SensorManager) getActivity()
					.getSystemService(Context.SENSOR_SERVICE);
			linSensors = (LinearLayout) getActivity()
					.findViewById(R.id.linSensors);
			// Clears the list from an earlier run, so the worker's new layout is not added after
			// the old entries.
			linSensors.removeAllViewsInLayout();
			progressSensors.setVisibility(View.VISIBLE);
			sensorsThread = new Thread(new Runnable() 
			{
				List<Sensor> mList;
				// Each worker builds its own list, so one left from before a pause cannot write
				// into the list of the next.
				LinearLayout linSensorsTemp;
				String currSensorName = "";
				LinearLayout.LayoutParams params;
				
				@Override
				public void run() 
				{
					mList = mSensorManager.getSensorList(Sensor.TYPE_ALL);
					// Separator size: the full width of the list and 2 pixels high.
					params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
					linSensorsTemp = new LinearLayout(getActivity());
					linSensorsTemp.setLayoutParams(new LinearLayout.LayoutParams
							(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					linSensorsTemp.setOrientation(LinearLayout.VERTICAL);
					
					try 
					{												
						// The size is read once, and each sensor is handled in its own try, so one
						// failing sensor skips only its own entry.
						for (int i = 0, n = mList.size(); i < n; i++) 
						{			
							try
							{
								currSensorName = mList.get(i).getName();	
								
								TextView text = 
										new TextView(getActivity());
		
								text.setGravity(Gravity.CENTER);
								text.setText(currSensorName);
								text.setTextSize(16);
								text.setTypeface(Typeface.DEFAULT_BOLD);
								// Bottom padding is 0 because a value view usually follows with
								// its own 4 top and 8 bottom padding. Types with no value view
								// give the label a bottom of 8 instead.
								text.setPadding(4, 8, 4, 0);
								linSensorsTemp.addView(text);
	
								// Only the types read in onSensorChanged get a value view. The
								// field is overwritten each time, so with two sensors of one type,
								// the later one's view is the one that gets updated.
								switch (mList.get(i).getType()) 
								{
									case Sensor.TYPE_ACCELEROMETER: 
										tvAccelerometer = 
												new TextView(getActivity());
			
										tvAccelerometer.setGravity(Gravity.CENTER);
										tvAccelerometer.setTextSize(16);
										tvAccelerometer.setTextColor(getResources().getColor(R.color.value_text));
										tvAccelerometer.setPadding(4, 4, 4, 8);
										linSensorsTemp.addView(tvAccelerometer);
										break;
									case Sensor.TYPE_GRAVITY:
										tvGravitySensor = 
												new TextView(getActivity());
			
										tvGravitySensor.setGravity(Gravity.CENTER);
										tvGravitySensor.setTextSize(16);
										tvGravitySensor.setTextColor(getResources().getColor
												(R.color.value_text));
										tvGravitySensor.setPadding(4, 4, 4, 8);
										linSensorsTemp.addView(tvGravitySensor);
										break;
									case Sensor.TYPE_GYROSCOPE:
										tvGyroscopeSensor = 
												new TextView(getActivity());
			
										tvGyroscopeSensor.setGravity(Gravity.CENTER);
										tvGyroscopeSensor.setTextSize(16);
										tvGyroscopeSensor.setTextColor(getResources().getColor
												(R.color.value_text));
										tvGyroscopeSensor.setPadding(4, 4, 4, 8);
										linSensorsTemp.addView(tvGyroscopeSensor);
										break;
									case Sensor.TYPE_LIGHT: 
										tvLightSensor = new TextView(getActivity());
			
										tvLightSensor.setGravity(Gravity.CENTER);
										tvLightSensor.setTextColor(getResources().getColor
												(R.color.value_text));
										tvLightSensor.setTextSize(16);
										tvLightSensor.setPadding(4, 4, 4, 8);
										tvLightSensor.setText(Html.fromHtml("<i>Wave hand over phone.</i>"));
										linSensorsTemp.addView(tvLightSensor);
										break;
									case Sensor.TYPE_LINEAR_ACCELERATION:
										tvLinearAccelerationSensor = 
												new TextView(getActivity());
			
										tvLinearAccelerationSensor.setGravity(Gravity.CENTER);
										tvLinearAccelerationSensor.setTextSize(16);
										tvLinearAccelerationSensor.setTextColor(getResources()
												.getColor(R.color.value_text));
										tvLinearAccelerationSensor.setPadding(4, 4, 4, 8);
										linSensorsTemp.addView(tvLinearAccelerationSensor);
										break;
									case Sensor.TYPE_MAGNETIC_FIELD: 
										tvMagneticSensor = 
												new TextView(getActivity());
			
										tvMagneticSensor.setGravity(Gravity.CENTER);
										tvMagneticSensor.setTextSize(16);
										tvMagneticSensor.setTextColor(getResources().getColor
												(R.color.value_text));
										tvMagneticSensor.setPadding(4, 4, 4, 8);
										linSensorsTemp.addView(tvMagneticSensor);
										break;
									case Sensor.TYPE_ORIENTATION:
										tvOrientationSensor = 
												new TextView(getActivity());
			
										tvOrientationSensor.setGravity(Gravity.CENTER);
										tvOrientationSensor.setTextSize(16);
										tvOrientationSensor.setTextColor(getResources().getColor
												(R.color.value_text));
										tvOrientationSensor.setPadding(4, 4, 4, 8);
										linSensorsTemp.addView(tvOrientationSensor);
										break;
									// Pressure and temperature are listed but never registered, so
									// they only get the fuller label padding, the same as the
									// default case.
									case Sensor.TYPE_PRESSURE:
									case Sensor.TYPE_TEMPERATURE:
										text.setPadding(4, 8, 4, 8);	
										break;
									case Sensor.TYPE_PROXIMITY:
										tvProximitySensor = 
												new TextView(getActivity());
			
										tvProximitySensor.setGravity(Gravity.CENTER);
										tvProximitySensor.setText(Html
												.fromHtml("<i>Wave hand over phone.</i>"));
										tvProximitySensor.setTextSize(16);
										tvProximitySensor.setTextColor(getResources()
												.getColor(R.color.value_text));
										tvProximitySensor.setPadding(4, 4, 4, 8);
										linSensorsTemp.addView(tvProximitySensor);
										break;
									case Sensor.TYPE_ROTATION_VECTOR:
										tvRotationVectorSensor = 
												new TextView(getActivity());
			
										tvRotationVectorSensor.setGravity(Gravity.CENTER);
										tvRotationVectorSensor.setTextSize(16);
										tvRotationVectorSensor.setTextColor(getResources()
												.getColor(R.color.value_text));
										tvRotationVectorSensor.setPadding(4, 4, 4, 8);
										linSensorsTemp.addView(tvRotationVectorSensor);
										break;
									default:
										text.setPadding(4, 8, 4, 8);
										break;
								}
								
								// Separator line
								View sep = new View(getActivity());
					            // Every sensor entry ends with this separator, whatever its type.
					            sep.setLayoutParams(params);
					            sep.setBackgroundResource(R.color.sep_color);
					            linSensorsTemp.addView(sep);
							}
							catch (Exception ex)
							{
								// skip this sensor
							}
							
							try
							{
								// A 10 ms pause per sensor, so a list of 30 sensors takes at least
								// 300 ms to build. The pause is also where an interrupt inside the
								// loop is noticed.
								Thread.sleep(10);
							}
							catch (Exception ex)
							{
								// An interrupt from onPause ends this worker; the next onResume
								// builds the list again.
								return;
							}
						}
					} 
					catch (Exception ex)
					{		
						// do nothing
					}
					
					// An interrupt that lands after the last sleep above ends the worker here, before
					// it shows or registers anything.
					if (Thread.currentThread().isInterrupted())
						return;
					// update & register
					sensorsHandler.obtainMessage(1, linSensorsTemp).sendToTarget();
					// Registration runs on the worker thread after the layout has been posted, so
					// readings can arrive before the handler has attached it.
					registerSensors();
					return;
				}
			});
			
			try
			{
				sensorsThread.start();
				// Set in both paths, so a start that throws is not retried until onPause clears
				// the flag.
				done = true;
			}
			catch (Exception ex)
			{
				done = true;
			}
		}
	}

	/**
	 * Synchronized, so concurrent callbacks update the views one at a time. Each case formats the
	 * event's values as HTML and hands them to Html.fromHtml.
	 */
	@Override    
	public synchronized void onSensorChanged(SensorEvent event) 
	{
		try
		{	
			switch (event.sensor.getType()) 
			{
				case Sensor.TYPE_ACCELEROMETER: 
					String info;
					// Each axis is rounded to two decimals. For example, 9.80665 becomes 9.81, and
					// the three axes are joined with line breaks.
					info = "<b>x: </b>" + String.format("%.2f", event.values[0]) 
							+ " m/s&sup2;" + "<br/><b>y: </b>" + String.format("%.2f", 
									event.values[1]) + " m/s&sup2;" + "<br/><b>z: </b>" 
									+ String.format("%.2f", event.values[2]) + " m/s&sup2";
					tvAccelerometer.setText(Html.fromHtml(info));
					break;
				case Sensor.TYPE_GRAVITY: 
					info = "<b>x: </b>" + String.format("%.2f", event.values[0]) 
							+ " m/s&sup2;" + "<br/><b>y: </b>" + String.format("%.2f", event.values[1]) 
							+ " m/s&sup2;" + "<br/><b>z: </b>" + String.format("%.2f", event.values[2]) 
							+ " m/s&sup2;";
					tvGravitySensor.setText(Html.fromHtml(info));
					break;
				case Sensor.TYPE_GYROSCOPE: 
					info = "<b>x: </b>" + String.format("%.2f", event.values[0]) + " rad/s" 
							+ "<br/><b>y: </b>" + String.format("%.2f", event.values[1]) + " rad/s" 
							+ "<br/><b>z: </b>" + String.format("%.2f", event.values[2]) + " rad/s";
					tvGyroscopeSensor.setText(Html.fromHtml(info));
					break;
				case Sensor.TYPE_LIGHT: 
					// The lux value is appended without formatting, so a reading of 12.5 shows as
					// 12.5 lux.
					info = "<b>" + DroidInfo.DETECTED + ": </b>" + event.values[0] + " lux";
					tvLightSensor.setText(Html.fromHtml(info));
					break;
				case Sensor.TYPE_LINEAR_ACCELERATION: 
					info = "<b>x: </b>" + String.format("%.2f", event.values[0]) + " m/s&sup2;" 
							+ "<br/><b>y: </b>" + String.format("%.2f", event.values[1]) + " m/s&sup2;" 
							+ "<br/><b>z: </b>" + String.format("%.2f", event.values[2]) + " m/s&sup2;";
					tvLinearAccelerationSensor.setText(Html.fromHtml(info));
					break;
				case Sensor.TYPE_MAGNETIC_FIELD: 
					info = "<b>x: </b>" + String.format("%.2f", event.values[0]) + " \u00B5T" 
							+ "<br/><b>y: </b>" + String.format("%.2f", event.values[1]) + " \u00B5T" 
							+ "<br/><b>z: </b>" + String.format("%.2f", event.values[2]) + " \u00B5T";
					tvMagneticSensor.setText(Html.fromHtml(info));
					break;
				case Sensor.TYPE_ORIENTATION: 
					info = "<b>Azimuth: </b>" + String.format("%.2f", event.values[0]) 
							+ "\u00B0" + "<br/><b>Pitch: </b>" + String.format("%.2f", 
									event.values[1]) + "\u00B0" + "<br/><b>Roll: </b>" 
							+ String.format("%.2f", event.values[2]) + "\u00B0";
					tvOrientationSensor.setText(Html.fromHtml(info));
					break;
				case Sensor.TYPE_PROXIMITY: 
					String dist = "";
	
					// A reading below the sensor's maximum range is shown as a distance. With a
					// maximum of 5.0, a reading of 0.0 shows the DISTANCE label and "0.0 cm". A
					// reading of 5.0 is not below the maximum, so it shows the PROXIMITY_HELP text
					// followed by "5.0 cm".
					if (mProximitySensor.getMaximumRange() > event.values[0]) 
					{
						dist = "<b>" + DroidInfo.DISTANCE + ": </b>" + event.values[0] + " cm";
						tvProximitySensor.setText(Html.fromHtml(dist));
					} 
					else 
					{
						dist = "<i>" + DroidInfo.PROXIMITY_HELP + " </i>"
								+ String.format("%.1f", mProximitySensor.getMaximumRange()) + " cm";
						tvProximitySensor.setText(Html.fromHtml(dist));
					}
	
					break;
				case Sensor.TYPE_ROTATION_VECTOR: 
					info = "<b>x: </b>" + String.format("%.2f", event.values[0]) 
							+ "<br/><b>y: </b>" + String
							.format("%.2f", event.values[1]) + "<br/><b>z: </b>" 
							+ String.format("%.2f", event.values[2]);
					tvRotationVectorSensor.setText(Html.fromHtml(info));
					break;
				default:
					break;
			}
		}
		catch (Exception ex)
		{
			// Any exception from the cases above ends here, and the message is written to the
			// proximity view whichever sensor type raised it.
			tvProximitySensor.setText("Unable to get data.");
		}
	}
	
	public void registerSensors ()
	{
		// Each sensor is registered separately so a failing one doesn't stop the rest
		try
		{
			// Stored before registration, so the proximity case can read the maximum range as soon
			// as events arrive.
			mProximitySensor = mSensorManager
					.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		}
		catch (Exception ex)
		{
			// do nothing
		}
		
    	try
		{
			// A type missing from the device yields a null sensor, and that case is caught like any
			// other failure.
			mSensorManager.registerListener(this, mSensorManager
		    		.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL); 
		}
		catch (Exception ex)
		{
			// do nothing
		}
    	
		try
		{
        	mSensorManager.registerListener(this, mSensorManager
        			.getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_NORMAL);
		}
		catch (Exception ex)
		{
			// do nothing
		}
        	
    	try
		{
    		mSensorManager.registerListener(this, mSensorManager
        			.getDefaultSensor(Sensor.TYPE_LIGHT), SensorManager.SENSOR_DELAY_NORMAL);
		}
		catch (Exception ex)
		{
			// do nothing
		}
        	
    	try
		{
    		mSensorManager.registerListener(this, mSensorManager
        			.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_NORMAL);
		}
		catch (Exception ex)
		{
			// do nothing
		}
        	
        try
        {
        	mSensorManager.registerListener(this, mSensorManager
        			.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_NORMAL);
        }
        catch (Exception ex)
        {
        	// do nothing
        }
		
        try 
        {
        	mSensorManager.registerListener(this, mSensorManager
            		.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), SensorManager.SENSOR_DELAY_NORMAL);
        }
        catch (Exception ex)
        {
        	// do nothing
        }
        
        try 
        {
	        mSensorManager.registerListener(this, mSensorManager
		    		.getDefaultSensor(Sensor.TYPE_GRAVITY), SensorManager.SENSOR_DELAY_NORMAL);
        }
        catch (Exception ex)
        {
        	// do nothing
        }
        
        try 
        {
	        mSensorManager.registerListener(this, mSensorManager
		    		.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION), SensorManager.SENSOR_DELAY_NORMAL);
        }
        catch (Exception ex)
        {
        	// do nothing
        }
        
        try 
        {
	        mSensorManager.registerListener(this, mSensorManager
		    		.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_NORMAL);
        }
        catch (Exception ex)
        {
        	// do nothing
        }
	}
}
