/*
 * Probes the first two cameras (ids 0 and 1) on a background thread, stores their parameters as
 * strings in the shared DroidInfo.cameraData map, and then fills this fragment's text views on the
 * UI thread. onResume looks up the views and, on first run, starts getCameraData, which calls
 * checkAvailableCamera for camera 1 then 2 and posts message 1 to cameraHandler. The handler calls
 * setContent for both cameras, and setContent builds its HTML through getFormattedCameraData. The
 * static flags cameraDone and taskCompleted outlive any one fragment instance, so a later onResume
 * either redraws from the stored map or starts setCameraData to wait for the data.
 */
package com.dorvatia.hardwareinfo;

import android.annotation.SuppressLint;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.List;

@SuppressLint("NewApi")
public final class Cameras extends Fragment {

  private LinearLayout progressCamera;
  /**
   * Inflated once by onCreateView and reused afterwards, so the same view tree is handed back each
   * time the fragment's view is recreated.
   */
  private View view = null;
  private TextView tvMainCamera;
  private TextView tvMainFlash;
  private TextView tvMainResolutions;
  private TextView tvSecondaryCamera;
  private TextView tvSecondaryResolutions;
  private TextView tvMainCameraFeatures;
  private TextView tvSecCameraFeatures;
  /**
   * Set by the handler after it first fills the views; static, so a new instance can see that the
   * map already holds complete data.
   */
  public static volatile boolean taskCompleted = false;
  /**
   * Set once onResume has started the read thread; static, so the cameras are probed at most once
   * per process unless something resets it.
   */
  public static boolean cameraDone = false;
  private LinearLayout mainDetected;
  private LinearLayout secondaryDetected;
  private TextView mainNotDetected;
  private TextView secondaryNotDetected;
  // handler to access the main UI thread
  private Handler cameraHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      // Only message 1 is acted on; it means both cameras have written their "output" entries.
      switch (msg.what) {
      case 1:
        // update the views in the cameras tab
        setContent(Integer.parseInt(DroidInfo.cameraData.get("output1")), 1);
        setContent(Integer.parseInt(DroidInfo.cameraData.get("output2")), 2);
        progressCamera.setVisibility(View.GONE);
        taskCompleted = true;
        break;
      default:
        break;
      }
    }
  };
  private Thread getCameraData = null;
  private Thread setCameraData = null;
  
  /**
   * Returns HTML for one camera: dataType 0 gives the labelled feature block and 1 the resolution
   * lists; any other value returns an empty string.
   */
  private String getFormattedCameraData(int dataType, int camnumber) {

	  String s = "";		  	  
	  
	  if (dataType == 0) {
		  	// Quality
		  	s = "<b>" + DroidInfo.QUALITY + "</b><br/>";
		    // An empty stored string marks a getter that failed in readCameraParameters, so it is
		    // shown as NOT_AVAILABLE instead of a blank line.
		    if(DroidInfo.cameraData.get("quality" + camnumber).compareTo("") == 0)
		    	s += DroidInfo.NOT_AVAILABLE + "<br/>";		    		    
		    else
		    	s += DroidInfo.cameraData.get("quality" + camnumber) + "<br/>";
		    
		    // Thumbnail Size
		    s += "<b>Thumbnail " + DroidInfo.SIZE + "</b><br/>";
		    if(DroidInfo.cameraData.get("thumbnailSize" + camnumber).compareTo("") == 0)
		    	s += DroidInfo.NOT_AVAILABLE + "<br/>";	    
		    else
		    	s += DroidInfo.cameraData.get("thumbnailSize" + camnumber) + "<br/>";		    
		    
		    // Thumbnail Quality
		    s += "<b>Thumbnail " + DroidInfo.QUALITY + "</b><br/>";
		    if(DroidInfo.cameraData.get("thumbnailQuality" + camnumber).compareTo("") == 0)
		    	s += DroidInfo.NOT_AVAILABLE + "<br/>";	    
		    else

		    	s += DroidInfo.cameraData.get("thumbnailQuality" + camnumber) + "<br/>";		    
		    
		    // Focus Mode
		    s += "<b>Focus Mode</b><br/>";
		    if(DroidInfo.cameraData.get("focusModes" + camnumber).compareTo("") == 0)
		    	s += DroidInfo.NOT_AVAILABLE + "<br/>";	    		    
		    else
		    	s += DroidInfo.cameraData.get("focusModes" + camnumber) + "<br/>";
		    
		    // Focal Length
		    s += "<b>Focal " + DroidInfo.LENGTH + "</b><br/>";
		    if(DroidInfo.cameraData.get("focalLength" + camnumber).compareTo("") == 0)
		    	s += DroidInfo.NOT_AVAILABLE + "<br/>";	    		    
		    else
		    	s += DroidInfo.cameraData.get("focalLength" + camnumber) + "<br/>";
		    
		    // Anti Banding Modes
		    s += "<b>AntiBanding Modes</b><br/>";
		    // The last feature has no trailing line break, so the block ends flush.
		    if(DroidInfo.cameraData.get("antibandingModes" + camnumber).compareTo("") == 0)
		    	s += DroidInfo.NOT_AVAILABLE;	    
		    else
		    	s += DroidInfo.cameraData.get("antibandingModes" + camnumber);		    

	  }
	  else if (dataType == 1) {
		  
		  // Video sizes are only queried on Honeycomb and later, so only there are separate image
		  // and video sections shown; older releases get the bare image list.
		  if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			  	s = "<b>" + DroidInfo.IMAGE + ":</b><br/>" + DroidInfo.cameraData.get("supportedResolutionsImage" + camnumber);	
		    	s += "<br/><br/><b>" + DroidInfo.VIDEO + ":</b><br/>" + DroidInfo.cameraData.get("supportedResolutionsVideo" + camnumber);	
		  } 
		  else {
		      s = DroidInfo.cameraData.get("supportedResolutionsImage" + camnumber);
		  }
	  }
  	  return s;
  }  
  
  /**
   * The content argument is ignored; every call returns a fresh fragment with no arguments.
   */
  public static Cameras newInstance(String content) {
    return new Cameras();
  }

  /**
   * camnumber 1 fills the main-camera views and 2 the secondary ones; an output other than 1 hides
   * the detected layout and shows the not-detected label instead.
   */
  private void setContent(int output, int camnumber) {

    // check if output variable = 1 to get camera data, or else set not
    // detected
    if (camnumber == 1) {
      if (output == 1) {

        // readCameraParameters stores null here when getFlashMode returned null or threw, so the
        // presence of any value counts as having a flash.
        if (DroidInfo.cameraData.get("flashModes" + camnumber) != null)
          tvMainFlash.setText(DroidInfo.YES);
        else
          tvMainFlash.setText(DroidInfo.NO);

        // Megapixels are shown with at most one decimal: 4128x3096 is 12,780,288 pixels, stored as
        // about 12.780288, shown as "12.8 MP (4128x3096)"; the decimal separator follows the
        // default locale.
        NumberFormat nf = NumberFormat.getNumberInstance(); // get instance
        nf.setMinimumFractionDigits(0);
        nf.setMaximumFractionDigits(1);
        String cameraStr = nf.format(Float.parseFloat(DroidInfo.cameraData.get("megaPixels" + camnumber)))
        				+ " MP (" + DroidInfo.cameraData.get("strMaxRes" + camnumber) + ")";
        tvMainCamera.setText(cameraStr);
        
        // main resolutions
        tvMainResolutions.setText(Html.fromHtml(getFormattedCameraData(1, camnumber)));

        tvMainCameraFeatures.setText(Html.fromHtml(getFormattedCameraData(0, camnumber)));

      } 
      else {
        mainDetected.setVisibility(android.view.View.GONE);
        mainNotDetected.setVisibility(android.view.View.VISIBLE);
      }
    } 
    else if (camnumber == 2) {
      // The secondary camera shows no flash line, so flashModes2 is stored but not displayed.
      if (output == 1) {        
          NumberFormat nf = NumberFormat.getNumberInstance(); // get instance
          nf.setMinimumFractionDigits(0);
          nf.setMaximumFractionDigits(1);
          String cameraStr = nf.format(Float.parseFloat(DroidInfo.cameraData.get("megaPixels" + camnumber)))
          				+ " MP (" + DroidInfo.cameraData.get("strMaxRes" + camnumber) + ")";
          tvSecondaryCamera.setText(cameraStr);
        
        // secondary resolutions
          tvSecondaryResolutions.setText(Html.fromHtml(getFormattedCameraData(1, camnumber)));

          tvSecCameraFeatures.setText(Html.fromHtml(getFormattedCameraData(0, camnumber)));

      } 
      else {
        secondaryDetected.setVisibility(android.view.View.GONE);
        secondaryNotDetected.setVisibility(android.view.View.VISIBLE);
      }
    }

  }

  /**
   * Camera 1 maps to hardware id 0 and camera 2 to id 1; Camera.open throws when the id does not
   * exist or the camera is in use, and the catch then records "0" so the handler still finds an
   * output entry.
   */
  public int checkAvailableCamera(int camnumber) {
    Camera cam = null;
    int output = 0;

    if (camnumber == 1) {
      try {
        cam = Camera.open(0);
        output = readCameraParameters(cam, camnumber);
      } catch (Exception e) {
        DroidInfo.cameraData.put("output" + camnumber, "0");
      }
    } else if (camnumber == 2) {
      try {
        cam = Camera.open(1);
        output = readCameraParameters(cam, camnumber);
      } catch (Exception e) {
        DroidInfo.cameraData.put("output" + camnumber, "0");
      }
    }
    // The same flag is also written to the map, which is what the threads and handler read.
    return output;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // initialize the threads
    getCameraData = new Thread(new Runnable() {
      @Override
      public void run() {
        // Both probes run in order before the message is sent, so the handler never parses an
        // output entry that is still missing.
        checkAvailableCamera(1);
        checkAvailableCamera(2);
        cameraHandler.sendEmptyMessage(1);
      }
    });

    // Used only when a resumed fragment finds reading already started but not yet displayed.
    setCameraData = new Thread(new Runnable() {
      @Override
      // will run forever until task is completed
      public void run() {
        // Posts message 1 repeatedly once getCameraData has written output2, its last entry, so
        // the handler never parses a missing output. The handler sets taskCompleted on the first
        // one it processes, which ends this loop; taskCompleted is volatile so that this loop
        // reads it, and the map, on every pass.
        while (!taskCompleted) {
          if (DroidInfo.cameraData.get("output2") != null)
            cameraHandler.sendEmptyMessage(1);
        }
      }
    });

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // A View can have only one parent, so a reused view still attached to an old container is
    // detached before being returned.
    if (view == null) {
      view = inflater.inflate(R.layout.cameras, container, false);
    } 
    else if (view.getParent() != null) {
      ((ViewGroup) view.getParent()).removeView(view);
    }
    return view;
  }

  @Override
  public void onResume() {
    super.onResume();

    // find all the views
    progressCamera = (LinearLayout) getActivity().findViewById(R.id.progressCamera);
    tvMainCamera = (TextView) getActivity().findViewById(R.id.tvMainCamera);
    tvMainResolutions = (TextView) view.findViewById(R.id.tvMainResolutions);
    tvMainCameraFeatures = (TextView) getActivity().findViewById(R.id.tvMainCameraFeatures);
    tvMainFlash = (TextView) getActivity().findViewById(R.id.tvMainFlash);
    tvSecondaryCamera = (TextView) getActivity().findViewById(R.id.tvSecondaryCamera);
    tvSecondaryResolutions = (TextView) getActivity().findViewById(R.id.tvSecondaryResolutions);
    tvSecCameraFeatures = (TextView) getActivity().findViewById(R.id.tvSecCameraFeatures);
    mainDetected = (LinearLayout) getActivity().findViewById(R.id.mainDetected);
    mainNotDetected = (TextView) getActivity().findViewById(R.id.mainNotDetected);
    secondaryDetected = (LinearLayout) getActivity().findViewById(R.id.secondaryDetected);
    secondaryNotDetected = (TextView) getActivity().findViewById(R.id.secondaryNotDetected);

    /*
     * if the camera data was already read, only fill in the views
     */
    if (cameraDone) {
      // Data is complete and was displayed before, so the views are filled straight from the map
      // without any thread.
      if (taskCompleted) {
        setContent(Integer.parseInt(DroidInfo.cameraData.get("output1")), 1);
        setContent(Integer.parseInt(DroidInfo.cameraData.get("output2")), 2);
        progressCamera.setVisibility(View.GONE);
      } 
      else {
        // start the thread to read data
        if (setCameraData != null && !setCameraData.isAlive()) {
          try {
            setCameraData.start();
          } 
          catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    } 
    else {
      // First run: the progress layout stays visible until the handler hides it after both cameras
      // are read.
      progressCamera.setVisibility(View.VISIBLE);
      try {
        getCameraData.start();
      } catch (Exception e) {
        e.printStackTrace();
      }
      cameraDone = true;
    }
  }

  @SuppressLint("NewApi")
  public int readCameraParameters(android.hardware.Camera camera, int camnumber) {
    long maxRes = 0;
    String supportedResolutions = "";
    String strMaxRes = "";
    // Stays 0 unless getParameters and the whole outer try succeed.
    int output = 0;
    String focusModes = "", focalLength = "";
    String flashModes = null, antibandingModes = "";
    String quality = "";
    String thumbnailSize = "";
    String thumbnailQuality = "";

    if (camera != null) {
      try {
        android.hardware.Camera.Parameters params = camera.getParameters();
        // check parameters

        try {
          List<Camera.Size> sizes = params.getSupportedPictureSizes();
          // Builds a list separated by line breaks with none after the last entry, while tracking
          // the largest picture size by area.
          for (int i = 0; i < sizes.size(); i++) {
            Camera.Size camSize = sizes.get(i);
            supportedResolutions += String.valueOf(camSize.width) + "x"
                + String.valueOf(camSize.height);
            if (i != (sizes.size() - 1))
              supportedResolutions += "<br/>";

            // The product is taken as long so large sizes cannot overflow int; for 640x480
            // (307,200) and 1280x720 (921,600), strMaxRes ends as "1280x720".
            long res = (long) camSize.width * camSize.height;
            if (res > maxRes) {
              maxRes = res;
              strMaxRes = String.valueOf(camSize.width) + "x"
            		  + String.valueOf(camSize.height);
            }
          }
        } 
        catch (Exception e) {
        }

        // copy image resolution to camera data hashmap
        DroidInfo.cameraData.put("supportedResolutionsImage" + camnumber,
            supportedResolutions);
        
        // look for video resolutions
        supportedResolutions = "";
        try {
          if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            List<Camera.Size> sizes2 = params.getSupportedVideoSizes();
            // getSupportedVideoSizes returns null when video uses the preview sizes, which leaves
            // an empty video list.
            if (sizes2 != null) {
              for (int i = 0; i < sizes2.size(); i++) {
              supportedResolutions += String.valueOf(sizes2.get(i).width) 
            		  + "x" + sizes2.get(i).height;
              if (i != (sizes2.size() - 1))
                supportedResolutions += "<br/>";
              }
            }
          }
        } 
        catch (Exception e) {
        }

        // copy video resolution to camera data hashmap
        DroidInfo.cameraData.put("supportedResolutionsVideo" + camnumber,
            supportedResolutions);

        // Pixel area divided by one million: 921,600 gives 0.9216, stored as text for setContent
        // to format.
        float maxResFloat = (float) maxRes / 1000000;
        String megaPixels = Float.toString(maxResFloat);

        // ------------------------- getting antibanding modes ------------------
        try {
          // Modes are joined with ", "; an empty list or a failure stores an empty string.
          if (params.getSupportedAntibanding().size() > 0) {
            for (int i = 0; i < params.getSupportedAntibanding().size(); i++) {
              antibandingModes += String.valueOf(params
                  .getSupportedAntibanding().get(i));
              if (i < params.getSupportedAntibanding().size() - 1)
                antibandingModes += ", ";
            }
          } 
          else
            antibandingModes = "";
        } 
        catch (Exception e) {
          antibandingModes = "";
        }
        // copy to antibandingModes to camera data hashmap
        DroidInfo.cameraData.put("antibandingModes" + camnumber,
            antibandingModes);

        // ------- get available focus modes---------------
        try {
          // Same joining as the antibanding modes; on an exception focusModes keeps whatever it
          // held, which is empty unless the loop had already added entries.
          if (params.getSupportedFocusModes().size() > 0) {
            for (int i = 0; i < params.getSupportedFocusModes().size(); i++) {
              focusModes += params.getSupportedFocusModes().get(i);
              if (i < params.getSupportedFocusModes().size() - 1)
                focusModes += ", ";
            }
          } 
          else
            focusModes = "";
        } 
        catch (Exception e) {
        }
        // copy to focusModes to camera data hashmap
        DroidInfo.cameraData.put("focusModes" + camnumber, focusModes);

        // ----- get jpeg quality ---------
        try {
          // JPEG quality is a percentage, so "%" is appended.
          quality = String.valueOf(params.getJpegQuality()) + "%";
        } 
        catch (Exception e) {
        }
        DroidInfo.cameraData.put("quality" + camnumber, quality);

        // ----- get jpeg thumbnail size ---------
        try {
          thumbnailSize = String.valueOf(params.getJpegThumbnailSize().width)
              + "x"
              + String.valueOf(params.getJpegThumbnailSize().height);
        } catch (Exception e) {
        }
        DroidInfo.cameraData.put("thumbnailSize" + camnumber, thumbnailSize);

        // ----- get jpeg thumbnail quality ---------
        try {
          thumbnailQuality = String.valueOf(params.getJpegThumbnailQuality()) + "%";
        } 
        catch (Exception e) {
        }
        DroidInfo.cameraData.put("thumbnailQuality" + camnumber,
            thumbnailQuality);

        // ------- get focal length ---------
        try {
          focalLength = String.valueOf(params.getFocalLength()) + " mm";
        } catch (Exception e) {
        }
        DroidInfo.cameraData.put("focalLength" + camnumber, focalLength);

        // ----------- get flash mode ---------------
        try {
          // getFlashMode returns null on a camera with no flash support, and that null is what
          // setContent tests.
          flashModes = params.getFlashMode();
        } catch (Exception e) {
        }

        // copy to flashModes to camera data hashmap
        DroidInfo.cameraData.put("flashModes" + camnumber, flashModes);

        DroidInfo.cameraData.put("megaPixels" + camnumber, megaPixels);        
        DroidInfo.cameraData.put("strMaxRes" + camnumber, strMaxRes);                

        output = 1;
      } 
      catch (Exception e) {
      }
    } 
    else
      output = 0;

    // Release runs in its own try so that a failure there, including a null camera, never skips
    // writing the output entry.
    try {
      camera.release();
    } catch (Exception e) {
    }
    // Written last, so a present "output2" tells setCameraData that camera 2 has finished storing
    // its values.
    DroidInfo.cameraData.put("output" + camnumber, String.valueOf(output));
    return output;
  }
}
