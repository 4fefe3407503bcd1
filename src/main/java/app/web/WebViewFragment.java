/*
 * Shows one web page inside the app, taken from the "Url" argument, with an optional close button
 * that pops this fragment off the back stack. onCreateView inflates the layout, applies the
 * "noClosebtn" argument, and configures and loads the WebView; onViewCreated then wires the close
 * button. The inner WebClient keeps navigation inside this WebView. It uses the pageReady and
 * redirected flags to reapply the close button's visibility only after a page finishes without an
 * interrupting load. It also asks the user about certificate errors and cancels the load from
 * either button.
 */
package app.web;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.theme.AppIds;
import app.theme.AppLayouts;

import java.util.Objects;

public class WebViewFragment extends Fragment
{

    View rootView;
    WebView webView;
    Activity activity;
    ImageView closeButton;
    /**
     * Cleared when a load starts, and set again when a page finishes without an interrupting
     * redirect.
     */
    boolean pageReady = true;
    /**
     * Marks that a new load began before the previous one finished, so the next onPageFinished
     * skips the button update.
     */
    boolean redirected = false;
    /**
     * Keeps the argument so onPageFinished can keep the button hidden after each page loads.
     */
    boolean noCloseButton;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        activity = getActivity();
        if (activity != null)
        {
            // closeButton is looked up in onCreateView, which runs before this method.
            closeButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        WebViewFragment.this.closeWebView();
                    } catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    public void closeWebView()
    {

        try
        {
            closeButton.setVisibility(View.GONE);
            // Popping immediately removes this fragment within this call and returns to the
            // fragment that added it with addToBackStack.
            getParentFragmentManager().popBackStackImmediate();

        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        try
        {
            rootView = inflater.inflate(AppLayouts.webViewFragment, container, false);
            webView = rootView.findViewById(AppIds.webView);
            closeButton = rootView.findViewById(AppIds.closeButton);
            Bundle bundle = getArguments();
            // With no arguments nothing is loaded, and the WebView keeps its default client.
            if (bundle != null)
            {
                String url = bundle.getString("Url");
                if (bundle.getBoolean("noClosebtn", false))
                {
                    closeButton.setVisibility(View.GONE);
                    noCloseButton = true;
                } else
                {
                    noCloseButton = false;
                    closeButton.setVisibility(View.VISIBLE);
                }
                // Set before loadUrl so the first page and every link it follows go through
                // WebClient.
                webView.setWebViewClient(new WebClient());
                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setUseWideViewPort(true);
                webSettings.setBuiltInZoomControls(true);
                webSettings.setDisplayZoomControls(false);

                webView.loadUrl(url);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return rootView;
    }

    class WebClient extends WebViewClient
    {

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
        {
            // On newer platforms this overload receives link taps. It loads the URL in this
            // WebView and returns true so no outside browser opens, and it leaves the redirect
            // flags untouched.
            view.loadUrl(request.getUrl().toString());
            return true;
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            try
            {
                // A new load before the current page finished counts as a redirect
                if (pageReady == false)
                    redirected = true;

                // Marks the new load as in progress, so a further load before it finishes is also
                // counted as a redirect.
                pageReady = false;
                view.loadUrl(url);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            // Every start, including those caused by the loadUrl calls above, marks the page as
            // not ready.
            pageReady = false;
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {

            // Worked trace: page A starts, and a load of B is requested before A ends, so
            // redirected becomes true. A's finish leaves pageReady false and takes the else
            // branch, which clears redirected. B's finish then sets pageReady and updates the
            // button.
            if (redirected == false)
                pageReady = true;
            if (pageReady == true && redirected == false)
            {

                try
                {
                    // Reapplies the noClosebtn choice after each completed page.
                    if (noCloseButton)
                        closeButton.setVisibility(View.GONE);
                    else
                        closeButton.setVisibility(View.VISIBLE);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                    ex.printStackTrace();
                }
            }
            else
                redirected = false;
        }

        /**
         * Load errors reaching either overload end here with no action taken.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl)
        {
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr)
        {
            // Forward to the deprecated overload
            onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error)
        {
            try
            {
                // Throws when the fragment is no longer attached to an activity; the catch below
                // then skips the dialog.
                final Context context = (Context) Objects.requireNonNull(getActivity());
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                String message = "SSL Certificate error.";
                // Any primary error not listed here keeps the generic message.
                switch (error.getPrimaryError())
                {
                    case SslError.SSL_UNTRUSTED:
                        message = "The certificate authority is not trusted.";
                        break;
                    case SslError.SSL_EXPIRED:
                        message = "The certificate has expired.";
                        break;
                    case SslError.SSL_IDMISMATCH:
                        message = "The certificate Hostname mismatch.";
                        break;
                    case SslError.SSL_NOTYETVALID:
                        message = "The certificate is not yet valid.";
                        break;
                }
                message += " The page will not be loaded.";

                builder.setTitle("SSL Certificate Error");
                builder.setMessage(message);
                // Whichever button is pressed, the handler cancels the load, as the dialog message
                // states.
                builder.setPositiveButton("ok", new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        handler.cancel();
                    }
                });
                builder.setNegativeButton("cancel", new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        handler.cancel();
                    }
                });
                final AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }
}
