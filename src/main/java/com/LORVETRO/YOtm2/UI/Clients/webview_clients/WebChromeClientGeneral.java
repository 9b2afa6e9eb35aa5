/*
 * Chrome callbacks for the general web screen. Geolocation requests are answered without a prompt:
 * they are granted only when the requesting origin has the same scheme, host and port as the
 * fragment's URL, and the answer is never remembered. JavaScript alerts are dismissed silently. A
 * page that loads a tel: address is stepped back while the dialer opens through the main activity.
 * fatalError is a public flag that the private error handler sets for a disconnected network.
 */
package com.LORVETRO.YOtm2.UI.Clients.webview_clients;

import android.content.Intent;
import android.net.Uri;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;
import com.LORVETRO.YOtm2.GlobalData.GlobalVarClass;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragGeneralWebView;

public class WebChromeClientGeneral extends WebChromeClient {

    //*************************************************************** Constants
    private final String TAG = "WebClientGeneral";

    //*************************************************************** Variables
    private Fragment fragment;
    public boolean fatalError = false;

    //**********************************************************************************************************************************************
    //**************************************************************************** Constructor *****************************************************
    //**********************************************************************************************************************************************
    public WebChromeClientGeneral(Fragment fragment) {
        this.fragment = fragment;
    }

    //**********************************************************************************************************************************************
    //************************************************************************** Client events handlers ********************************************
    //**********************************************************************************************************************************************
    @Override
    public void onGeolocationPermissionsShowPrompt(
            String origin,
            GeolocationPermissions.Callback callback
    ) {
        // Grant the location permission to the screen's own origin without asking the user
        FBLog.i(TAG, "-> onGeolocationPermissionsShowPrompt");
        // The third argument, false, keeps the decision from being retained, so every new request
        // is checked again.
        callback.invoke(origin, isScreenOrigin(origin), false);
    }

    /**
     * Uri.getPort gives -1 when no port is written, so an https origin ending in :443 does not
     * match the same origin written without a port. The method returns false when the fragment is
     * not a FragGeneralWebView or has no URL.
     */
    private boolean isScreenOrigin(String origin) {
        if (origin == null || !(fragment instanceof FragGeneralWebView)) return false;
        String screenUrl = ((FragGeneralWebView) fragment).URL;
        if (screenUrl == null) return false;
        Uri screen = Uri.parse(screenUrl);
        Uri requested = Uri.parse(origin);
        return screen.getScheme() != null && screen.getScheme().equalsIgnoreCase(requested.getScheme())
                && screen.getHost() != null && screen.getHost().equalsIgnoreCase(requested.getHost())
                && screen.getPort() == requested.getPort();
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // Cancelling and returning true suppresses the dialog, and the page's alert() call returns
        // at once with nothing shown.
        result.cancel();
        return true;
    }

    private void eventsHandler(String error_message) {
        FBLog.d(TAG, "\t" + error_message);
        // Only the disconnected-network message sets fatalError; every other message is just
        // logged.
        switch (error_message) {
            case "net::ERR_INTERNET_DISCONNECTED":
                fatalError = true;
                break;
        }
    }

    private void eventsHandler(CharSequence error_message) {
        eventsHandler(error_message.toString());
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {
        // The original URL is tested rather than the current one, so a navigation that began with
        // a tel: address is caught.
        if (webView.getOriginalUrl().startsWith("tel:")) {
            String url = webView.getOriginalUrl();
            FBLog.dF(TAG, "onReceivedTitle: " + url);
            // Going back first leaves the WebView on the previous page instead of on the tel:
            // entry.
            webView.goBack();
            try {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                GlobalVarClass.getInstance().getMainActivity().startActivity(intent);
            } catch (Exception ex) {
                // A missing dialer or main activity is only logged, and the WebView has already
                // gone back.
                FBLog.eF(TAG, "onReceivedTitle error: " + ex.getMessage());
            }
        }
        super.onReceivedTitle(webView, title);
    }
}
