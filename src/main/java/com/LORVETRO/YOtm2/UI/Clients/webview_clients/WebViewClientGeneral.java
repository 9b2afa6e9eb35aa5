/*
 * Navigation and error handling for FragGeneralWebView. Links under the fragment's own URL load in
 * place. tel:, whatsapp: and web links are handed to other apps, with a toast when none can take
 * them, and other schemes fall through to the WebView. Main-frame load errors are sorted into the
 * public fatalError flag, which onPageStarted clears for each new load. An ERR_FAILED error is
 * settled only after an asynchronous connectivity check, so the flag can change after
 * onReceivedError has returned.
 */
package com.LORVETRO.YOtm2.UI.Clients.webview_clients;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.LORVETRO.YOtm2.AppTools.camera.CameraWifi;
import com.LORVETRO.YOtm2.AppTools.constants.CustomVariables;
import com.LORVETRO.YOtm2.AppTools.firebase_data.FBLog;
import com.LORVETRO.YOtm2.UI.Screens.GeneralScreens.FragGeneralWebView;

public class WebViewClientGeneral extends WebViewClient {

    //*************************************************************** Constants
    private final String TAG = "WebClientGeneral";

    //*************************************************************** Variables
    private FragGeneralWebView fragment;
    public boolean fatalError = false;
    /**
     * Holds the intent built by the latest shouldOverrideUrlLoading call; it is only read within
     * that same call.
     */
    private Intent intent;

    //**********************************************************************************************************************************************
    //**************************************************************************** Constructor *****************************************************
    //**********************************************************************************************************************************************
    public WebViewClientGeneral(FragGeneralWebView fragment) {
        this.fragment = fragment;
    }

    //**********************************************************************************************************************************************
    //************************************************************************** Client events handlers ********************************************
    //**********************************************************************************************************************************************
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        FBLog.i(TAG, "-> onPageStarted");
        FBLog.d(TAG, url);
        // Clearing the flag here means an error from an earlier page never carries over to a new
        // load.
        fatalError = false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        FBLog.i(TAG, "-> onPageFinished");
        FBLog.d(TAG, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // this function is called only on click to navigate to other links
        FBLog.d(TAG, "-> shouldOverrideUrlLoading");
        FBLog.d(TAG, "URL Link: " + url);
        boolean callExternalApp = true;
        String errorToast;
        // This is a prefix test, so any URL beginning with the fragment's URL, including its
        // subpages, stays in the WebView.
        if (url.startsWith(fragment.URL)) {
            return false; // let the internal fragment to handle the original link loading
        } else if (url.startsWith("tel:")) {
            intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            errorToast = "Could not open the calling app.";
        } else if (url.startsWith("whatsapp:")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            errorToast = "Could not open WhatsApp.";
        } else if (url.startsWith("http:") || url.startsWith("https:")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            errorToast = "Could not open the requested link.";
        } else {
            // Returning false lets the WebView try the URL itself, and the errorToast set here is
            // never shown on this path.
            callExternalApp = false;
            errorToast = "Something went wrong.";
        }

        if (callExternalApp) {
            try {
                // This uses the fragment's startActivity. A detached fragment throws
                // IllegalStateException, which is caught below just like a missing handler.
                fragment.startActivity(intent);
            } catch (Exception e) {
                // If no application can handle this request, display a message.
                FBLog.e(TAG, e.getMessage());
                // The URL is still reported as handled, so the page stays where it was.
                fragment.showLongToast(errorToast);
                e.printStackTrace();
            }
        }
        // The result is true for tel:, whatsapp: and web links whether or not an app was found.
        return callExternalApp;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // This overload is called for failed subresources as well as for the main page, so only
        // a failing main page request can set fatalError.
        super.onReceivedError(view, request, error);
        FBLog.i(TAG, "-> onReceivedError");
        FBLog.i(TAG, "\terrorCode: " + error.getErrorCode());
        // Subresource failures, such as an image or script, return here without touching
        // fatalError.
        if (!request.isForMainFrame()) {
            return;
        }
        errorsHandler(error.getDescription());
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        FBLog.i(TAG, "-> onReceivedHttpError");
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The default WebViewClient implementation cancels the load, so pages with certificate
        // errors are not shown.
        super.onReceivedSslError(view, handler, error);
        FBLog.i(TAG, "-> onReceivedSslError");
    }

    public void onReceivedErrorNoInternet() {
        // This only logs; errorsHandler calls it just before setting fatalError.
        FBLog.i(TAG, "-> onReceivedErrorNoInternet");
    }

    public void onUnknownError(String description) {
        FBLog.i(TAG, "-> onUnknownError");
    }

    //**********************************************************************************************************************************************
    //************************************************************************* WebView other functions ************************************************
    //**********************************************************************************************************************************************
    private void errorsHandler(String error_message) {
        FBLog.dF(TAG, "\t" + error_message);
        switch (error_message) { // only ERR_FAILED is checked against the real connectivity, an unknown scheme is never no internet, any other error counts as no internet
            case "net::ERR_FAILED":
                // The check runs asynchronously, so fatalError is set later from the callback and
                // not before onReceivedError returns.
                CameraWifi.isInternetAvailable(new CustomVariables.BoolRunnable() {
                    @Override
                    public void run(boolean isInternetAvailable) {
                        if (!isInternetAvailable) {
                            onReceivedErrorNoInternet();
                            fatalError = true;
                        } else {
                            onUnknownError(error_message);
                        }
                    }
                });
                return; // escape switch-case
            case "net::ERR_UNKNOWN_URL_SCHEME":
                onUnknownError(error_message);
                break;
            case "net::ERR_INTERNET_DISCONNECTED":
            case "net::ERR_CONNECTION_TIMED_OUT":
            default:
                onReceivedErrorNoInternet();
                fatalError = true;
                break;
        }
    }

    /**
     * WebResourceError.getDescription returns a CharSequence, and this overload converts it so the
     * switch can compare strings.
     */
    private void errorsHandler(CharSequence error_message) {
        errorsHandler(error_message.toString());
    }
}
