/*
 * Provides the base for screens built around one CustomWebView. Subclasses call setWebView and
 * setURL, and onCreateView then prepares camera Wi-Fi handling and configures the view with
 * JavaScript, geolocation and DOM storage. Two anonymous clients forward page, error, link,
 * geolocation and progress events to empty hook methods that subclasses override. A static flag
 * keeps the very first such screen invisible until its first onResume refreshes and reveals it.
 * While resumed and until destroyed, the fragment registers itself in GVC as the active web view.
 */
package com.LORVETRO.YOtm2.UI.Screens.GeneralScreens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.LORVETRO.YOtm2.AppTools.camera.CameraWifiServices;
import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;
import com.LORVETRO.YOtm2.UI.Clients.webview_clients.CustomWebView;
import com.LORVETRO.YOtm2.UI.Clients.webview_clients.WebChromeClientGeneral;
import com.LORVETRO.YOtm2.UI.Clients.webview_clients.WebViewClientGeneral;

public abstract class FragGeneralWebView extends FragGeneralScreen {

    protected WebViewClientGeneral webViewClientGeneral = new WebViewClientGeneral(this) {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // onPageLoaded is skipped when the client has flagged a fatal error, so it is not
            // fired after a failed load.
            if(!fatalError)
                FragGeneralWebView.this.onPageLoaded();
        }

        @Override
        public void onReceivedErrorNoInternet() {
            super.onReceivedErrorNoInternet();
            FragGeneralWebView.this.onNoInternet();
        }

        @Override
        public void onUnknownError(String errorDescription) {
            super.onUnknownError(errorDescription);
            FragGeneralWebView.this.onUnknownError(errorDescription);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The hook runs before the superclass decides whether to take over the navigation.
            FragGeneralWebView.this.onLinkClicked();
            return super.shouldOverrideUrlLoading(view, url);
        }
    };
    protected WebChromeClientGeneral webChromeClientGeneral = new WebChromeClientGeneral(this) {
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
            FragGeneralWebView.this.onLocationPageOpened();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            FragGeneralWebView.this.onProcessChanged(view, newProgress);
        }
    };

    protected CustomWebView webView;
    public String URL;
    private int webViewID;
    /**
     * Static, so the flag is shared by every instance and subclass for the whole process, and only
     * the first resumed one takes the hidden-then-refresh path.
     */
    protected static boolean isFirstTime = true;
    private CameraWifiServices cameraWifi;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(isFirstTime)
            rootView.setVisibility(View.INVISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        cameraWifi = new CameraWifiServices(this);
        if(cameraWifi.isWifiConnected()) {
            cameraWifi.restoreUserState();
            cameraWifi.turnWifiOn();
        }
        // Called again in reload() before each reload.
        cameraWifi.enableBindNetwork();
        createWebView();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        GVC.isWebViewActive = true;
        GVC.webViewFragment = this;
        if(isFirstTime) {
            isFirstTime = false;
            refreshFragment();
            rootView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GVC.isWebViewActive = false;
        GVC.webViewFragment = null;
    }

    protected void setURL(String URL) {
        this.URL = URL;
    }

    protected void setWebView(int webViewID) {
        this.webViewID = webViewID;
    }

    /**
     * webViewID must be set through setWebView before onCreateView runs, because the view is
     * looked up by that id here.
     */
    protected void createWebView() {
        if (rootView != null) {
            webView = (CustomWebView) rootView.findViewById(webViewID);
            webView.setWebChromeClient(webChromeClientGeneral);
            webView.setWebViewClient(webViewClientGeneral);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setGeolocationEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
        }
    }

    protected void startWebView() {
        FBLog.i(TAG, "-> startWebView");
        // A URL is loaded only when the view has none yet, so repeated calls do not reload. Use
        // reload() to refresh.
        if (!isActive()) {
            FBLog.d(TAG, "-> loadUrl");
            webView.loadUrl(URL);
        }
        FBLog.i(TAG, "<- startWebView");
    }

    protected void onNoInternet() {}
    protected void onUnknownError(String errorDescription) {}
    protected void onLinkClicked() {}
    protected void onPageLoaded() {}
    protected void onLocationPageOpened() {}
    protected void onProcessChanged(WebView view, int newProgress) {}

    /**
     * Navigates back only through the page history. With no history, nothing happens here.
     */
    public void onBackPressed() {
        if(webView.canGoBack())
            webView.goBack();
    }

    protected void reload() {
        cameraWifi.enableBindNetwork();
        webView.reload();
    }

    public boolean isActive() {
        return webView.getUrl() != null;
    }

}
