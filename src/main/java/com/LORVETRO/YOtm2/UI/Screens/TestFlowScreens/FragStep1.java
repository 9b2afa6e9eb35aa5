package com.LORVETRO.YOtm2.UI.Screens.TestFlowScreens;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.LORVETRO.YOtm2.AppTools.GPS.GPSUtils;
import com.LORVETRO.YOtm2.AppTools.Utils;
import com.LORVETRO.YOtm2.AppTools.camera.CameraStream;
import com.LORVETRO.YOtm2.AppTools.camera.CameraWifi;
import com.LORVETRO.YOtm2.AppTools.copilot.CopilotManager;
import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;
import com.LORVETRO.YOtm2.R;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.Decorators.FragLocationPopupDecorator;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.Decorators.FragWifiSettingsPopupDecorator;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragGeneralScreen;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragGeneralStep;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragmentDecorator;
import com.LORVETRO.YOtm2.UI.Screens.ProblemScreens.FragConnectionIssues;

import org.json.JSONException;
import org.json.JSONObject;

/***************************************************************************************************
 *  This class handles the testing of connection to the camera.
 * </p>
 **************************************************************************************************/
public class FragStep1 extends FragGeneralStep {

    
    /**
     * The screen moves between these three states. Every camera callback below does nothing unless
     * the state is testingConnection.
     */
    private enum LayoutStates {idle, testingConnection, testSucceeded}

    private final String TAG = getClass().getSimpleName();

    private GPSUtils gpsUtils;
    private ProgressBar progressBar;

    //Camera
    private CameraWifi cameraWifi;
    private CameraStream cameraStreamTest;

    /**
     * This counts connection attempts, starting at 1. It is reset to 1 in onViewCreated, so each
     * new view gets the full set of retries.
     */
    private int testConnectionTrails = 1;
    /**
     * This flag is set once navigation to the next screen has started. stopWifiServicesShort reads
     * it to decide how to stop the camera services.
     */
    private boolean isNextFragmentCalled = false;

    //The next fragment, which depends on the debug settings
    private FragGeneralScreen nextFragment;

    private LayoutStates layoutState = LayoutStates.idle;

    /**
     * These indexes point into the parent's checkboxTexts and checkboxLayouts arrays.
     */
    final int LOCATION_CHECKBOX_INDEX = 2;
    final int WIFI_CHECKBOX_INDEX = 3;


    /**
     * Default constructor
     */
    public FragStep1() {
        super(1, 1);
    }

    /*=================================================================
            Lifecycle
    ==================================================================*/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FBLog.i(TAG, "-> onCreate");
        // This must run before super.onCreateView, so that these entries are already null when the
        // parent builds the view.
        checkboxTexts[LOCATION_CHECKBOX_INDEX] = null;
        checkboxTexts[WIFI_CHECKBOX_INDEX] = null;
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        progressBar = rootView.findViewById(R.id.progressBar);

        setNextButton(getResString(R.string.btn_step1_next));
        setNextButtonDisabledGrey(false);
        setNextButtonEnabled(false);

        gpsUtils = new GPSUtils(getMainActivity()); //TODO: Move to Utils.java class.
        setLayoutState(LayoutStates.idle);
        FBLog.i(TAG, "<- onCreate");
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //Don't move the below. We pull GVC data from parent method.
        if (!GVC.getDemoMode() && !GVC.debug.noCamera) {
            // cameraWifi and cameraStreamTest stay null in demo or noCamera mode. stopWifiServices
            // checks for that null.
            initConnectionTestingTools();
        }

        nextFragment = GVC.debug.skipSteps ? new FragRecord() : new FragStep2();
        // These are reset on every view creation, so returning to this screen starts a new test
        // from scratch.
        testConnectionTrails = 1;
        GVC.setStoredNumResults(-1);
        isNextFragmentCalled = false;
    }

    @Override
    public void onStop() {
        FBLog.i(TAG, "-> onStop");
        super.onStop();
        setLayoutState(LayoutStates.idle);
        FBLog.i(TAG, "<- onStop");
    }

    /*=================================================================
        Test the connection with the camera
    ==================================================================*/

    private void initConnectionTestingTools() {

        //Camera WiFi connection events
        cameraWifi = new CameraWifi(this) {

            @Override
            public void onCameraConnected() {
                // Late WiFi events that arrive after the state has left testingConnection are
                // dropped here.
                if (layoutState != LayoutStates.testingConnection)
                    return;
                super.onCameraConnected();
                FBLog.d(TAG, "-> onCameraConnected");

                // A WiFi connection alone doesn't count as success. Success needs a reply to the
                // stream test request.
                cameraStreamTest.testConnection();
            }

            @Override
            protected void onWifi10Available() {
                // This goes through onCameraConnected, so the same testingConnection guard
                // applies.
                onCameraConnected();
            }

            @Override
            protected void onWifi10Unavailable() {
                if (layoutState != LayoutStates.testingConnection)
                    return;
                FBLog.d(TAG, "-> onWifi10Unavailable");
                CopilotManager.Event.thingNotFound();
                FragStep1.this.setLayoutState(LayoutStates.idle);
            }

            @Override
            public void onCameraTimeoutExpired() {
                if (layoutState != LayoutStates.testingConnection)
                    return;
                super.onCameraTimeoutExpired();
                FBLog.d(TAG, "-> onCameraTimeoutExpired");
                CopilotManager.Event.thingNotFound();

                if (GVC.isSupportAPI(29)) {
                    cameraWifi.stopServices(true);
                }

                onConnectionFail();
            }

        };

        //Testing: Camera connectivity using CameraStream
        cameraStreamTest = new CameraStream(FragStep1.this, CameraStream.Mode.TEST) {
            @Override
            protected void onConnectionSuccess(JSONObject jsonObject) {
                if (layoutState != LayoutStates.testingConnection)
                    return;
                FBLog.d(TAG, "-> onConnectionSuccess");
                onConnection(jsonObject);
            }

            @Override
            protected void onConnectionFailure(String errMessage) {
                if (layoutState != LayoutStates.testingConnection)
                    return;
                FBLog.d(TAG, "-> onConnectionFailure");
                CopilotManager.Event.getInfoFail();

                //Retry with a growing delay, then give up.
                if (testConnectionTrails < 4) {
                    // The delay is computed when the retry is posted, before the counter is
                    // incremented. Failures 1, 2 and 3 wait 4000, 8000 and 12000 ms. The fourth
                    // failure gives up.
                    rootView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (layoutState != LayoutStates.testingConnection)
                                return;
                            testConnectionTrails++;
                            cameraWifi.enableBindNetwork();
                            cameraStreamTest.testConnection();
                        }
                    },4000 * testConnectionTrails);
                } else {
                    FragStep1.this.onConnectionFail();
                }
            }

        };

        //Set CameraWifi status check count timeout - this waits for connecting to the camera via WiFi.
        cameraWifi.setStatusCheckCountTimeout(30 * 4);

        //If API is 29 and above - also set the status check retry count.
        if (GVC.isSupportAPI(29))
            cameraWifi.setStatusCheckCountRetry(30 * 4);
    }

    @Override
    protected void initWidgets() {
        super.initWidgets();
        // initWidgets can be called before the view exists, for example from the parent or from
        // setLayoutState. In that case it does nothing here.
        if (!isViewCreated) return;

        switch (layoutState) {
            case idle:
                progressBar.setVisibility(View.GONE);
                connectionTestPassed.setVisibility(View.GONE);
                break;
            case testingConnection:
                progressBar.setVisibility(View.VISIBLE);
                connectionTestPassed.setVisibility(View.GONE);
                checkboxLayouts[WIFI_CHECKBOX_INDEX].setVisibility(View.INVISIBLE);
                setNextButtonEnabled(false);
                break;
            case testSucceeded:
                progressBar.setVisibility(View.GONE);
                connectionTestPassed.setVisibility(View.VISIBLE);
                checkboxLayouts[WIFI_CHECKBOX_INDEX].setVisibility(View.INVISIBLE);
                setNextButtonEnabled(false);
                break;
        }
    }

    /*=================================================================
        Control events
    ==================================================================*/

    /**
     * Callback for when the Next button has been clicked.
     */
    @Override
    public void onNextClicked() {
        // The test starts only once the step's items are completed. Otherwise a toast is shown and
        // the state is left unchanged.
        if (areMessagesCompleted()) {
            CopilotManager.Event.tapConnectDevice();
            testConnection();
        } else {
            showShortToast(R.string.toast_general_step_each_step);
        }
    }

    @Override
    protected void onCheckboxClick(int index) {
        switch (index) {
            // Unlike the other cases, this one falls through to super.onCheckboxClick after
            // starting the animation.
            case 0:
                startAnimationVideoSetting("step1_2");
                break;
            case LOCATION_CHECKBOX_INDEX:
                // If GPS stays off, the method returns before super.onCheckboxClick, so the click
                // is not passed on.
                if (!GPSUtils.isGPSOn())
                    if (!enableLocation())
                        return;
                break;
            case WIFI_CHECKBOX_INDEX:
                if (!wifiManager.isWifiEnabled()) {
                    this.openWifiSettingsDialog();
                }
                // The WiFi item always returns here and never reaches super.onCheckboxClick.
                return;
        }
        super.onCheckboxClick(index);
    }

    /**
     * Enable GPS:
     * 1. Try through the location popup decorator, or turn GPS on directly.
     * 2. If still off, open the location settings screen.
     * @return whether GPS is on afterwards
     */
    private boolean enableLocation() {
        FragLocationPopupDecorator decorator = this.decorator.findDecoratorByType(FragLocationPopupDecorator.class);
        if (decorator != null)
            decorator.enableLocationWithSuccessMsg();
        else
            gpsUtils.turnGPSOn();
        try {
            // This blocks the calling thread for 100 ms. An interruption is ignored.
            Thread.sleep(100); //make sure the popup window is closed.
        } catch (Exception e) { }
        if (!GPSUtils.isGPSOn())
            GPSUtils.openLocationSettings();
        return GPSUtils.isGPSOn();
    }


    private void testConnection() {

        //Demo mode
        if (GVC.getDemoMode() || GVC.debug.noCamera) {
            // Demo mode and noCamera mode skip the WiFi, permission and camera checks and go
            // straight to the success path.
            callNextFragment();
            return;
        }

        //Make sure Wifi in ON.
        cameraWifi.turnWifiOn();
        if (!cameraWifi.isWifiOn()) {
            showShortToast(R.string.toast_general_step_each_step);    //TODO: Change the string.
            setLayoutState(LayoutStates.idle);
            return;
        }

        //Request permissions
        if (!Utils.hasExternalMemoryAndCameraPermissions(getMainActivity(), Utils.PermissionType.ALL, false))
            return;

        //Test the camera connection:
        setLayoutState(LayoutStates.testingConnection);
        cameraWifi.startServices();
    }

    /*=================================================================
        Open settings
    ==================================================================*/

    @Override
    protected FragmentDecorator decorate(FragmentDecorator decorator) {
        decorator = super.decorate(decorator);
        // In demo mode no location or WiFi popups are added.
        if (GVC.getDemoMode())
            return decorator;

        decorator = decorator.decorate(new FragLocationPopupDecorator(false) {
            @Override
            protected void onLocationStatusChanged(boolean isLocationOn) {
                onModuleServicesStateChange();
            }
        });

        decorator = decorator.decorate(new FragWifiSettingsPopupDecorator(false) {
            @Override
            protected void onWifiEnabledStatusChange(boolean isEnabled) {
                onModuleServicesStateChange();
            }
        });
        return decorator;
    }

    /**
     * This sets the field directly instead of calling setLayoutState. As a result, the services
     * are stopped even if the state was already idle, and initWidgets runs on the calling thread.
     */
    private void onModuleServicesStateChange() {
        stopWifiServices();
        layoutState = LayoutStates.idle;
        initWidgets();
    }

    /*=================================================================
        Callbacks
    ==================================================================*/

    /**
     * Called when the test connection was OK, and the camera return it's status.
     */
    private void onConnection(final JSONObject cameraInfoJson) {
        // This ignores a success that arrives after another screen has replaced this one.
        if (!GVC.isCurrentFragment(this))
            return;
        FBLog.d(TAG, "-> onConnection");

        if (!GVC.getDemoMode()) {
            // Build.VERSION_CODES.Q is API 29.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)//(Android 10) only
                cameraWifi.disconnectCamera();

            //Get the thingID and set variables for copilot.
            setCopilotConnectedDevice(cameraInfoJson);
        }
        callNextFragment();
    }

    //Set the thing details the user is currently connected to for copilot.
    private void setCopilotConnectedDevice(JSONObject cameraInfoJson) {
        // If "build" is missing, both values stay empty. If only "unitType" is missing, the
        // version is kept and the model stays empty.
        String version = "";
        String model = "";
        try{
            version = cameraInfoJson.getString("build");
            model = cameraInfoJson.getString("unitType");
        }catch (JSONException ignored){ }

        CopilotManager.setLatestConnectedThingID(cameraWifi.getConnectedWifiBSSID());
        CopilotManager.setLatestConnectedFirmware(version);
        CopilotManager.setLatestConnectedModel(model);
    }

    /**
     * Setting the same state again does nothing. Moving to idle also stops the WiFi services.
     * Widgets are refreshed on the UI thread, because this can be called from camera callbacks.
     */
    private void setLayoutState(LayoutStates newState){
        if (layoutState == newState) return;
        layoutState = newState;
        if (layoutState == LayoutStates.idle)
            stopWifiServices();

        getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initWidgets();
            }
        });
    }

    private void callNextFragment() {
        // This must be set before any later stop, for example from onStop, so that
        // stopWifiServicesShort knows navigation has begun.
        isNextFragmentCalled = true;
        setLayoutState(LayoutStates.testSucceeded);

        //Show Success message, then move to the next screen.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {

                //For debug purposes - skip steps.
                if (!GVC.debug.skipSteps) {
                    callFragmentWithBack(nextFragment);
                } else {
                    callFragment(nextFragment);
                }
            }
        }, 1500);
    }


    /**
     * Termination of wifi services.
     * Called when the layout returns to idle, e.g. from onStop.
     */
    public void stopWifiServices() {
        FBLog.i(TAG,"-> stopWifiServices");
        // This also covers the case where the camera tools were never created, in noCamera mode.
        if (GVC.getDemoMode() || cameraWifi == null) return;

        FBLog._d(TAG, "\tCameraWifi.isWifi10PopupShown: " + cameraWifi.isWifi10PopupShown());
        FBLog._d(TAG, "\tisServicesActive: " + cameraWifi.isServicesActive());


        /*
         * On Android 10 (SDK 29) and above, a WiFi popup may be shown that the user has to
         * approve. If the popup is shown, don't turn off the services.
         */
        if (GVC.isSupportAPI(29)) { //higher than api 28.
            // On API 29 and above the services keep running while the WiFi popup is shown, because
            // the user still has to answer it.
            if (!cameraWifi.isWifi10PopupShown()) {
                stopWifiServicesShort();
            }
        } else {
            stopWifiServicesShort();
        }
    }

    /**
     * See full ex in stopWifiServices.
     */
    private void stopWifiServicesShort() {
        // Once navigation has started toward FragStep5 or FragRecord, the services are stopped
        // with false. Otherwise they are stopped with true, and only if they are active.
        if (isNextFragmentCalled && (nextFragment instanceof FragStep5 || nextFragment instanceof FragRecord)) {
            /*
             * When we are here by pressing the next button we stop the services
             * with false, since the next screen keeps using the connection.
             */
            cameraWifi.stopServices(false);
        } else {
            if (cameraWifi.isServicesActive())
                cameraWifi.stopServices(true);
        }
    }

    /*=================================================================
        Control WiFi
    ==================================================================*/

    /**
     * Opens the native WiFi settings if WiFi is off, otherwise shows a toast.
     */
    public void openWifiSettingsDialog() {
        if (wifiManager.isWifiEnabled()) {
            showWifiEnabledToast();
        } else {
            CameraWifi.openWifiSettings();
        }
    }

    protected void showWifiEnabledToast() {
        showShortToast(getResString(R.string.toast_wifi_enabled));
    }

    /*=================================================================
        Control events
    ==================================================================*/

    @Override
    public void onPermissionsDeniedPopupClickCancel() {
        super.onPermissionsDeniedPopupClickCancel();
        // Cancelling the permissions popup makes the back button usable again.
        if (!btnBack.isEnabled()) setBackButtonEnabled(true);
    }

    /*=================================================================
        ICommunication
    ==================================================================*/

    private void onConnectionFail() {
        // This screen and nextFragment are passed on, so the connection issues screen can lead
        // either way.
        callFragmentWithBack(new FragConnectionIssues(nextFragment, this));
    }

}
