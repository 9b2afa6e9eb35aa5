/*
 * Declares an empty public class in the camera package, with no members.
 */
package com.LORVETRO.YOtm2.AppTools.camera;

public class CameraStreamServices {
}
