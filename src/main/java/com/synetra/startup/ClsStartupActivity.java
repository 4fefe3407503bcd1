/*
 * Startup screen that takes files or text shared from other apps, stages them for later use, then
 * hands control to the login flow. onCreate clears the SharedMediaData directory, routes the
 * incoming intent, and starts a LoginController. That controller's listener callbacks open the
 * login screen, open the home screen, or finish this activity. Shared streams are copied off the
 * main thread by UriImportTask while a blocking progress dialog is shown. The copied files are
 * published as FileEntry items in ImageUtils.inputSelectedPaths, and any shared text is saved
 * after the copy completes.
 */
package com.synetra.startup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.synetra.R;
import com.synetra.home.login.ClsLoginActivity;
import com.synetra.home.ui.ClsHomeScreenActivity;
import com.quaravel.dialoguelogiclib.lib.FileEntry;
import com.quaravel.jivemsglib.lib.FileSourceType;
import com.quaravel.dialoguelogiclib.lib.FileUtil;
import com.quaravel.roseslibrary.library.AppUtils;
import app.login2.LoginController;
import app.profile.images.ImageUtils;
import app.notify.NotificationHelper;

import java.util.ArrayList;

public class ClsStartupActivity extends Activity implements LoginController.LoginListener {

    /**
     * These three values are passed to AppUtils.setAppInfo in onCreate, before the controller is
     * created.
     */
    private final String appName = "Dialogue";
    private final String appVersion = "2.1.7.8";
    private final String releaseDate = "August 9, 2023";

    /**
     * Created in onCreate and set to null in onDestroy; permission results and configuration
     * changes are forwarded to it.
     */
    LoginController presenter;
    /**
     * Kept in a field so that both the task callback and onDestroy can close the same dialog.
     */
    private Dialog progressDialog;

    /**
     * The only launch state getLaunchState returns, given as the first argument of
     * LoginController.init.
     */
    private static final int MANUAL_STARTUP = 2;

    /**
     * The null and isShowing checks let this run from onPostExecute and from onDestroy, even when
     * no dialog was created or it is already closed.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Returns MANUAL_STARTUP on every path, whether the preference lookup succeeds, finds nothing
     * or throws.
     */
    private int getLaunchState(){
        try {
            SharedPreferences appPreferences = getApplicationContext().getSharedPreferences("Dialogue_AppData_SharedPref", Context.MODE_PRIVATE);
            if(appPreferences != null){
                boolean blFirstSignIn = appPreferences.getBoolean("blFirstSignIn", true);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return MANUAL_STARTUP;
    }

    /**
     * Runs the copy on AsyncTask's thread pool rather than its serial executor, so it does not
     * wait behind other AsyncTasks in the process.
     */
    private void importSharedUris(final Intent intent, final ArrayList<Uri> uris) {
        UriImportTask task = null;
        try {
            task = new UriImportTask(this, uris) {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // onPreExecute runs on the main thread before the background copy starts, so
                    // the dialog is visible while files are copied.
                    showProgressDialog();
                }

                @Override
                protected void onPostExecute(ArrayList<String> filePaths) {
                    // Runs on the main thread; a null result from the task becomes an empty list
                    // here.
                    ImageUtils.inputSelectedPaths = toFileItems(filePaths);
                    // Clears the caller's list, which is the same list object the task iterated
                    // over.
                    uris.clear();
                    // Text attached to the same share intent is saved only after the files are
                    // copied, so a share carrying both keeps both.
                    importSharedText(intent);
                    dismissProgressDialog();
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void handleIncomingIntent() {
        try {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                String type = intent.getType();
                boolean isStreamIntent = Intent.ACTION_SEND.equals(action);
                boolean isStreamsIntent = Intent.ACTION_SEND_MULTIPLE.equals(action);
                if (type != null && isStreamIntent) {
                    if ("text/plain".equals(type)) {
                        importSharedText(intent);
                    } else if (type.startsWith("image/") || type.startsWith("video/") || type.startsWith("*/*") || type.length() > 0) {
                        importSingleStream(intent);
                    }
                } else if (type != null && isStreamsIntent) {
                    if (type.startsWith("image/") || type.startsWith("video/") || type.startsWith("*/*")) {
                        importMultipleStreams(intent);
                    } else if (type.length() > 0) {
                        importSingleStream(intent);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("SetTextI18n")
    private void showProgressDialog() {
        try {
            progressDialog = new Dialog(this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.call_request_progress);
            TextView title = progressDialog.findViewById(R.id.title);
            title.setText(R.string.importing_file);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            // Hides the keyboard, spans the full width and uses a transparent window background,
            // so only the layout's own content is drawn.
            progressDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            progressDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCancel() {
        try {
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onComplete(AppUtils appUtils) {
        try {
            appUtils.startActivityAndFinish(this, ClsLoginActivity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResult(AppUtils appUtils, boolean blSocketConnect, boolean blSessionActive) {
        try {
            appUtils.startActivityWithExtras(this, ClsHomeScreenActivity.class, blSocketConnect, blSessionActive);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps each path as a FileEntry of source type filepath whose name is the full path. For
     * example, two paths give two entries in the same order, and null gives an empty list.
     */
    public ArrayList<FileEntry> toFileItems(ArrayList<String> filePaths) {
        ArrayList<FileEntry> items = new ArrayList<>();
        if (filePaths != null) {
            try {
                for (int k = 0; k < filePaths.size(); k++) {
                    FileEntry item = new FileEntry();
                    item.setSource(FileSourceType.filepath);
                    item.setName(filePaths.get(k));
                    items.add(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return items;
    }

    /**
     * Reads one EXTRA_STREAM URI and imports it as a one-element list; a missing extra imports
     * nothing.
     */
    void importSingleStream(Intent intent) {
        try {
            Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (uri != null) {
                ArrayList<Uri> uris = new ArrayList<>();
                uris.add(uri);
                importSharedUris(intent, uris);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the EXTRA_STREAM list; a null list imports nothing.
     */
    void importMultipleStreams(Intent intent) {
        try {
            ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (uris != null) {
                importSharedUris(intent, uris);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only text containing a non-whitespace character is saved, so a value such as three spaces is
     * ignored.
     */
    void importSharedText(Intent intent) {
        try {
            String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
            if (sharedText != null) {
                if (sharedText.trim().length() > 0) {
                    ImageUtils.saveMimeText(getApplicationContext(), sharedText);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (presenter != null) {
            presenter.loadBackground(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            NotificationHelper.createChannel(getApplicationContext(), "Message Notifications", "", "com.oasisapp.oasis.firebase.MESSAGES_CHANNEL_ID");
            // A launcher ACTION_MAIN intent while the task already has a root activity means the
            // app is already running. Finishing here returns the user to that task instead of
            // starting over.
            if (!isTaskRoot() && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)) {
                if (getIntent().getAction() != null &&
                        getIntent().getAction().equals(Intent.ACTION_MAIN)) {
                    finish();
                    return;
                }
            }
            // This clear runs synchronously before handleIncomingIntent starts the background
            // copy. Leftovers from earlier shares are removed without touching the files about to
            // be copied.
            FileUtil.clearFilesInDir(getApplicationContext(), "SharedMediaData");
            handleIncomingIntent();

            AppUtils.setAppInfo(appName, appVersion, releaseDate);
            // The listener is set before init so the controller's callbacks reach this activity.
            presenter = new LoginController(this);
            presenter.setListener(this);
            presenter.init(getLaunchState(), true, true, 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Closes any open import dialog so it does not outlive the activity window, then drops the
        // controller.
        dismissProgressDialog();
        presenter = null;
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        presenter.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

}
