/*
 * Hosts a FileChooserView in a full-screen activity and returns the chosen paths to the caller
 * through setResult. onCreate inflates the layout, wires up the selection bar with its clear and
 * done buttons and the toolbar, then builds the chooser from the intent's multi-selection extras.
 * The chooser calls back through the Listener methods to update the selection count or to deliver
 * paths. Back and Up first clear an active selection, then move up one folder, and finish only
 * when the chooser cannot go higher. Storage permission is checked on every resume, and a denial
 * finishes the activity.
 */
package com.synetra.filechooserlib;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ClsFclFileChooserActivity extends AppCompatActivity implements FileChooserView.Listener {
    /**
     * Requested one at a time by requestStoragePermissions and checked again after each grant, so
     * the entries of a longer array would be asked for in turn.
     */
    public static final String[] storagePermissions = {"android.permission.WRITE_EXTERNAL_STORAGE"};
    private final String title = "Select File";
    private LinearLayout contentFrame;
    private FileChooserView chooserView;
    private RelativeLayout selectionBar;
    private ImageView clearButton;
    private ImageView doneButton;
    private TextView selectionText;

    private void setupToolbar() {
        // Only a missing resource is caught here; any other exception propagates to onCreate.
        try {
            Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
            setSupportActionBar(toolbar);

            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                SpannableString s = new SpannableString(title);
                // The span runs from 0 to the title's length, so the whole title is drawn white
                // whatever the toolbar theme is.
                s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                ab.setTitle(s);
                ab.setDisplayHomeAsUpEnabled(true);
                ab.setHomeAsUpIndicator(ContextCompat.getDrawable(getApplicationContext(), DrawableIds.homeAsUpIcon));
                // SRC_ATOP keeps each icon's shape and replaces its colour, so the Up arrow and
                // the overflow icon get the same resource colour.
                toolbar.getNavigationIcon().setColorFilter(getResources().getColor(ExtraResIds.toolbarIconColor), PorterDuff.Mode.SRC_ATOP);
                toolbar.getOverflowIcon().setColorFilter(getResources().getColor(ExtraResIds.toolbarIconColor), PorterDuff.Mode.SRC_ATOP);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    private void setupListeners() {
        // The empty handler makes the bar clickable, so taps on it are consumed and do not reach
        // the list beneath.
        selectionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearSelection();
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Done does not finish the activity itself; it only calls notifySelectedPaths
                    // on the chooser.
                    if (chooserView != null) chooserView.notifySelectedPaths();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    private void checkPermissions() {
        try {
            // API 22 and below grant permissions at install time, so only 23 and above need a
            // runtime check.
            if (Build.VERSION.SDK_INT > 22) {
                if (!hasPermissions(storagePermissions)) {
                    requestStoragePermissions(storagePermissions);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns false at the first permission not granted; an empty array, or any API below 23,
     * gives true. The SDK test comes first, so checkSelfPermission, added in API 23, is never
     * reached on older releases.
     */
    public boolean hasPermissions(String... permissions) {
        boolean result = true;
        for (String permission : permissions) {
            if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return result;
    }

    public void requestStoragePermissions(String[] permissions) {
        for (String permission : permissions) {
            if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                // Asks only for the first missing permission, with request code 1, which
                // onRequestPermissionsResult matches; the next one is asked for when that grant
                // arrives.
                ActivityCompat.requestPermissions(this, new String[]{permission}, 1);
                break;
            }
        }
    }

    /**
     * Maps a type label to its allowed extensions, e.g. "Image" gives [.jpg, .jpeg, .png]; any
     * other label, including "none", gives null.
     */
    private ArrayList<String> extensionsFor(String type) {
        ArrayList<String> extensions = new ArrayList<String>();
        switch (type) {
            case "PDF Document":
                extensions.add(".pdf");
                return extensions;
            case "Animage":
                extensions.add(".gif");
                return extensions;
            case "HTML":
                extensions.add(".html");
                return extensions;
            case "Image":
                extensions.add(".jpg");
                extensions.add(".jpeg");
                extensions.add(".png");
                return extensions;
            case "Video":
                extensions.add(".mp4");
                return extensions;
            case "Audio":
                extensions.add(".mp3");
                return extensions;
            default:
                return null;
        }
    }

    private void clearSelection() {
        try {
            if (chooserView != null) chooserView.clearSelection();
            // The bar is reset directly instead of waiting for a count callback, so it hides even
            // when chooserView is null.
            onSelectionCountChanged(0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void handleBack() {
        try {
            // The bar is visible only while the last reported count was above 0, so its visibility
            // stands for "a selection exists".
            if (selectionBar != null && selectionBar.getVisibility() == View.VISIBLE) {
                clearSelection();
            } else {
                if (chooserView != null && !chooserView.navigateUp()) {
                    super.onBackPressed();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onFilesSelected(List<String> filesPathList) {
        try {
            Intent data = new Intent();
            // The list is cast to Serializable for putExtra; a list type that is not serializable
            // throws ClassCastException, which is printed, and the activity stays open.
            data.putExtra("filesPathList", (Serializable) filesPathList);
            setResult(RESULT_OK, data);
            finish();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onSelectionCountChanged(int count) {
        try {
            if (selectionBar != null) {
                if (count > 0) {
                    selectionBar.setVisibility(View.VISIBLE);
                    if (selectionText != null) {
                        // e.g. a count of 3 shows "3 Selected".
                        selectionText.setText(count + " Selected");
                    }
                } else {
                    selectionBar.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPathsChosen(ArrayList<SelectedPath> selectedFileList,
                              ArrayList<SelectedPath> selectedFolderList) {
        try {
            if (selectedFileList != null) {
                // Only exactly one chosen file sets a result, under "strFilePath"; zero or several
                // files, and any folders, finish without setResult, so the caller gets
                // RESULT_CANCELED unless a result was set earlier.
                if (selectedFileList.size() == 1) {
                    final String SELECTED_FILE_PATH = selectedFileList.get(0).getPath();
                    Intent data = new Intent();
                    data.putExtra("strFilePath", SELECTED_FILE_PATH);
                    setResult(RESULT_OK, data);
                }
            }
            finish();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up in the toolbar follows the same rules as the Back key.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                handleBack();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void configureStatusBar() {
        try {
            Window window = this.getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(this, ExtraResIds.statusBarColor));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Called only for configuration changes the activity handles itself; the chooser then lays
        // itself out again for the new configuration.
        if (chooserView != null) chooserView.updateLayout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, which comes later in this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        configureStatusBar();
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(this.INPUT_METHOD_SERVICE);
        // Hides a soft keyboard left open by the launching screen, but only if a focused view
        // exists to supply a window token.
        if (inputMethodManager.isAcceptingText()) {
            View view = this.getCurrentFocus();
            if (view != null) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        setContentView(LayoutIds.firstLayout);
        contentFrame = (LinearLayout) findViewById(ViewIds.contentFrame);
        selectionBar = (RelativeLayout) findViewById(ViewIds.selectionBar);
        clearButton = (ImageView) findViewById(ViewIds.clearSelectionButton);
        doneButton = (ImageView) findViewById(ViewIds.doneButton);
        selectionText = (TextView) findViewById(ViewIds.selectionCountText);
        // Starts hidden; onSelectionCountChanged shows it once the count is above 0.
        selectionBar.setVisibility(View.GONE);
        // setupListeners uses the views found above and createChooser uses contentFrame, so these
        // calls must follow the findViewById lines.
        setupListeners();
        setupToolbar();
        createChooser();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so the activity adds no options menu entries of its
        // own.
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        try {
            switch (requestCode) {
                case 1: {
                    // If request is cancelled, the result arrays are empty.
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // After a grant, asks for the next missing permission if there is one; the
                        // chain stops once hasPermissions returns true.
                        if (!hasPermissions(ClsFclFileChooserActivity.storagePermissions)) {
                            ClsFclFileChooserActivity.this.requestStoragePermissions(ClsFclFileChooserActivity.storagePermissions);
                        }
                    } else {
                        // A denied or cancelled request closes the chooser with no result.
                        finish();
                        return;
                    }
                }
                break;
                default:
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Runs on every resume, so a permission revoked while the activity was in the
            // background is requested again.
            checkPermissions();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void createChooser() {
        try {
            // dataType stays "none", so extensionsFor passes null to FileChooserView.
            String dataType = "none";
            boolean blnEnableMultiSelection = false;
            int intMaxSelectionLimit = 0;
            Intent data = getIntent();
            if (data != null) {
                blnEnableMultiSelection = data.getBooleanExtra("blnEnableMultiSelection", false);
                // Without these extras the chooser gets single selection and a limit of 0.
                intMaxSelectionLimit = data.getIntExtra("intMaxSelectionLimit", 0);
            }
            chooserView = new FileChooserView(this, this, this,
                    extensionsFor(dataType), blnEnableMultiSelection, intMaxSelectionLimit);
            View v = chooserView.createView(this);
            if (contentFrame != null) {
                // Removes any earlier chooser view before adding the new one.
                contentFrame.removeAllViews();
                contentFrame.addView(v);
            }
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }
    }
}
