/*
 * Plays the splash video and then decides where the app goes: resumed onboarding, login, or the
 * home screen. onCreateView and onResume both check the main DB for a critical or restore state;
 * when it holds, a restore dialog is shown and the isRestoreDialog flag keeps the video from
 * starting. When the video ends, onVideoFinish picks the route from the first-time preference, the
 * connected Wi-Fi name, the silent-login state and isLoginRequired. callNextFragment then chooses
 * between the saved onboarding step and FragHome.
 */
package com.LORVETRO.YOtm2.UI.Screens.IntroAndExitScreens;

import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.LORVETRO.YOtm2.AppTools.Langs;
import com.LORVETRO.YOtm2.AppTools.camera.CameraWifi;
import com.LORVETRO.YOtm2.AppTools.copilot.CopilotManager;
import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;
import com.LORVETRO.YOtm2.GlobalData.media.Mp4Video;
import com.LORVETRO.YOtm2.R;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.Decorators.FragVideoDecorator;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragGeneralScreen;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragmentDecorator;
import com.LORVETRO.YOtm2.UI.Screens.MainScreens.FragHome;
import com.LORVETRO.YOtm2.UI.Screens.UserScreens.FragLogin;

import java.io.IOException;

public class FragSplash extends FragGeneralScreen {
    /**
     * Set false by startVideo and true when playback ends; it is public, so it can be read outside
     * this class.
     */
    public boolean isVideoFinished = false;
    private FragVideoDecorator videoDecorator;
    private TextureView textureView;
    private FrameLayout layBackground;
    private FragGeneralScreen fragmentWelcomeFirst = null;
    /**
     * Fallback onboarding start used by callNextFragment when no last_frag step is saved and the
     * main DB marks the first run.
     */
    private final FragGeneralScreen nextFragment = new FragPermissionsPager();
    private ProgressBar progressBar;
    /**
     * Set in onCreateView; while true, startVideo does nothing and onResume neither starts nor
     * stops the video.
     */
    private boolean isRestoreDialog = false;
    public boolean isLoginRequired = false;

    @Override
    protected FragmentDecorator decorate(FragmentDecorator decorator) {
        // Kept in a field because onResume starts or stops playback through it.
        videoDecorator = (FragVideoDecorator) decorator.decorate(new FragVideoDecorator() {
            @Override
            public View onCreateView(View v) {
                View r = super.onCreateView(v);
                textureView = r.findViewById(R.id.playbackTextureView);
                layBackground = r.findViewById(R.id.layBackground);

                // Transparent background until the video starts
                layBackground.setBackgroundColor(Color.parseColor("#00ffffff"));

                setVideoFullScreen(false, 1080, 1920);
                setLooping(false);

                return r;
            }

            @Override
            public void onResume() {
                super.onResume();

            }


            @Override
            public TextureView getTextureView(View v) {
                return v.findViewById(R.id.playbackTextureView);
            }

            @Override
            public AssetFileDescriptor getVideoAssetFileDescriptor() {
                return GVC.getVideoAssetDescriptor(Mp4Video.vid_splash);
            }

            @Override
            protected void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) throws IOException {
                super.onSurfaceTextureAvailable(surface, width, height);
            }

            @Override
            protected void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            protected void onSurfaceTextureDestroyed(SurfaceTexture surface) {
            }

            @Override
            protected void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }

            @Override
            protected void onVideoFinish() {
                isVideoFinished = true;

                CameraWifi wifi = new CameraWifi(FragSplash.this);


                // Route order: a first run goes to callNextFragment. Otherwise a Wi-Fi name
                // starting with "Yo2" forces login. Next, a completed silent login goes to login
                // or onward depending on isLoginRequired. An unfinished silent login shows the
                // spinner and waits.
                if(getBooleanPref("isFirstTime", true) == true)
                {
                    FragSplash.this.callNextFragment();
                }
                else
                {
                    String wifiSSID = wifi.getConnectedWifiSSID();
                    // Quotes are stripped so the prefix check also matches an SSID reported inside
                    // double quotes.
                    wifiSSID = wifiSSID.replace("\"", "");
                    if(wifiSSID.startsWith("Yo2"))
                    {
                        FragSplash.this.callFragment(new FragLogin());
                    }else
                    {
                        if(GVC.copilotData.isSilentLoginCompleted)
                        {
                            if(isLoginRequired)
                            {
                                FragSplash.this.callFragment(new FragLogin());
                            }else
                            {
                                FragSplash.this.callNextFragment();
                            }

                        }else
                        {
                            progressBar.setVisibility(View.VISIBLE);
                            // Posted on the main looper with a delay of 40 * 1000 = 40 000 ms.
                            // It does nothing once silent login has moved on from the splash.
                            Handler handler = new Handler(Looper.getMainLooper());
                            // Silent login not completed yet: go to the login screen after 40 seconds
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (GVC.getCurrentFragment() == FragSplash.this)
                                        FragSplash.this.callFragment(new FragLogin());
                                }
                            }, 40 * 1000);
                        }

                    }
                }
            }

            @Override
            public void startVideo() {
                // While the restore dialog is up the video never starts. Otherwise the background
                // turns solid, the finished flag and spinner are reset, and playback begins.
                if (!isRestoreDialog) {
                    layBackground.setBackgroundColor(Color.parseColor("#fafafa"));
                    isVideoFinished = false;
                    progressBar.setVisibility(View.GONE);
                    super.startVideo();
                }

            }
        });

        return videoDecorator;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setLayoutID(R.layout.fragment_splash);
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        progressBar = rootView.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        setActionBar(View.GONE);
        enableMenu(false);
        this.setNavBackNext(View.GONE);

        FBLog.d(TAG, "FragSplash onCreateView");

        // The critical stage alone always triggers the restore dialog; restore mode triggers it
        // only when none of the video, analyzing or alerts debug modes is on.
        if (getMainDB("IsCriticalStage").equals("true") || ((getMainDB("IsRestoreMode").equals("true"))
                && !((GVC.debug.videoMode == true) || (GVC.debug.analyzingMode == true) || (GVC.debug.alertsMode))   )) {
            FBLog.d(TAG, "FragSplash onCreateView restore mode true");
            isRestoreDialog = true;
            this.showTestRestoreDialog();
        } else {
            isRestoreDialog = false;
        }


        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // On the first start, switch to the device language if it differs
        if (GVC.getBooleanPref("isLangSetBySys", false) == false) {
            // Set flag as true after it was initiated first time
            GVC.putPref("isLangSetBySys", true);
            if (!Langs.compareSysLang(Langs.getLang())) {
                Langs.setLangToDeviceLang();
            }
        }

        // A debug flag that bypasses the video and routes straight away.
        if (GVC.debug.skipSplash) {
            this.callNextFragment();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        FBLog.i(TAG, "-> onResume:");
        if (isRestoreDialog) {
            FBLog.i(TAG, "\t(cancelled)");
        } else {
            // Same condition as in onCreateView, evaluated again on resume: the video is stopped
            // when it holds and started otherwise.
            if (getMainDB("IsCriticalStage").equals("true") || ((getMainDB("IsRestoreMode").equals("true")) && !((GVC.debug.videoMode == true) || (GVC.debug.analyzingMode == true) || (GVC.debug.alertsMode)))) {
                videoDecorator.stopVideo();
            } else {
                videoDecorator.startVideo();
            }
        }
    }

    public void callNextFragment() {
        // if first run - pass through welcome screens
        if (getBooleanPref("isFirstTime", true)) {
            // The show_purchase_dialog preference is set on every first-run pass through here.
            putPref("show_purchase_dialog", true);
            try {
                FragGeneralScreen fragGeneralScreen;
                // Resumes onboarding at the saved step; for example, last_frag
                // "FragTermsOfService" opens FragTermsOfService, and any unlisted non-empty value
                // opens FragLogin.
                switch (getStringPref("last_frag", "")) {
                    case "FragPermissionsPager":
                        fragGeneralScreen = new FragPermissionsPager();
                        break;
                    case "FragTermsOfService":
                        fragGeneralScreen = new FragTermsOfService();
                        break;
                    case "FragDataPrivacyPolicy":
                        fragGeneralScreen = new FragDataPrivacyPolicy();
                        break;
                    case "":
                        // An empty value means no step was saved; throwing jumps to the catch
                        // block, which picks the fallback screen.
                        throw new Exception("stringPref: last_frag not found");
                    default://FragLogin
                        fragGeneralScreen = new FragLogin();
                }

                getMainActivity().callFragment(fragGeneralScreen);

            } catch (Exception e) {
                // This reads the isFirstTime string from the main DB, separately from the
                // isFirstTime preference checked above. When it is not "true", the current
                // fragment is called again, and nothing is called if that is null.
                if (getMainDB("isFirstTime").equals("true")) {
                    this.fragmentWelcomeFirst = nextFragment;//FragPermissionsPager
                } else {
                    this.fragmentWelcomeFirst = GVC.getCurrentFragment();
                }
                if (this.fragmentWelcomeFirst != null) {
                    this.callFragment(fragmentWelcomeFirst);
                }
            }
        } else {
            FragHome fragHome = new FragHome();
            // The listener removes itself after its first run, so device info is requested once
            // even if FragHome's view is created again.
            fragHome.addOnCreatedListener(new Runnable() {
                @Override
                public void run() {

                    CopilotManager.Event.getDeviceInfo();

                    fragHome.removeOnCreatedListener(this);
                }
            });
            this.callFragment(fragHome);
        }
    }
}
