/*
 * Shows the camera's live video full screen and waits until recording can start. The
 * FragVideoDecorator forwards surface-texture events to a RECORD-mode CameraStream, whose
 * callbacks enable Start or relabel it as failed. onPause stops services and the stream and marks
 * a new FragLabMode as current; onStart then sees that and routes back through FragLabMode. Next
 * either starts recording on a new CameraStream or opens FragRecord.
 */
package com.LORVETRO.YOtm2.UI.Screens.InternalScreens;

import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.LORVETRO.YOtm2.AppTools.camera.CameraStream;
import com.LORVETRO.YOtm2.AppTools.camera.CameraWifi;
import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;
import com.LORVETRO.YOtm2.R;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.Decorators.FragVideoDecorator;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragGeneralScreen;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragmentDecorator;
import com.LORVETRO.YOtm2.UI.Screens.MainScreens.FragHome;
import com.LORVETRO.YOtm2.UI.Screens.TestFlowScreens.FragRecord;

import java.io.IOException;

public class FragLabModeStream extends FragGeneralScreen {

    /**
     * Set in onPause and cleared in onStart; static, like the flag of the same name in
     * FragLabMode.
     */
    public static boolean onPauseCalled = false;

    /**
     * Passed to stopServices in onPause; true only after a back click, and reset in onStart.
     */
    private boolean withOnStop = false;
    private CameraStream cameraStream;
    private CameraWifi cameraWifi;

    @Override
    protected FragmentDecorator decorate(FragmentDecorator decorator) {
        return decorator.decorate(new FragVideoDecorator() {
            @Override
            public View onCreateView(View rootView) {
                View v = super.onCreateView(rootView);
                setVideoFullScreen(480.0F, 640.0F);
                return v;
            }

            @Override
            public TextureView getTextureView(final View rootView) {
                return rootView.findViewById(R.id.playback_video);
            }

            @Override
            protected void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) throws IOException {
                // Video appears only because the stream receives this texture here and each frame
                // update below.
                cameraStream.onSurfaceTextureAvailable(surfaceTexture);
            }

            @Override
            protected void onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {}

            @Override
            protected void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {}

            @Override
            protected void onSurfaceTextureUpdated(SurfaceTexture surface) {
                cameraStream.onSurfaceTextureUpdated();
            }

            @Override
            public String getVideoPath() {
                return null;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        FBLog.i(TAG, "-> onCreate");

        setLayoutID(R.layout.fragment_lab_mode_stream);
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (GVC.debug.labMode)
            setTitle(getResString(R.string.scrn_lab_mode) + " Stream");
        setBackButton(getResString(R.string.btn_back));
        TextView txtSSID = rootView.findViewById(R.id.txtSSID);
        // Ready-for-recording enables Start; both failure callbacks only change the label and
        // leave the button disabled.
        cameraStream = new CameraStream(this, CameraStream.Mode.RECORD) {
            @Override
            public void cameraIsReadyForRecording() {
                setNextButtonEnabled(true);
                setNextButton(getResString(R.string.btn_lab_mode_start));
            }

            @Override
            public void onRecordFailure() {
                setNextButton(getResString(R.string.btn_lab_mode_stream_failed));
            }

            @Override
            protected void onStreamFailure() {
                setNextButton(getResString(R.string.btn_lab_mode_stream_failed));
            }
        };
        cameraWifi = new CameraWifi(this);
        txtSSID.setText(GVC.userSSID);
        FBLog.i(TAG, "<- onCreate");
        return rootView;
    }

    @Override
    public void onPause() {
        FBLog.i(TAG, "-> onPause");
        onPauseCalled = true;
        // Stops Wi-Fi services and the stream before navigation state is changed below.
        cameraWifi.stopServices(withOnStop);
        cameraStream.stopStream();
        // marks lab mode as current so that onStart restarts it
        GVC.setCurrentFragment(new FragLabMode());
        super.onPause();
        FBLog.i(TAG, "<- onPause");
    }

    @Override
    public void onStart() {
        FBLog.i(TAG, "-> onStart");
        super.onStart();
        // Because onPause always marks FragLabMode as current, any restart after a pause replaces
        // this screen with FragLabMode, with FragHome as the back target.
        if (GVC.getCurrentFragment() instanceof FragLabMode) {
            callFragmentWithBack(new FragLabMode(), new FragHome());
        }

        onPauseCalled = false;
        withOnStop = false;
        // Start stays disabled with the connecting label until cameraIsReadyForRecording runs
        // again.
        setNextButton(getResString(R.string.btn_lab_mode_connecting));
        setNextButtonEnabled(false);
        FBLog.i(TAG, "<- onStart");
    }

    @Override
    public void onResume() {
        FBLog.i(TAG, "-> onResume");
        super.onResume();
        FBLog.i(TAG, "<- onResume");
    }

    @Override
    public void onBackClicked() {
        // Set before navigating so that the onPause which follows leaving passes true to
        // stopServices.
        withOnStop = true;
        callFragment(new FragHome());
    }

    @Override
    public void onNextClicked() {
        // Greys out Next so repeated taps do not start a second recording.
        setNextButtonDisabledGrey(true);
        CameraStream cameraStreamRecord = new CameraStream(this, CameraStream.Mode.RECORD);
        // Recording starts here only on API 29+ with no registered network callback; otherwise the
        // device is marked connected and FragRecord takes over.
        if (GVC.apiLevel >= 29 && GVC.networkCallback == null)
            cameraStreamRecord.startRecord();
        else {
            GVC.setisDeviceConnected(true);
            callFragment(new FragRecord());
        }
    }
}
