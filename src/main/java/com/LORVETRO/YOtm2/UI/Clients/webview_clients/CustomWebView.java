/*
 * Extends WebView so that a key listener set on it hears only the key events the page leaves
 * unhandled. setOnKeyListener stores the listener in a field. Each time the view creates an input
 * connection, it installs a WebViewClient whose onUnhandledKeyEvent forwards those events to that
 * listener.
 */
package com.LORVETRO.YOtm2.UI.Clients.webview_clients;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CustomWebView extends WebView {

    private View.OnKeyListener onKeyListener;

    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // This runs on every input connection and replaces whatever WebViewClient was set before,
        // so the listener only starts hearing keys once a keyboard has connected.
        setWebViewClient(new WebViewClient() {
            @Override
            public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
                if (onKeyListener != null) {
                    onKeyListener.onKey(view, event.getKeyCode(), event);
                }
                super.onUnhandledKeyEvent(view, event);
            }
        });
        return super.onCreateInputConnection(outAttrs);
    }

    @Override
    public void setOnKeyListener(OnKeyListener onKeyListener) {
        // The listener is kept here instead of being passed to View, so the platform's own key
        // dispatch never calls it.
        this.onKeyListener = onKeyListener;
    }

}
