/*
 * Shows a web portal inside a base web-view screen, switching among three overlaid frames:
 * placeholder, web view and no-internet. onCreateView builds the portal URL from user data, sets
 * it and the web-view id, then shows the placeholder. onStart either shows a one-time welcome
 * dialog or starts loading. The base class callbacks onPageLoaded and onNoInternet swap the
 * frames, and the connect button shows the placeholder again and reloads. Back opens a confirm
 * dialog guarded by isOnClickLoading so that only one dialog is open at a time.
 */
package com.LORVETRO.YOtm2.UI.Screens.WebViewScreens;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.LORVETRO.YOtm2.AppTools.Langs;
import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;
import com.LORVETRO.YOtm2.R;
import com.LORVETRO.YOtm2.UI.CustomViews.CustomTextViewLink;
import com.LORVETRO.YOtm2.UI.CustomViews.ViewLinkAction;
import com.LORVETRO.YOtm2.UI.Dialogs.AlertStyle1;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragGeneralWebView;

import java.util.ArrayList;

public class FragContactAnExpert extends FragGeneralWebView {
    /**
     * getOptimizedUrl uses this base in demo mode and url_prod otherwise.
     */
    private String url_dev = "https://staging-portal.example/#/home";

    private final String url_prod = "https://live-portal.example/#/home";

    /**
     * Missing means the welcome dialog has not been shown yet, because isWelcomeFirstTime()
     * defaults to true; showWelcomeDialog stores false.
     */
    private final String welcome_pref_key = "cae_welcome_is_first_time";
    private FrameLayout layPlaceHolder, layWebView, layNoInternet;
    /**
     * Filled in onCreateView in a fixed order; changeLayout hides every entry, so a frame left out
     * of this list would never be hidden.
     */
    ArrayList<FrameLayout> layouts = new ArrayList<>(0);
    private Button btnConnect;

    /**
     * In-memory flag that starts true for each new instance and is cleared only by
     * showWelcomeDialog.
     */
    private boolean isWelcomeFirstTime = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setLayoutID(R.layout.fragment_contact_an_expert);
        // onClickListener is a field initialized at construction, so it is already non-null here.
        setOnClickListener(onClickListener);

        // set the url
        final String url = getOptimizedUrl();
        FBLog.dF(TAG, "CAE_URL=" + url);
        // The URL and web-view id are set before the super call below, so they are in place when
        // it runs.
        setURL(url);

        // set the webview
        setWebView(R.id.webView);

        // get the root view
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        // Setup back & next items
        setTitle(getResString(R.string.scrn_contact_an_expert));
        setBackButton(getResString(R.string.btn_contact_an_expert_back));
        setNextButton(View.GONE);

        // get place holders
        layPlaceHolder = rootView.findViewById(R.id.layPlaceHolder);
        layouts.add(layPlaceHolder);
        layWebView = rootView.findViewById(R.id.layWebView);
        layouts.add(layWebView);
        layNoInternet = rootView.findViewById(R.id.layNoInternet);
        layouts.add(layNoInternet);

        // get buttons
        btnConnect = rootView.findViewById(R.id.btnConnect);
        btnConnect.setOnClickListener(onClickListener);

        CustomTextViewLink txtDescriptionLink = rootView.findViewById(R.id.txtDescriptionLink);
        // The whole current text becomes one link, and tapping it opens the system Wi-Fi picker.
        txtDescriptionLink.addLink(txtDescriptionLink.getText().toString(), new ViewLinkAction() {
            @Override
            public void run() {
                openWifiList();
            }
        });

        // The placeholder stays visible until onPageLoaded or onNoInternet replaces it.
        changeLayout(layPlaceHolder);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Checked on every start, so the dialog can appear on a later start if the conditions
        // still hold.
        if (isWelcomeDialogShouldShown()) {
            showWelcomeDialog();
        } else {
            startWebView();
        }
    }

    private void changeLayout(FrameLayout layout) {
        for (FrameLayout frame : layouts) {
            // Every frame is hidden before the target is shown, so exactly one of the three is
            // visible afterwards.
            hideLayout(frame);
        }
        showLayout(layout);
    }

    private void showLayout(FrameLayout layout) {
        layout.setVisibility(View.VISIBLE);
    }

    private void hideLayout(FrameLayout layout) {
        // INVISIBLE keeps each frame's size, so the overlaid frames do not resize one another.
        layout.setVisibility(View.INVISIBLE);
    }

    ///////////////////////////
    ////////System calls////////
    ///////////////////////////
    private void openWifiList() {
        // startActivity throws ActivityNotFoundException if no installed activity handles this
        // action.
        startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
    }

    //Welcome dialog
    private boolean isWelcomeFirstTime() {
        return getBooleanPref(welcome_pref_key, true);
    }


    ///////////////////////////////////////
    ////////Overrides & Override like//////
    ///////////////////////////////////////
    @Override
    protected void onPageLoaded() {
        FBLog.i(TAG, "-> onPageLoaded");
        changeLayout(layWebView);
    }

    @Override
    protected void onNoInternet() {
        FBLog.i(TAG, "-> onNoInternet");
        changeLayout(layNoInternet);
    }

    @Override
    protected void onUnknownError(String error) {
        // Only logs; the frame on screen is left as it is.
        FBLog.e(TAG, "onUnknownError: " + error);
    }

    @Override
    public void onBackClicked() {
        // The guard blocks repeated back taps from stacking dialogs. It is reset when the user
        // backs out of the dialog or the dialog is dismissed.
        if (!isOnClickLoading) {
            isOnClickLoading = true;
            showCustomDialogRound(new AlertStyle1(AlertStyle1.EXIT_CONTACT_AN_EXPERT) {
                @Override
                public void onNextButtonClicked() {
                    super.onNextButtonClicked();
                    // Confirming leaves the screen.
                    callBackFragment();
                }

                @Override
                public void onBackButtonClicked() {
                    super.onBackButtonClicked();
                    isOnClickLoading = false;
                }
            }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    isOnClickLoading = false;
                }
            });
        }
    }

    @Override
    public void onPermissionsDeniedPopupClickCancel() {
        super.onPermissionsDeniedPopupClickCancel();
        onPause();
        onResume();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnConnect:
                    // Retry: the placeholder is shown, and the reload result then selects the web
                    // view or no-internet frame.
                    changeLayout(layPlaceHolder);
                    reload();
                    break;
            }
        }
    };

    //Private Helpers
    private String getOptimizedUrl() {
        String url = GVC.getDemoMode() ? url_dev : url_prod;
        String signupType = GVC.copilotData.isAnonymousUser ? "Anonymous" : "User";
        // Anonymous users send the email value "-1" and Signupmethod=Anonymous.
        String userEmail = GVC.copilotData.isAnonymousUser ? "-1" : GVC.copilotData.userEmail;
        String UID = GVC.copilotData.userID;

        // A base without a trailing slash, such as one ending in "home", gets "/" so the language
        // segment follows "home/".
        String urlSeparator = url.endsWith("/") ? "" : "/";

        String result = url + urlSeparator;

        result += Langs.getUrlLang();
        result += "?UID=" + Uri.encode(UID);
        result += "&email=" + Uri.encode(userEmail, "@");
        result += "&Signupmethod=" + signupType;

        return result;
    }

    //WELCOME-DIALOG
    private boolean isWelcomeDialogShouldShown() {
        // Shown only when isFirstTime is false and the stored key is still true, or when the debug
        // flag is set and this instance has not shown the dialog yet. With the debug flag set,
        // each new instance shows the dialog once.
        return !isFirstTime && ((GVC.debug.alwaysShowCAEWelcomeDialog && isWelcomeFirstTime) || isWelcomeFirstTime());
    }

    private void showWelcomeDialog() {
        // Both the field and the stored key are cleared, so later starts take the startWebView
        // branch unless the debug flag applies to a new instance.
        isWelcomeFirstTime = false;
        putPref(welcome_pref_key, false);
        showCustomDialogRound(2);
    }
}
