/*
 * Callbacks for camera connection, power, connection timeout and cancellation events.
 */
package com.LORVETRO.YOtm2.AppTools.camera;

public interface CameraConnections {
    void onCameraConnected();
    void onCameraDisconnected();
    void onCameraOn();
    void onCameraOff();
    void onCameraTimeoutExpired();
    void onConnectionCancelled();
}
