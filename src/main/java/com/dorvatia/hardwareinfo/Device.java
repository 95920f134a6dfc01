/*
 * Gathers device, build and display facts into the shared DroidInfo.deviceData map and shows them
 * in this fragment's text views. On the first onResume it finds the views and fills the map from
 * Build fields, /proc/cpuinfo, a getprop call and the default display, then copies the map into
 * the views. Later resumes only copy from the map again. setContent reads nothing but the map, so
 * setBuildData must run before setContent(1) and setDisplayData before setContent(3).
 */
package com.dorvatia.hardwareinfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Device extends Fragment
{
    private TextView tvModel;
    private TextView tvManufacturer;
    private TextView tvBuildNumber;
    private TextView tvChipset;
    private TextView tvAndroidVersion;
    private TextView tvSDK;
    private TextView tvBasebandVersion;
    private TextView tvRILVersion;
    private TextView tvFingerprint;
    private TextView tvResolution;
    private TextView tvDPI;
    private TextView tvRefreshRate;
    
    /**
     * Set by matchPattern to the raw text after "Hardware :", or to "0" when no such line matched;
     * setBuildData reads it and uses Build.HARDWARE instead when it is "0".
     */
    private String cpuChipset = null;
    /**
     * Becomes true once the first onResume has found the views and filled the map, so later
     * resumes skip that work.
     */
    private boolean done = false;
    /**
     * Holds the inflated layout so onCreateView can return the same view each time.
     */
    private View view = null;
    
    /**
     * Builds a display name from a VERSION_CODES field name: it lowercases the name, splits it on
     * underscores and capitalises each piece, but uppercases a whole piece that starts with "mr".
     * For example "JELLY_BEAN_MR1" becomes "jelly_bean_mr1" and then "Jelly Bean MR1".
     */
    private String formatOSName(String deviceAndroidOSName)
    {
        if (deviceAndroidOSName != "")
        {
            String tempName = deviceAndroidOSName.toLowerCase(Locale.getDefault());
            StringBuilder formattedOSName = new StringBuilder(tempName.length());
            String[] arrayOS = tempName.split("_");
            
            for (int i = 0; i < arrayOS.length; i++)
            {
                if (i > 0)
                    formattedOSName.append(" ");
                
                if (arrayOS[i].startsWith("mr"))
                    formattedOSName.append(arrayOS[i].toUpperCase(Locale.getDefault()));
                else
                    formattedOSName.append(Character.toUpperCase(arrayOS[i].charAt(0))).append(arrayOS[i].substring(1));
            }
            
            return (formattedOSName.toString());
        }
        
        // Reached when setBuildData found no matching version code, so setContent shows only the
        // numeric release.
        return ("");
    }
    
    public static Device newInstance(String text)
    {
        return new Device();
    }
    
    /**
     * Joins every line of the file, ending each with "\n" even if the file's last line had none.
     * Any exception turns the whole result into an empty string, so partial text is never
     * returned.
     */
    private String readFile(String file)
    {
        String text = "";
        String line = "";
        
        try
        {
            RandomAccessFile reader = new RandomAccessFile(file, "r");
            
            while ((line = reader.readLine()) != null)
                text += (line + "\n");
            
            reader.close();
        }
        catch (Exception e)
        {
            text = "";
        }
        
        return (text);
    }
    
    //Get data accordingly
    private void setContent(int which)
    {
        // A which of 1 writes the build and CPU values, 2 writes nothing, and any other value
        // writes the display values.
        if (which == 1)
        {
            tvChipset.setText(DroidInfo.deviceData.get("cpuChipset"));
            tvSDK.setText(DroidInfo.deviceData.get("androidSDK"));
            tvManufacturer.setText(DroidInfo.deviceData.get("deviceManufacturer"));
            tvModel.setText(DroidInfo.deviceData.get("deviceModel"));
            tvBuildNumber.setText(DroidInfo.deviceData.get("deviceBuildNumber"));
            
            String androidVersionString = DroidInfo.deviceData.get("deviceAndroidOSName");
            
            // With no OS name only the release is shown, e.g. "4.2.2"; otherwise both are joined,
            // e.g. "Jelly Bean MR1 (4.2.2)".
            if (androidVersionString == "")
                androidVersionString = DroidInfo.deviceData.get("deviceAndroidVersion");
            else
                androidVersionString += (" (" + DroidInfo.deviceData.get("deviceAndroidVersion") + ")");
            
            tvAndroidVersion.setText(androidVersionString);
            
            String basebandVersion = DroidInfo.deviceData.get("deviceBasebandVersion");
            
            // A null value, or one of at most one character, is shown as NOT_AVAILABLE; the same
            // rule applies to the RIL version and fingerprint below.
            if ((basebandVersion != null) && (basebandVersion.length() > 1))
                tvBasebandVersion.setText(basebandVersion);
            else
                tvBasebandVersion.setText(DroidInfo.NOT_AVAILABLE);
            
            String rilVersion = DroidInfo.deviceData.get("deviceRILVersion");
            
            if ((rilVersion != null) && (rilVersion.length() > 1))
                tvRILVersion.setText(rilVersion);
            else
                tvRILVersion.setText(DroidInfo.NOT_AVAILABLE);
            
            String fingerprint = DroidInfo.deviceData.get("deviceFingerprint");
            
            if ((fingerprint != null) && (fingerprint.length() > 1))
                tvFingerprint.setText(fingerprint);
            else
                tvFingerprint.setText(DroidInfo.NOT_AVAILABLE);
        }
        else
            if (which == 2)
            {
            }
            else
            {
                tvResolution.setText(DroidInfo.deviceData.get("displayResolution"));
                tvDPI.setText(DroidInfo.deviceData.get("displayDPI"));
                tvRefreshRate.setText(DroidInfo.deviceData.get("refreshRate"));
            }
    }
    
    /**
     * Only the "cpuinfo" kind is handled; other values of which read the file but change nothing.
     */
    public void matchPattern(String inputFile, String which)
    {
        String all = readFile(inputFile);
        
        if (which.equalsIgnoreCase("cpuinfo"))
        {
            try
            {
                // DOTALL lets the outer groups span many lines, and the reluctant leading group
                // picks the first line that contains "Hardware", whitespace and a colon. Group 2
                // is the rest of that line. For "Hardware\t: ABC123\n" it is " ABC123", which
                // setBuildData trims. readFile ends every line with "\n", so a Hardware line on
                // the last line still matches. An unreadable file gives empty text, which fails to
                // match and sets "0".
                Pattern p = Pattern.compile("(.*?)Hardware\\s+:(.*?)\n(.*)", Pattern.DOTALL);
                Matcher m = p.matcher(all);
                
                if (m.matches())
                    cpuChipset = m.group(2);
                else
                    cpuChipset = "0";
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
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
        // Inflates only once. A kept view that is still attached to an earlier container is
        // detached first, because a view can have only one parent.
        if (view == null)
            view = inflater.inflate(R.layout.device, container, false);
        else if (view.getParent() != null)
            ((ViewGroup) view.getParent()).removeView(view);
        
        return (view);
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        
        if (done)
        {
            setContent(1);
            setContent(2);
            setContent(3);
        }
        else
        {
            // The views are found through the activity rather than through view, which works
            // because the fragment's layout is in the activity's hierarchy by the time onResume
            // runs.
            tvModel = (TextView) getActivity().findViewById(R.id.tvModel);
            tvManufacturer = (TextView) getActivity().findViewById(R.id.tvManufacturer);
            tvBuildNumber = (TextView) getActivity().findViewById(R.id.tvBuildNumber);
            tvChipset = (TextView) getActivity().findViewById(R.id.tvChipset);
            tvAndroidVersion = (TextView) getActivity().findViewById(R.id.tvAndroidVersion);
            tvSDK = (TextView) getActivity().findViewById(R.id.tvSDK);
            tvBasebandVersion = (TextView) getActivity().findViewById(R.id.tvBasebandVersion);
            tvRILVersion = (TextView) getActivity().findViewById(R.id.tvRILVersion);
            tvFingerprint = (TextView) getActivity().findViewById(R.id.tvFingerprint);
            tvResolution = (TextView) getActivity().findViewById(R.id.tvResolution);
            tvDPI = (TextView) getActivity().findViewById(R.id.tvDPI);
            tvRefreshRate = (TextView) getActivity().findViewById(R.id.tvRefreshRate);
            
            // Each setContent call follows the method that fills the map keys it reads.
            setBuildData();
            setContent(1);
            setDisplayData();
            setContent(3);
            
            done = true;
        }
    }
    
    /**
     * Runs "getprop key" and returns the first line of its output. An IOException leaves the value
     * as "". readLine gives null when nothing is printed, and setContent shows null as
     * NOT_AVAILABLE. The process is destroyed afterwards.
     */
    String readSystemProperty(String key)
    {
        String value = "";
        Process process = null;
        
        try
        {
            process = Runtime.getRuntime().exec("getprop " + key);
            InputStream inputStream = process.getInputStream();
            value = new BufferedReader(new InputStreamReader(inputStream)).readLine();
        }
        catch (IOException e)
        {
        }
        
        if (process != null)
            process.destroy();
        
        return (value);
    }
    
    @SuppressLint({"DefaultLocale", "NewApi"})
    public void setBuildData()
    {
        try
        {
            // Runs first so that cpuChipset is set before it is checked further down.
            matchPattern("/proc/cpuinfo", "cpuinfo");
        }
        catch (Exception e)
        {
        }
        
        DroidInfo.deviceData.put("deviceAndroidVersion", Build.VERSION.RELEASE);
        DroidInfo.deviceData.put("deviceBuildNumber", Build.DISPLAY);
        
        try
        {
            // Below Ice Cream Sandwich the static Build.RADIO field is used; from that level on,
            // Build.getRadioVersion() is used.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                DroidInfo.deviceData.put("deviceBasebandVersion", Build.RADIO);
            else
            {
                DroidInfo.deviceData.put("deviceBasebandVersion", Build.getRadioVersion());
            }
        }
        catch (Exception e)
        {
            DroidInfo.deviceData.put("deviceBasebandVersion", DroidInfo.NOT_AVAILABLE);
        }
        
        try
        {
            DroidInfo.deviceData.put("deviceBootloader", Build.BOOTLOADER);
        }
        catch (Exception e)
        {
            DroidInfo.deviceData.put("deviceBootloader", DroidInfo.NOT_AVAILABLE);
        }
        
        try
        {
            DroidInfo.deviceData.put("deviceFingerprint", Build.FINGERPRINT);
        }
        catch (Exception e)
        {
            DroidInfo.deviceData.put("deviceFingerprint", DroidInfo.NOT_AVAILABLE);
        }
        
        try
        {
            DroidInfo.deviceData.put("deviceRILVersion", readSystemProperty("gsm.version.ril-impl"));
        }
        catch (Exception e)
        {
            DroidInfo.deviceData.put("deviceRILVersion", DroidInfo.NOT_AVAILABLE);
        }
        
        DroidInfo.deviceData.put("deviceModel", Build.MODEL + " (" + Build.PRODUCT + ")");
        DroidInfo.deviceData.put("deviceManufacturer", Build.MANUFACTURER);
        // Finds the OS name by scanning the public fields of VERSION_CODES for one whose int value
        // equals SDK_INT, and takes that field's name. The fields are static, so getInt ignores
        // the Object passed in. A field that cannot be read as an int keeps -1 and never matches.
        // The break keeps the first match found; with no match the name stays "".
        Field[] fields = Build.VERSION_CODES.class.getFields();
        String deviceAndroidOSName = "";
        
        for(int f = 0; f < fields.length; f++)
        {
            String name = fields[f].getName();
            int value = -1;
            
            try
            {
                value = fields[f].getInt(new Object());
            }
            catch (Exception e)
            {
            }
            
            if (value == Build.VERSION.SDK_INT)
            {
                deviceAndroidOSName = name;
                
                break;
            }
        }
        
        deviceAndroidOSName = formatOSName(deviceAndroidOSName);
        DroidInfo.deviceData.put("deviceAndroidOSName", deviceAndroidOSName);
        
        try
        {
            if (!cpuChipset.equalsIgnoreCase("0"))
                DroidInfo.deviceData.put("cpuChipset", cpuChipset.trim());
            else 
            {
                try
                {
                    // Uppercased with the default locale, as the DefaultLocale suppression on this
                    // method allows.
                    DroidInfo.deviceData.put("cpuChipset", Build.HARDWARE.toUpperCase());
                }
                catch (Exception e)
                {
                    DroidInfo.deviceData.put("cpuChipset", DroidInfo.NOT_AVAILABLE);
                }
            }
            
            // Stored as the decimal string of the API level, e.g. "17".
            DroidInfo.deviceData.put("androidSDK", String.valueOf(Build.VERSION.SDK_INT));
        }
        catch (Exception e)
        {
        }
    }
    
    public void setDisplayData()
    {
        // Reads metrics for the default display of the fragment's activity, so getActivity() must
        // be non-null when this runs.
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);
        float refreshRate = display.getRefreshRate();
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setMinimumFractionDigits(0);
        // The refresh rate keeps up to two decimals and drops a trailing zero fraction: 60.0 gives
        // "60 Hz" and 59.94 gives "59.94 Hz". Separators follow the default locale.
        nf.setMaximumFractionDigits(2);
        String refreshRateFormatted = nf.format(refreshRate) + " Hz";
        //Density is relative to the 160 dpi baseline
        nf.setMinimumFractionDigits(0);
        nf.setMaximumFractionDigits(0);
        // density is a scale factor, so 2.0 gives "320 dpi" and 1.5 gives "240 dpi", rounded to
        // whole numbers.
        String dpiFormatted = nf.format(metrics.density * 160) + " dpi";
        // Stored as width first, then height, in pixels, e.g. "720x1280 pixels".
        DroidInfo.deviceData.put("displayResolution", metrics.widthPixels + "x" + metrics.heightPixels + " pixels");
        DroidInfo.deviceData.put("displayDPI", dpiFormatted);
        DroidInfo.deviceData.put("refreshRate", refreshRateFormatted);
    }
}
