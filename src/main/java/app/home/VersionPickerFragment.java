/*
 * Shows the app's languages as a grid of named flag cells in a title-less dialog near the top of
 * the screen, and turns a tap into a language switch. A tap starts a background task that
 * dismisses the dialog. The task then either loads the picked language's texts from a local cache
 * into LocaleManager's shared text map, or starts fetching them with this fragment as the
 * LocaleManager listener. The host activity must implement OnVersionSelectedListener; it is told
 * the picked name right after a cache load, or from onLoaded once a fetch finishes. The fetched
 * field tells the two paths apart.
 */
package app.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.locale.LocaleManager;
import app.theme.AppIcons;
import app.theme.AppIds;
import app.theme.AppLayouts;

import com.quaravel.roseslibrary.library.AppUtils;
import com.quaravel.roseslibrary.library.ItemAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class VersionPickerFragment extends DialogFragment implements LocaleManager.LocaleListener {
    Activity activity = null;

    private ArrayList<String> titles;
    private ArrayList<Integer> images;

    private ItemAdapter adapter;

    // Use this instance of the interface to deliver action events
    OnVersionSelectedListener listener;
    /**
     * Set in onCreateView and used by the background task to build the LocaleManager and reach the
     * cache, so a tap can only come after the view exists.
     */
    Context context;

    /* The activity that creates an instance of this dialog fragment must
     * implement this interface in order to receive event callbacks. */
    public interface OnVersionSelectedListener {
        void onVersionSelected(String version);
    }

    // Override the Fragment.onAttach() method to instantiate the OnVersionSelectedListener
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Verify that the host activity implements the callback interface
        if ((context instanceof Activity)) {
            Activity a = (Activity) context;
            try {
                // Instantiate the OnVersionSelectedListener so we can send events to the host
                listener = (OnVersionSelectedListener) a;
            } catch (ClassCastException e) {
                // The context doesn't implement the interface, throw exception
                throw new ClassCastException(a.toString() + " must implement OnHeadlineSelectedListener");
            }
        }
    }

    /** The language picked whose texts are being fetched. */
    private String fetched;

    /** The fetched texts of the picked language are in: it becomes the app's language now. */
    @Override
    public void onLoaded(boolean allgood) {
        if (listener != null && fetched != null) {
            listener.onVersionSelected(fetched);
        }
    }

    @Override
    public void onError() {

    }

    /**
     * Runs one language switch for a tapped cell. Position indexes LocaleManager.languages to get
     * the language code, and version is the label shown in the cell, which is what the host
     * receives on both paths.
     */
    private class VersionCheckTask extends AsyncTask<Void, Integer, String> {

        Activity activity;
        int position;
        String version;
        Dialog dialog;

        VersionCheckTask(Activity activityarg, int positionarg, String versionarg, Dialog dialogarg) {
            activity = activityarg;
            position = positionarg;
            version = versionarg;
            dialog = dialogarg;
        }

        @Override
        protected String doInBackground(Void... params) {

            try {

                // Position matches the list index because onCreateView adds one cell per entry of
                // LocaleManager.languages, in the same order.
                String language = LocaleManager.languages.get(position).getCode();

                LocaleManager localeManager = new LocaleManager(context, AppUtils.baseUrl, AppUtils.requestTimeout, AppUtils.appVersion, "versionfile", VersionPickerFragment.this);

                // Cached path: a non-null map replaces the shared texts and fillMissingKeys runs
                // after it. A null map leaves the current texts untouched and skips
                // fillMissingKeys.
                if (localeManager.fileExists(context, language)) {

                    HashMap<String, String> map = localeManager.loadTextCache(context, language);
                    if (map != null) {
                        LocaleManager.texts.clear();
                        LocaleManager.texts = map;
                        localeManager.fillMissingKeys(context);
                    }
                } else {
                    // Set before the fetch begins, so onPostExecute sees a non-null value and
                    // leaves the announcement to onLoaded.
                    fetched = version;
                    localeManager.fetchTextGroups(context, language, AppUtils.pendingCount, false);
                }
            } catch (Exception e) {
                // A failure is only printed. onPostExecute still runs and, when fetched is still
                // null, still announces the pick.
                e.printStackTrace();
            }

            return "";
        }

        @Override
        protected void onPostExecute(String output) {
            try {
                // A language whose texts are fetched is announced by onLoaded, once they are in.
                if (listener != null && fetched == null)
                    listener.onVersionSelected(version);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }


        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the picker closes at once while
            // the texts load.
            super.onPreExecute();
            try {
                if ((dialog != null) && (dialog.isShowing())) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


    }

    /**
     * Anchors the dialog to the top centre, with x 0 and a y offset of 120 measured down from that
     * top edge.
     */
    private void configureWindow() {
        // set dialog gravity and location
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.x = 0;
        layoutParams.y = 120;
        window.setAttributes(layoutParams);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getContext();
        // The title feature is requested here, before DialogFragment sets the inflated view as the
        // dialog's content, which requestFeature needs.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(AppLayouts.languagePicker, container, false);
        GridView gridView = null;
        activity = getActivity();
        configureWindow();

        titles = new ArrayList<String>();
        images = new ArrayList<Integer>();

        // titles and images stay parallel, one entry per language, and every cell uses the same
        // flag icon.
        for (int i = 0; i < LocaleManager.languages.size(); i++) {
            titles.add(LocaleManager.languages.get(i).getName());
            images.add(AppIcons.flag);
        }

        adapter = new ItemAdapter(getActivity(), titles, images);

        gridView = view.findViewById(AppIds.languageGrid);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                // The label is read back from the tapped cell's title view rather than from
                // titles.
                String version = ((TextView) view.findViewById(AppIds.languageTitle)).getText().toString();
                new VersionCheckTask(activity, position, version, getDialog()).execute();
            }
        });


        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
