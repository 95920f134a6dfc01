/*
 * Shows live battery readings by listening for the ACTION_BATTERY_CHANGED broadcast. onResume
 * looks up the text views in the host activity and registers the receiver, and onPause unregisters
 * it. The receiver maps each broadcast's extras to DroidInfo labels and fills the views. The
 * static done flag stops onResume from registering twice until onPause clears it, and onCreateView
 * reuses one inflated view across recreations.
 */
package com.dorvatia.hardwareinfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class Battery extends Fragment {
	
	private TextView tvVoltage;
	private TextView tvTechnology;
	private TextView tvHealth;
	private TextView tvLevel;
	private TextView tvPowerSource;
	private TextView tvChargingStatus;	
	BroadcastReceiver batteryReceiver = null;
	private View view = null;
	private TextView tvTemperature;
	/**
	 * This flag is static, so every Battery instance shares it. It is true from the registration
	 * in onResume until the next onPause.
	 */
	public static boolean done = false;
	
	public static Battery newInstance(String text) {
		 
		return new Battery();
	}
	
	private void startReceiver() {
		final IntentFilter theFilter = new IntentFilter();
		theFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		
		// A missing extra yields -1 from getIntExtra. The switches below send -1 to their default
		// labels: not charging, battery and unknown.
		batteryReceiver = new BroadcastReceiver() {
			int level = -1;
			int scale = -1;
			public int temp = -1;
			int voltage = -1;
			int health = -1; 
			int plugged = -1;
			int status = -1;
			String currStatus;
			String currPlugged;
			String currHealth;
			String currTech;
			@Override
			public void onReceive(Context context, Intent intent) {				
				try { level = intent.getIntExtra("level", -1);} catch(Exception exc) {;}
				try { scale= intent.getIntExtra("scale", -1);} catch(Exception exc) {;}
				try { temp = intent.getIntExtra("temperature", -1);} catch(Exception exc) {;}
				try { voltage = intent.getIntExtra("voltage", -1);} catch(Exception exc) {;}
				try { health= intent.getIntExtra("health", -1); } catch(Exception exc) {;}
				try { plugged = intent.getIntExtra("plugged", -1);} catch(Exception exc) {;}
				try { currTech = intent.getExtras().getString("technology");} catch(Exception exc) {;}
				try { status = intent.getIntExtra("status", -1); } catch(Exception exc) {;}
				
				switch (status) {
					case BatteryManager.BATTERY_STATUS_CHARGING:
						currStatus = DroidInfo.CHARGING; 
						break;
					case BatteryManager.BATTERY_STATUS_DISCHARGING:
						currStatus = DroidInfo.DISCHARGING; 
						break;
					default: 
						currStatus = DroidInfo.NOT_CHARGING;
					   break;
				}
				
				switch (plugged) {
					case BatteryManager.BATTERY_PLUGGED_AC:
						currPlugged = DroidInfo.AC_CHARGER; 
						break;
					case BatteryManager.BATTERY_PLUGGED_USB:
						currPlugged = DroidInfo.USB_PORT;
						break;
					case BatteryManager.BATTERY_PLUGGED_WIRELESS:
						currPlugged = DroidInfo.WIRELESS_PAD;
						break;
					default:
						currPlugged = DroidInfo.BATTERY;
						break;
				}
				
				switch (health) {
					case BatteryManager.BATTERY_HEALTH_COLD:
						currHealth=DroidInfo.COLD;
						break;
					case BatteryManager.BATTERY_HEALTH_DEAD:
						currHealth=DroidInfo.DEAD;
						break;
					case BatteryManager.BATTERY_HEALTH_GOOD:
						currHealth=DroidInfo.GOOD;
						break;
					case BatteryManager.BATTERY_HEALTH_OVERHEAT:
						currHealth=DroidInfo.OVERHEAT;
						break;
					case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
						currHealth=DroidInfo.OVER_VOLTAGE;
						break;
					case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
						currHealth=DroidInfo.FAILURE;
						break;
					default:
						currHealth=DroidInfo.UNKNOWN;
				}
				
				// The level is scaled to a percentage with float division and rounding, so level
				// 45 on scale 50 gives 90%.
				int realLevel = Math.round( 100f * ((float)level / scale)  );
				
				tvTechnology.setText(currTech);
				tvLevel.setText(realLevel + "%");
				tvHealth.setText(currHealth);									
				tvPowerSource.setText(currPlugged);
				tvChargingStatus.setText(currStatus);
	
				// reported in tenths of a degree Celsius
				temp /= 10;
				
				// Dividing by ten with integer division drops the fraction, so a reading of 253
				// becomes 25 before conversion.
				tvTemperature.setText(getConvertedTemperature(temp));				
				tvVoltage.setText(voltage + " mV");				
			}
		};
		
		// ACTION_BATTERY_CHANGED is sticky, so registering delivers the current state at once and
		// the views fill without waiting for a change.
		getActivity().registerReceiver(batteryReceiver, theFilter);	
	}
	
	/**
	 * A tempUnit of 0 selects Fahrenheit via (C * 9 + 160) / 5 with integer division, so 25 gives
	 * (225 + 160) / 5 = 77 °F. Any other value returns Celsius unchanged.
	 */
	public String getConvertedTemperature(int temperature) {		
		if (DroidInfo.tempUnit == 0) {
			return (((temperature * 9) + 160) / 5) + " °F";
		} else {			
			return temperature + " °C";
		}			
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across calls. When it is reused, it is first detached from its
		// old parent, because a view that already has a parent cannot be added to another
		// container.
		if (view == null) {
			view = inflater.inflate(R.layout.battery, container, false);
		} else if (view.getParent() != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			parent.removeView(view);
		}
		
		return view;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Unregistering here pairs with the registration in onResume, and resetting done lets the
		// next onResume register again.
		this.getActivity().unregisterReceiver(batteryReceiver);
		done = false;
	 }
	
	@Override
	public void onResume() {
		super.onResume();		
		if (!done) {
			// Views are found through the host activity, so the fragment's layout must already be
			// attached to it when onResume runs.
			tvTechnology = (TextView) getActivity().findViewById(R.id.tvTechnology);
			tvHealth = (TextView) getActivity().findViewById(R.id.tvHealth);
			tvLevel = (TextView) getActivity().findViewById(R.id.tvLevel);
			tvPowerSource = (TextView) getActivity().findViewById(R.id.tvPowerSource);
			tvChargingStatus = (TextView) getActivity().findViewById(R.id.tvChargingStatus);
			tvTemperature = (TextView) getActivity().findViewById(R.id.tvTemperature);
			tvVoltage = (TextView) getActivity().findViewById(R.id.tvVoltage);
			startReceiver();
			done = true;
		}
	}
}
