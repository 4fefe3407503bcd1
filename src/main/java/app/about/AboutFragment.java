package app.about;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.theme.AppIds;
import app.theme.AppLayouts;
import api.request.ApiRequest;
import api.request.ApiTask;
import api.request.ApiUrlBuilder;
import api.request.Endpoint;
import ui.error.ErrorHandler;
import app.web.WebViewFragment;

import com.quaravel.roseslibrary.library.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class AboutFragment extends Fragment
{

    /**
     * Assigned in onCreateView and written by showUpdateStatus after the request ends, so it must
     * exist before checkForUpdate runs.
     */
    TextView versionView;

    /**
     * Id of the host layout that receives the web page fragment; it stays 0 until setContainerId
     * is called.
     */
    int containerId;

    AppUtils strings;
    /**
     * Optional: every use checks for null, so the fragment works without a listener.
     */
    private LoadingListener loadingListener;
    final String homeUrl = "https://northwindmedia.example/";
    final String termsUrl = "https://northwindapp.example/terms/";
    final String privacyUrl = "https://northwindapp.example/privacy/";
    final String websiteUrl = "https://northwindapp.example/";
    int startYear = 2015;
    ErrorHandler errorReporter = new ErrorHandler();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has assigned versionView, which showUpdateStatus relies on.
        checkForUpdate(getContext());
    }

    public void checkForUpdate(final Context context)
    {
        try
        {
            ApiTask apiTask = new ApiTask()
            {
                @Override
                protected void onPreExecute()
                {
                    try
                    {
                        // Turns the host's loading indicator on before the request is sent.
                        if (loadingListener != null)
                            loadingListener.setLoading(true);
                    }
                    catch (Exception ignore)
                    {
                        ignore.printStackTrace();
                    }
                }

                @Override
                protected void onPostExecute(String result)
                {
                    super.onPostExecute(result);
                    // Starts from the installed version, so every failure path ends with
                    // "(Current)", because equal strings compare as zero.
                    String version = AppUtils.appVersion;
                    try
                    {
                        // A null or empty body means no response, so the user gets a toast and the
                        // installed version is kept.
                        if (result != null && result.length() > 0)
                        {
                            JSONObject obj = new JSONObject(result);
                            int status = obj.getInt("status");
                            // Only status 1 replaces the version and any other status keeps the
                            // installed one; a missing status key makes getInt throw, which the
                            // catch below handles.
                            if (status == 1)
                            {
                                version = obj.optString("version");
                            }
                        }
                        else
                            Toast.makeText(context, "Need internet to continue", Toast.LENGTH_SHORT).show();
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                    finally
                    {
                        // Runs on success and failure alike, so the indicator is cleared and the
                        // label is set either way.
                        if (loadingListener != null)
                            loadingListener.setLoading(false);

                        showUpdateStatus(version);
                    }

                }
            };

            Endpoint endpoint = Endpoint.appdata;
            ApiUrlBuilder urlBuilder = new ApiUrlBuilder(AppUtils.baseUrl, AppUtils.deviceToken, endpoint);
            String url = urlBuilder.build();
            // The task receives two strings: the endpoint URL built with the device token, and a
            // query built for the appdata endpoint.
            String query = new ApiRequest(endpoint).buildQuery("northwindandroid");
            apiTask.execute(new String[]{url, query});
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public void showUpdateStatus(String version)
    {
        try
        {
            // Plain string comparison decides: a fetched "2.1" against an installed "2.0" is
            // greater and shows "(Update)", while an equal string shows "(Current)".
            if (version.compareTo(AppUtils.appVersion) > 0)
            {
                versionView.setText("(Update)");
                versionView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        try
                        {
                            String appPackageName = getActivity().getPackageName(); // getPackageName() from Context or Activity object
                            try
                            {
                                // Opens the store app on this package's page; if no app handles
                                // the market scheme this throws, and the catch below opens the
                                // store's web page instead.
                                AboutFragment.this.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            }
                            catch (ActivityNotFoundException anfe)
                            {
                                AboutFragment.this.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                });
            }
            else
            {
                versionView.setText("(Current)");
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public void setContainerId(int containerId)
    {
        this.containerId = containerId;
    }

    public void setLoadingListener(LoadingListener listener)
    {
        this.loadingListener = listener;
    }

    /**
     * Opens url in a WebViewFragment added on top of containerId under the "WEBVIEW_FRAGMENT" back
     * stack entry, so popping the stack returns here. The "Url" argument key is the one
     * WebViewFragment reads. Failures are passed to errorReporter instead of being thrown.
     */
    void openWebPage(String url)
    {
        try
        {
            getActivity();
            Fragment fragment = new WebViewFragment();
            Bundle bundle = new Bundle();
            bundle.putString("Url", url);
            fragment.setArguments(bundle);
            getParentFragmentManager().beginTransaction().addToBackStack("WEBVIEW_FRAGMENT").add(containerId, fragment, "WEBVIEW_FRAGMENT").commit();
        }
        catch (Exception ex)
        {
            errorReporter.handleError(getContext(), ex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(AppLayouts.aboutFragment, container, false);
        // Each lookup falls back to the given English text when a key has no string.
        strings = new AppUtils();

        String version = strings.getStringOrDefault("versiontitle", "Version") + " " + AppUtils.appVersion;
        String copyRightTitle = strings.getStringOrDefault("copyrighttitle", "Copyright");
        String termsOfService = strings.getStringOrDefault("termsofservicetitle", "Terms of Service");
        String privacyPolicy = strings.getStringOrDefault("privacypolicytitle", " Privacy policy");
        // The current year as four digits, read from the device clock.
        String years = new SimpleDateFormat("yyyy").format(new Date());
        String rightsReserved = strings.getStringOrDefault("rightsreservedtitle", "All rights reserved.");

        versionView = view.findViewById(AppIds.versionStatus);

        TextView termsView = view.findViewById(AppIds.termsOfService);
        AppUtils.tintTextColor(getContext(), termsView);
        TextView privacyView = view.findViewById(AppIds.privacyPolicy);
        AppUtils.tintTextColor(getContext(), privacyView);
        termsView.setText(termsOfService);
        privacyView.setText(privacyPolicy);

        int currentYear = Integer.parseInt(years);
        String yearsString;
        // Gives a range of the form start-current once the calendar passes startYear; otherwise it
        // gives the start year alone.
        if (currentYear > startYear)
            yearsString = startYear + "-" + years;
        else
            yearsString = String.valueOf(startYear);

        ImageView imageView = view.findViewById(AppIds.logo);
        imageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openWebPage(websiteUrl);
            }
        });

        TextView appVersionView = view.findViewById(AppIds.appVersion);
        appVersionView.setText(version);

        TextView releaseDate = view.findViewById(AppIds.releaseDate);
        releaseDate.setText(AppUtils.releaseDate);

        TextView copyRightView = view.findViewById(AppIds.copyright);
        // The text between the year range and the rights notice must match the name measured for
        // the span below, or the link covers the wrong characters.
        String copyRightMessage =
                copyRightTitle + " " + yearsString + " " + "Northwind Media Inc.. " + rightsReserved;
        copyRightView.setText(copyRightMessage);

        AppUtils.tintLinkColor(getContext(), copyRightView);

        // Span from the company name's first character to its last one
        int copyRightFirstCharIndex = (copyRightTitle + " " + yearsString + " ").length();
        // With a 9-character title and a 9-character range, the name starts at index 9+1+9+1 = 20,
        // and its 20 characters end at index 39. setSpan below adds 1 because its end index is
        // exclusive.
        int copyRightLastCharIndex = copyRightFirstCharIndex + "Northwind Media Inc.".length() - 1;

        // Without this movement method the ClickableSpan never receives taps.
        copyRightView.setMovementMethod(LinkMovementMethod.getInstance());
        // Setting the text again as SPANNABLE makes getText return a Spannable, so the cast below
        // can attach the span; the first setText does not promise that.
        copyRightView.setText(copyRightMessage, TextView.BufferType.SPANNABLE);
        Spannable mySpannable = (Spannable) copyRightView.getText();
        ClickableSpan myClickableSpan = new ClickableSpan()
        {

            @Override
            public void onClick(View widget)
            {
                openWebPage(homeUrl);
            }
        };
        mySpannable.setSpan(myClickableSpan, copyRightFirstCharIndex, copyRightLastCharIndex + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        copyRightView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openWebPage(homeUrl);
            }
        });

        termsView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openWebPage(termsUrl);
            }
        });

        privacyView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openWebPage(privacyUrl);
            }
        });
        return view;
    }

    /**
     * Implemented by the host to show or hide a busy indicator around the version request: it is
     * called with true before the request and with false once the request completes.
     */
    public interface LoadingListener
    {
        void setLoading(boolean isLoading);
    }
}
