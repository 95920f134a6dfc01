package com.dorvatia.hardwareinfo;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/**
 * Robolectric's camera opens any id; a device fails to open a camera it does not have, as
 * Camera.open does there. Registered for every test and the start in robolectric.properties.
 */
@Implements(Camera.class)
public class DeviceCameraShadow extends ShadowCamera {
    @Implementation
    protected static Camera open(int cameraId) {
        if (cameraId >= Camera.getNumberOfCameras()) {
            throw new RuntimeException("Fail to connect to camera service");
        }
        return ShadowCamera.open(cameraId);
    }
}
