/*
 * Dialog around a WebView, with JavaScript on, that loads the sign-in address given to the
 * constructor. When the page navigates to an address starting with callbackUrl, the client sets
 * called, dismisses the dialog and passes the full address to onCallback. It returns true, so the
 * WebView does not load that address. A dismissal without the callback, such as the back key,
 * reports onCancel instead, so each dialog gives the listener one of the two calls.
 */
package helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Sign-in page of a service, shown in a WebView the way a phone app does. The redirect to the
 * app's callback address is caught here and handed to the listener instead of being loaded.
 */
class OAuthDialog extends Dialog {

    interface Listener {
        void onCallback(String url);

        void onCancel();
    }

    /**
     * Set only by the caught callback; the dismiss listener reads it to keep onCancel from
     * following onCallback.
     */
    private boolean called;

    OAuthDialog(Activity activity, String url, final String callbackUrl, final Listener listener) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every other address, including the service's own pages and redirects, is loaded
                // by the WebView as usual.
                if (!url.startsWith(callbackUrl)) {
                    return false;
                }
                // Set before dismiss, because dismissing runs the dismiss listener, which checks
                // this flag.
                called = true;
                dismiss();
                listener.onCallback(url);
                return true;
            }
        });
        setContentView(webView);
        // Closing the page without reaching the callback is a refused sign-in.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                if (!called) {
                    listener.onCancel();
                }
            }
        });
        // Loading starts last, after the client and the dismiss listener are in place, so no
        // redirect can slip past them.
        webView.loadUrl(url);
    }
}
