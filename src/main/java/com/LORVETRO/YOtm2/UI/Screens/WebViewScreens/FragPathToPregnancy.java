/*
 * Shows a web page inside the screen and switches among three stacked panels: a placeholder while
 * loading, the web view once the page loads, and a no-internet panel. onResume picks the address,
 * which is a debug jump link, else the last visited link with the app language rewritten into it,
 * else a setup address. startWebView then loads that address and starts a once-a-second
 * connectivity check that switches to the no-internet panel. onPause saves the current address in
 * GVC.currentLinkPathToPregnancy so the next resume reopens the same page, and it stops the check.
 */
package com.LORVETRO.YOtm2.UI.Screens.WebViewScreens;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import com.LORVETRO.YOtm2.AppTools.Langs;
import com.LORVETRO.YOtm2.AppTools.camera.CameraWifi;
import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;
import com.LORVETRO.YOtm2.R;
import com.LORVETRO.YOtm2.UI.CustomViews.CustomTextViewLink;
import com.LORVETRO.YOtm2.UI.CustomViews.ViewLinkAction;
import com.LORVETRO.YOtm2.UI.Dialogs.AlertStyle1;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragGeneralScreen;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragGeneralWebView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class FragPathToPregnancy extends FragGeneralWebView {

    private FrameLayout layPlaceHolder;
    private FrameLayout layWebView;
    private FrameLayout layNoInternet;
    /**
     * Holds the three panels so changeLayout can hide them all before showing one; onCreateView
     * fills it, and only panels in this list are ever hidden.
     */
    private ArrayList<FrameLayout> layouts = new ArrayList<FrameLayout>(0);

    private Button btnConnect;

    private String url_dev = "https://path2pregnancy-dev.web.app/?step=1";
    private String url_prod = "https://path2pregnancy-prod.web.app/?step=1";
    String url;
    private Timer internetServicesTimer;
    /**
     * Bound to the main looper so the delayed reconnect check touches views on the UI thread;
     * onDestroyView clears its pending callbacks so the check cannot run after the views are gone.
     */
    private final Handler reconnectHandler = new Handler(Looper.getMainLooper());

    private boolean isLinkClicked = false;

    private View.OnClickListener onClickListener = new View.OnClickListener(){
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btnConnect:
                    // The placeholder is shown first so the delayed check below can tell whether
                    // onPageLoaded or onNoInternet changed the panel in the meantime.
                    changeLayout(layPlaceHolder);
                    reload();
                    // If the page is still not shown after a while, reload the whole screen
                    reconnectHandler.postDelayed(
                            new Runnable(){
                                @Override
                                public void run(){
                                    // Still on the placeholder after 6000 ms means neither
                                    // onPageLoaded nor onNoInternet fired; the current address is
                                    // saved first so the refreshed screen's onResume can reopen
                                    // that page instead of the setup address.
                                    if(layPlaceHolder.getVisibility() == View.VISIBLE){
                                        if(webView.getUrl() != null) GVC.currentLinkPathToPregnancy = webView.getUrl();
                                        FragGeneralScreen.refreshFragment();
                                    }
                                }
                            }, 6000
                    );
                    break;
            }
        }
    };

    public FragPathToPregnancy() {
        // A new instance clears the saved link, so unless something sets it again before onResume,
        // the page opens at the setup address.
        GVC.currentLinkPathToPregnancy = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout id, click listener and web view id are set before the super call that builds
        // rootView.
        setLayoutID(R.layout.fragment_path_to_pregnancy);
        setOnClickListener(onClickListener);
        setWebView(R.id.webView);
        rootView = super.onCreateView(inflater,container,savedInstanceState);
        
        setTitle(getResString(R.string.scrn_path_to_pregnancy));
        setBackButton(getResString(R.string.btn_path_to_pregnancy_back));
        setNextButton(View.GONE);

        layPlaceHolder = (FrameLayout) rootView.findViewById(R.id.layPlaceHolder);
        layouts.add(layPlaceHolder);
        layWebView = (FrameLayout) rootView.findViewById(R.id.layWebView);
        layouts.add(layWebView);
        layNoInternet = (FrameLayout) rootView.findViewById(R.id.layNoInternet);
        layouts.add(layNoInternet);

        btnConnect = (Button) rootView.findViewById(R.id.btnConnect);
        btnConnect.setOnClickListener(onClickListener);

        CustomTextViewLink customTextViewLink = (CustomTextViewLink) rootView.findViewById(R.id.txtDescriptionLink);
        // The link spans the view's whole text, so a tap anywhere on it opens the system Wi-Fi
        // picker.
        customTextViewLink.addLink(customTextViewLink.getText().toString(), new ViewLinkAction(){
            public void run(){
                openWifiList();
            }
        });

        // The placeholder stays up until onPageLoaded or onNoInternet switches panels.
        changeLayout(layPlaceHolder);
        webView.setOnKeyListener(new View.OnKeyListener(){
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Releasing Enter inside the page closes the keyboard; returning false still lets
                // the web view handle the key itself.
                if((i == KeyEvent.KEYCODE_ENTER) && (keyEvent.getAction() == KeyEvent.ACTION_UP)) getMainActivity().closeKeyboard();
                return false;
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        FBLog.i(TAG,"-> onResume");
        resetUI();

        // A debug jump link wins over everything; otherwise the saved last link is reused with its
        // language parameter rewritten, and only with no saved link is the setup address built.
        if(GVC.debug.pathToPregnancyLinkJump != null){
            url = GVC.debug.pathToPregnancyLinkJump;
        }else{
            if(GVC.currentLinkPathToPregnancy != null){
                url = getOptimizedUrl(GVC.currentLinkPathToPregnancy);
            }else {
                url = getSetupUrl();
            }
        }
        FBLog.dF(TAG, "P2P_URL=" + url);

        setURL(url);
        startWebView();
    }

    @Override
    public void onPause() {
        super.onPause();
        FBLog.i(TAG, "-> onPause");

        // Saved so the next onResume reopens this page rather than the setup address.
        GVC.currentLinkPathToPregnancy = webView.getUrl();
        if(!webView.isDirty()){
            setURL(null);
            webView.loadUrl(null);
        }

        FBLog.i(TAG, "Leave Path to Pregnancy: " + GVC.currentLinkPathToPregnancy);

        // Stops the connectivity timer so it does not keep posting onNoInternet while the screen
        // is paused.
        stopInternetServices();
    }

    private void changeLayout(FrameLayout newLayout){
        // Panels are hidden with INVISIBLE, which keeps their space in the frame, and then only
        // the requested one is made visible.
        for (FrameLayout layout : layouts) {
            hideLayout(layout);
        }

        showLayout(newLayout);
    }

    private void showLayout(FrameLayout layout){
        layout.setVisibility(View.VISIBLE);
    }

    private void hideLayout(FrameLayout layout){
        layout.setVisibility(View.INVISIBLE);
    }

    private void openWifiList(){
        startActivity(new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK));
    }

    @Override
    protected void onPageLoaded(){
        FBLog.i(TAG,"-> onPageLoaded");
        changeLayout(layWebView);
    }

    @Override
    protected void onNoInternet(){
        FBLog.i(TAG,"-> onNoInternet");
        changeLayout(layNoInternet);
    }

    @Override
    protected void onLinkClicked(){
        FBLog.i(TAG,"-> onLinkClicked");
        isLinkClicked = true;
    }

    @Override
    public void onBackClicked() {
        if(!isOnClickLoading) {
            isOnClickLoading = true;

            AlertStyle1 objDialog = new AlertStyle1(AlertStyle1.EXIT_PATH_TO_PREGNANCY) {
                @Override
                public void onNextButtonClicked() {
                    super.onNextButtonClicked();
                    callBackFragment();
                }
            };

            showCustomDialogRound(objDialog).setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    isOnClickLoading = false;
                }
            });
        }
    }

    @Override
    protected void startWebView() {
        super.startWebView();
        startInternetServices();
    }

    private String getSetupUrl(){
        // For example, in demo mode with Langs.getUrlLang() returning en, the result is the dev
        // address followed by "?step=1&ln=en".
        String url = GVC.getDemoMode() ? url_dev : url_prod;
        url += "&ln=" + Langs.getUrlLang();
        return url;
    }

    private String getOptimizedUrl(String oldUrl){
        String url = oldUrl;

        // Matches "&ln=" followed by lowercase letters and hyphens, so "...?step=3&ln=pt-br"
        // becomes "...?step=3&ln=en" when the app language gives en; a URL without such a
        // parameter comes back unchanged.
        String expr = "&ln=[a-z-]+";
        url = url.replaceAll(expr,"&ln=" + Langs.getUrlLang());

        return url;
    }

    @Override
    protected void onProcessChanged(WebView view, int newProgress){
        // On each progress change, and only while a stored URL exists and the page has moved to
        // another address, the language is rewritten; the page is reloaded only when that rewrite
        // changed the address, so a page already carrying the right language is not reloaded again
        // and again.
        if((URL != null) && (!URL.equals(view.getUrl()))){
            URL = getOptimizedUrl(view.getUrl());   // Forces the current app language into the URL
            if(!URL.equals(view.getUrl())) view.loadUrl(URL);
        }
    }

    private void startInternetServices(){
        // Cancelling any earlier timer keeps repeated startWebView calls from leaving two checks
        // running at once.
        if(internetServicesTimer != null) internetServicesTimer.cancel();

        internetServicesTimer = new Timer();
        // Runs on the timer's own thread, first immediately and then every 1000 ms. The layout
        // change is posted to the main thread, the only one that may touch the views.
        internetServicesTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if(!CameraWifi.isInternetConnected()){
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            onNoInternet();
                        }
                    });
                }
            }
        },0,1000);
    }

    private void stopInternetServices(){
        // Nothing to stop if the web view was never started.
        if(internetServicesTimer == null) return;
        try{internetServicesTimer.cancel();}catch(Exception e){}
    }

    @Override
    public void onDestroyView() {
        // Both the timer and any pending reconnect check are stopped before the views are
        // released, since both would otherwise act on this fragment's panels.
        stopInternetServices();
        reconnectHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    private void resetUI(){

    }
}
