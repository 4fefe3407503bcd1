/*
 * Collects up to ten attachments from the document picker, the media gallery, the camera or an
 * audio recorder, and returns them to the calling activity. On creation it seeds the list from an
 * intent extra and opens a bottom sheet of source options. Each option either launches another
 * activity, whose result comes back through onActivityResult, or opens a recording panel, whose
 * finished file comes back through its listener. Picked items are wrapped as FileItem objects and
 * usually filtered by size and name length, then go through addFiles into showFiles, which caps
 * the total and creates or extends the FilesListView. The list reports changes back through
 * onListChanged, which toggles the done button, and the done button returns the list under the
 * same extra key it was seeded from.
 */
package com.sollaRa.filesBase.filesListing;

import android.Manifest;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.res3.DrawableRes;
import app.res3.LayoutRes;
import app.res3.ResourceIdsOne;
import app.res3.ViewIds;

import app.util.FileUtils;

import com.lanranex.main.CameraLauncher;

import com.sollaRa.filesBase.fileViewing.audio.AudioFocusCallback;
import com.sollaRa.filesBase.fileViewing.audio.AudioFocusHelper;
import com.sollaRa.filesBase.fileViewing.audio.AudioRecordPanel;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.Objects;

/**
 * The activity passes itself to FilesListView as its change listener, so onListChanged runs when
 * the list changes.
 */
public class ClsFileAttachmentActivity extends AppCompatActivity implements FilesListView.ListChangeListener
{
    /**
     * Request code sent with the RECORD_AUDIO permission request in startAudioRecording.
     */
    public final int audioPermissionRequestCode = 2;
    /**
     * Shared by the photo and the video camera permission requests, so a request with this code
     * does not say which capture was asked for.
     */
    public final int cameraPermissionRequestCode = 3;
    public final int mediaModeCode = 1;
    private LinearLayout attachmentContainer;
    /**
     * attachSheet is set back to null by its dismiss listener, so a non-null value means an
     * options sheet is currently live; viewingSheet hosts the audio recording panel.
     */
    private BottomSheetDialog attachSheet, viewingSheet;
    private ImageView doneButton, addButton;
    /**
     * Created on the first showFiles call and reused after that; while it is null,
     * getSelectedCount reports zero.
     */
    private FilesListView fileAdapter;
    /**
     * Holds the audio focus request so the recording panel can release focus when it closes.
     */
    private AudioFocusHelper audioRecorder;
    /**
     * Set when the recording sheet opens and set back to null when it is dismissed;
     * cancelRecording checks it before discarding.
     */
    private AudioRecordPanel audioViewer;
    /**
     * Starts at object creation, so isClickAllowed rejects any guarded tap in the first second
     * after the activity is built.
     */
    private long lastClickTime = System.currentTimeMillis();
    private final long clickDebounceMillis = 1000; // 1 second debounce time
    /**
     * Toolbar title text, coloured over its full length in setupToolbar.
     */
    private String title = "Attach Files";
    /**
     * Root view of the most recently inflated options sheet; it is not cleared on dismiss, and
     * updateEmptyState looks up the empty message inside it.
     */
    View sheetView;

    ///////////////////////////// Lifecycle Methods /////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try
        {
            // Read first so the seed list can be added after the views exist.
            Intent intent = getIntent();
            // Window features must be requested before setContentView, or the framework throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setupTransparentStatusBar();

            // close the keyboard if it is open
            InputMethodManager close = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (close.isAcceptingText())
            {
                View view = getCurrentFocus();
                if (view != null)
                {
                    close.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }

            // The views looked up below only exist once this layout is set.
            setContentView(LayoutRes.activityFileAttachment);

            attachmentContainer = findViewById(ViewIds.attachmentContainer);
            doneButton = findViewById(ViewIds.doneButton);
            addButton = findViewById(ViewIds.addButton);
            // Hidden until the list has at least one file; updateDoneButton shows it again.
            doneButton.setVisibility(View.GONE);

            setupClickListeners();
            setupToolbar();

            // A missing extra makes getSerializableExtra return null, and showFiles returns early
            // on null, so nothing is added.
            if(intent!=null)
            {
                // The extra key here must match the one finishWithSelection writes, so a caller
                // can send back the list it received to edit it.
                addFiles((ArrayList<FileItem>)intent.getSerializableExtra("com.sollaRa.filesBase.filesListing.EXTRA_SELECTED_FILES_ARRAYLIST"));
            }
            // The options sheet opens even when files were passed in, after they are listed.
            showAttachSheet();
        }
        catch (Exception e)
        {
            // Any setup failure is only printed, and the activity stays open in whatever state it
            // reached.
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // No items are inflated, so the options menu has no entries.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // The home button is the up arrow enabled in setupToolbar; it goes through the back path,
        // which finishes without setting a result.
        if (id == android.R.id.home)
        {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Leaving the screen discards a recording that is in progress; when no recording sheet is
        // showing this does nothing.
        cancelRecording("Audio recording is cancelled");
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    ///////////////////////////// Initialization Methods /////////////////////////////

    private void setupToolbar()
    {
        try
        {
            Toolbar toolbar = findViewById(ViewIds.toolbar);
            setSupportActionBar(toolbar);
            ActionBar ab = getSupportActionBar();

            if (ab != null)
            {
                // Guards against a null title; the span below covers the whole string, for example
                // 0 to 12 for "Attach Files".
                String titleText = title != null ? title : "";
                SpannableString s = new SpannableString(titleText);
                s.setSpan(new ForegroundColorSpan(getResources().getColor(ResourceIdsOne.firstId)), 0, title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                ab.setTitle(s);
                ab.setDisplayHomeAsUpEnabled(Boolean.TRUE);
                // The up indicator is replaced before the tint below is applied to the navigation
                // icon.
                ab.setHomeAsUpIndicator(ContextCompat.getDrawable(getApplicationContext(), DrawableRes.navigationIcon));

                // For Android 10 (API 29) and above
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                {
                    // Set back arrow color using BlendMode
                    Objects.requireNonNull(toolbar.getNavigationIcon()).setColorFilter(
                            new BlendModeColorFilter(ContextCompat.getColor(this, ResourceIdsOne.firstId), BlendMode.SRC_ATOP)
                    );
                }
                else
                {
                    // For older versions
                    Objects.requireNonNull(toolbar.getNavigationIcon()).setColorFilter(
                            getResources().getColor(ResourceIdsOne.firstId),
                            PorterDuff.Mode.SRC_ATOP);
                }

                // Set overflow menu icon color
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                {
                    // Same API split as for the navigation icon: BlendModeColorFilter needs API
                    // 29, and older devices use the PorterDuff overload.
                    Objects.requireNonNull(toolbar.getOverflowIcon()).setColorFilter(
                            new BlendModeColorFilter(ContextCompat.getColor(this, ResourceIdsOne.firstId), BlendMode.SRC_ATOP)
                    );
                }
                else
                {
                    Objects.requireNonNull(toolbar.getOverflowIcon()).setColorFilter(
                            getResources().getColor(ResourceIdsOne.firstId),
                            PorterDuff.Mode.SRC_ATOP);
                }
            }
        }
        catch (Resources.NotFoundException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Clearing the translucent flag and adding the system-bar-backgrounds flag are both needed
     * before setStatusBarColor has any visible effect.
     */
    public void setupTransparentStatusBar()
    {
        try
        {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, ResourceIdsOne.firstId));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void setupClickListeners()
    {
        // The done button has no debounce; it is only visible when the list is non-empty.
        doneButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                try
                {
                    finishWithSelection();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        // The add button reopens the options sheet, guarded by the shared one-second debounce.
        addButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (isClickAllowed())
                {
                    showAttachSheet();
                }
            }
        });
    }

    ///////////////////////////// UI Update Methods /////////////////////////////

    private void updateDoneButton(int selectedCount)
    {
        // Shows the done button for a count above zero and hides it for zero or less; a null
        // button is skipped.
        try
        {
            if (doneButton != null)
            {
                if (selectedCount > 0)
                {
                    doneButton.setVisibility(View.VISIBLE);
                }
                else
                {
                    doneButton.setVisibility(View.GONE);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Takes ownership of arrayList and trims it in place so that the list plus the incoming items
     * never exceed ten; a null list is ignored.
     */
    public void showFiles(ArrayList<FileItem> arrayList, LinearLayout attachmentContainer)
    {
        if (arrayList == null)
        {
            return;
        }
        try
        {

            // Counts files already in the adapter, so earlier additions count toward the cap.
            int selectedCount = getSelectedCount();

            // Check if total selected count exceeds 10
            if (selectedCount + arrayList.size() > 10)
            {
                // Drops items from the end. For example, with 8 selected and 5 incoming, excess is
                // 3, index starts at 4 and stopIndex is 1, so indices 4, 3 and 2 are removed and 2
                // remain, for a total of 10.
                int index = arrayList.size() - 1;
                int excess = (selectedCount + arrayList.size()) - 10;
                int stopIndex = index - excess;
                // Set only when at least one item is removed, so the toast appears only when
                // something was actually dropped.
                boolean dontSelectOthers = false;
                while (index > stopIndex)
                {
                    dontSelectOthers = true;
                    arrayList.remove(index);
                    index--;
                }
                if (dontSelectOthers)
                {
                    showMaxFilesToast();
                }
            }

            // The first call builds the list view and replaces whatever is in the container; later
            // calls append to the existing adapter.
            if (fileAdapter == null)
            {
                fileAdapter = new FilesListView(this, arrayList, this);
                View adapter = fileAdapter.createView();
                attachmentContainer.removeAllViews();
                attachmentContainer.addView(adapter);
            }
            else
            {
                fileAdapter.addFiles(arrayList);
            }
            // Called with zero, which hides the empty message in the last options sheet.
            updateEmptyState(0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * With zero, hides the empty message inside the current sheet view; with any other value,
     * dismisses the options sheet. The calls in this class pass zero.
     */
    public void updateEmptyState(int selectedCount)
    {
        try
        {
            if (selectedCount == 0)
            {
                // sheetView is null before the first sheet is built; in onCreate, addFiles runs
                // before showAttachSheet, so that first call skips this.
                if (sheetView != null)
                {
                    RelativeLayout emptyMessage = sheetView.findViewById(ViewIds.emptyMessage);
                    emptyMessage.setVisibility(View.GONE);
                }
            }
            else
            {
                if (attachSheet != null)
                {
                    attachSheet.dismiss();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new dialog and view each time and overwrites attachSheet and sheetView; every
     * source button goes through the shared debounce.
     */
    public void showAttachSheet()
    {
        try
        {
            attachSheet = new BottomSheetDialog(this);
            // The view is inflated with no parent because the dialog becomes its parent in
            // setContentView.
            sheetView = getLayoutInflater().inflate(LayoutRes.attachOptionsSheet, null);

            ImageView btnFiles = sheetView.findViewById(ViewIds.btnFiles);
            ImageView btnImages = sheetView.findViewById(ViewIds.btnImages);
            ImageView btnAudio = sheetView.findViewById(ViewIds.btnAudio);
            ImageView btnCameraPhoto = sheetView.findViewById(ViewIds.btnCameraPhoto);
            ImageView btnCameraVideo = sheetView.findViewById(ViewIds.btnCameraVideo);
            TextView btnCancel = sheetView.findViewById(ViewIds.btnCancel);
            ImageView btnVideos = sheetView.findViewById(ViewIds.btnVideos);

            btnCancel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        if (attachSheet != null)
                        {
                            attachSheet.dismiss();
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });

            // Opens the system document picker for any MIME type with multi-select; results arrive
            // under request code 2001.
            View.OnClickListener filesSelection = new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (isClickAllowed())
                    {
                        try
                        {
                            Intent selectIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                            selectIntent.addCategory(Intent.CATEGORY_OPENABLE);
                            selectIntent.setType("*/*");
                            selectIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                            startActivityForResult(selectIntent, 2001);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            };

            // Gallery picker for images, result code 200.
            View.OnClickListener imagesSelection = new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (isClickAllowed())
                    {
                        try
                        {
                            pickImages();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            };

            // Gallery picker for videos, which also uses result code 200, so both are handled by
            // one branch.
            View.OnClickListener videosSelection = new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (isClickAllowed())
                    {
                        try
                        {
                            pickVideos();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            };

            // Starts the permission and audio-focus flow that ends in the recording panel.
            View.OnClickListener audioSelection = new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (isClickAllowed())
                    {
                        try
                        {
                            startAudioRecording();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            };

            // Photo capture runs only after the camera permission check passes.
            View.OnClickListener photoCaptureOption = new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (isClickAllowed())
                    {
                        try
                        {
                            checkCameraPhotoPermission();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            };

            // Video capture goes through the same camera permission check as photos.
            View.OnClickListener videoCaptureOption = new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (isClickAllowed())
                    {
                        try
                        {
                            checkCameraVideoPermission();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            };

            btnFiles.setOnClickListener(filesSelection);
            btnImages.setOnClickListener(imagesSelection);
            btnVideos.setOnClickListener(videosSelection);
            btnAudio.setOnClickListener(audioSelection);
            btnCameraPhoto.setOnClickListener(photoCaptureOption);
            btnCameraVideo.setOnClickListener(videoCaptureOption);

            attachSheet.setContentView(sheetView);
            // Touching outside does not close the sheet; it closes through the cancel button,
            // back, or a selection that dismisses it.
            attachSheet.setCanceledOnTouchOutside(false);

            // Resetting to null on every dismiss is what lets the null checks elsewhere tell
            // whether the sheet is open.
            attachSheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    attachSheet = null;
                }
            });

            // Show the dialog first
            attachSheet.show();

            // set initial State (expanded)
            FrameLayout bottomSheet = attachSheet.findViewById(ViewIds.bottomSheet);
            // BottomSheetBehavior.from throws if the view has no bottom-sheet behavior; that
            // exception is caught below.
            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            // Expanding opens the sheet at full height instead of its collapsed peek height.
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Opens the recording panel in its own sheet and saves recordings under the given directory. A
     * finished file is added as a path, and closing the panel dismisses the sheet and releases
     * audio focus.
     */
    public void showFileViewer(String mStrRecordDirectory)
    {
        try
        {
            viewingSheet = new BottomSheetDialog(this);

            audioViewer = new AudioRecordPanel(this, this, new AudioRecordPanel.PanelListener()
            {
                @Override
                public void onFileReady(String path)
                {
                    // The recorded path goes straight to addFilePath and does not pass through
                    // filterValidFiles.
                    addFilePath(path);
                }

                @Override
                public void onPanelClosed()
                {
                    try
                    {
                        if (viewingSheet != null && viewingSheet.isShowing())
                        {
                            viewingSheet.dismiss();
                        }
                        if (audioRecorder != null)
                        {
                            // Releases the focus requested in startAudioRecorder; the helper may
                            // be null if no recording was started.
                            audioRecorder.abandonFocus();
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
            audioViewer.setDirectory(mStrRecordDirectory);
            View sheet = audioViewer.createView(this);
            viewingSheet.setContentView(sheet);
            viewingSheet.setCanceledOnTouchOutside(false);
            viewingSheet.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialogInterface)
                {
                    // Clearing the panel on dismiss makes later cancelRecording calls skip the
                    // discard.
                    audioViewer = null;
                }
            });
            viewingSheet.show();

            // Uses the material library's container id; the transparent background lets the
            // panel's own background show.
            FrameLayout bottomSheet = viewingSheet.findViewById(com.google.android.material.R.id.design_bottom_sheet);
            bottomSheet.setBackgroundResource(android.R.color.transparent);
            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    ///////////////////////////// File Selection and Handling Methods /////////////////////////////

    private void pickImages()
    {
        try
        {
            Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            galleryIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            galleryIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            // Request code 200 is shared with pickVideos and is handled the same way in
            // onActivityResult.
            startActivityForResult(galleryIntent, 200);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void pickVideos()
    {
        try
        {
            Intent videoIntent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            videoIntent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
            videoIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            startActivityForResult(videoIntent, 200);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reached only from the done button, which is visible only when getSelectedCount is above
     * zero, so fileAdapter exists on this path. When the list is empty the extra is left out, but
     * the result is still RESULT_OK.
     */
    private void finishWithSelection()
    {
        try
        {
            if (attachSheet != null)
            {
                attachSheet.dismiss();
            }
            Intent resultIntent = new Intent();
            //noinspection ConstantConditions
            if (fileAdapter.getFiles() != null && fileAdapter.getFiles().size() > 0)
            {
                // The list goes back under the same key onCreate reads, so a caller can pass it in
                // again to keep editing.
                resultIntent.putExtra("com.sollaRa.filesBase.filesListing.EXTRA_SELECTED_FILES_ARRAYLIST", fileAdapter.getFiles());
            }
            setResult(RESULT_OK, resultIntent);
            finish();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Called by FilesListView when its list changes, including removals, so the done button
     * follows the current count.
     */
    @Override
    public void onListChanged()
    {
        updateDoneButton(getSelectedCount());
    }

    /**
     * Wraps one path as a filepath FileItem and adds it; null or empty paths are ignored.
     */
    public void addFilePath(String strFilePath) {
        try {
            if (strFilePath != null && strFilePath.length() > 0) {
                FileItem fileItem = new FileItem();
                fileItem.setType(FileType.filepath);
                fileItem.setPath(strFilePath);

                ArrayList<FileItem> files = new ArrayList<>();
                files.add(fileItem);

                addFiles(files);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses an open options sheet first, then lists the files and refreshes the done button
     * from the new count.
     */
    public void addFiles(ArrayList<FileItem> files) {
        try {
            if (attachSheet != null && attachSheet.isShowing()) {
                attachSheet.dismiss();
            }

            showFiles(files, attachmentContainer);
            updateDoneButton(getSelectedCount());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The ten-file cap in this message matches the limit used in showFiles.
     */
    private void showMaxFilesToast() {
        Toast.makeText(ClsFileAttachmentActivity.this, "Cannot select more than 10 files", Toast.LENGTH_SHORT).show();
    }

    /**
     * A missing adapter or file list counts as zero.
     */
    public int getSelectedCount() {
        return fileAdapter != null && fileAdapter.getFiles() != null ? fileAdapter.getFiles().size() : 0;
    }

    ///////////////////////////// Permission and Authentication Methods /////////////////////////////

    public void checkCameraPhotoPermission()
    {
        // On devices before API 23 permissions are granted at install, so the camera opens
        // directly.
        try
        {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            {
                // When permission is missing only the request is made; the camera is not opened
                // here.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, cameraPermissionRequestCode);
            }
            else
            {
                openCameraPhotoCapture();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void checkCameraVideoPermission()
    {
        try
        {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, cameraPermissionRequestCode);
            }
            else
            {
                openCameraVideoCapture();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Shared debounce for all guarded taps. For example, with lastClickTime at 5000 ms, a tap at
     * 5600 ms is 600 ms later, under the 1000 ms limit, so it returns false and keeps 5000 as the
     * reference. A tap at 6100 ms passes and becomes the new reference.
     */
    private boolean isClickAllowed()
    {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < clickDebounceMillis)
        {
            return false;
        }
        lastClickTime = currentTime;
        return true;
    }

    ///////////////////////////// Camera and Audio Recording Methods /////////////////////////////

    private void openCameraPhotoCapture()
    {
        try
        {
            // 301 and 302 are the request codes onActivityResult accepts for camera results, in
            // which the launcher returns the file path and mode.
            CameraLauncher launcher = new CameraLauncher(this, ClsFileAttachmentActivity.this, FileUtils.lastUri, true, 301,302);
            launcher.launchCapture("CaptureMode", true, true, true,1, false, false, 0, false, 1, 100, 3, false, false, true, false, false, false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void openCameraVideoCapture()
    {
        try
        {
            CameraLauncher launcher = new CameraLauncher(this, ClsFileAttachmentActivity.this, FileUtils.lastUri, true, 301,302);
            // Uses the same launcher setup and result codes as photo capture; the mode extra in
            // the result separates photos from videos.
            launcher.launchVideo("VideoMode", false, true, true,true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The recording directory is resolved only once RECORD_AUDIO is granted. When it is missing,
     * the code shows a rationale dialog or requests the permission directly and returns without
     * recording.
     */
    private void startAudioRecording()
    {
        try
        {
            String strRecParent = null;
            // A check above API 22 is the same as API 23 and up, where runtime permissions exist.
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1)
            {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) !=
                        PackageManager.PERMISSION_GRANTED)
                {
                    // audio permission is not granted
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.RECORD_AUDIO))
                    {
                        // The rationale dialog only asks for the permission again when OK is
                        // pressed; it does not start recording.
                        new AlertDialog.Builder(this)
                                .setTitle("Permission required")
                                .setMessage("App needs permission to record Audio")
                                .setPositiveButton(android.R.string.ok,
                                        new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                // Activity.requestPermissions needs API 23, which
                                                // this branch already guarantees.
                                                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},
                                                        audioPermissionRequestCode);
                                            }
                                        }).show();
                        return;
                    } else
                    {
                        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},
                                audioPermissionRequestCode);
                        return;
                    }
                } else
                {
                    strRecParent= FileUtils.getOrCreateDir(FileUtils.lastUri, "RecordDir");
                }
            } else
            {
                strRecParent = FileUtils.getOrCreateDir(FileUtils.lastUri, "RecordDir");
            }


            // Only reached with permission granted, or on devices before API 23.
            startAudioRecorder(strRecParent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Discards only when the recording sheet is showing and its panel still exists, then closes
     * the sheet.
     */
    public void cancelRecording(String msg)
    {
        if (viewingSheet != null && viewingSheet.isShowing())
        {
            if (audioViewer != null)
            {
                audioViewer.discardRecording(msg);
                viewingSheet.dismiss();
            }
        }
    }

    /**
     * The recording panel opens only when audio focus is granted; delayed or failed focus shows a
     * retry toast.
     */
    public void startAudioRecorder(String strRecParent)
    {
        audioRecorder = new AudioFocusHelper(this, new AudioFocusCallback()
        {
            @Override
            public void onFocusGranted()
            {
                showFileViewer(strRecParent);
            }

            @Override
            public void onFocusDelayed()
            {
                Toast.makeText(getApplicationContext(),
                        "Please retry recording audio", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFocusFailed()
            {
                Toast.makeText(getApplicationContext(),
                        "Please retry recording audio", Toast.LENGTH_SHORT).show();
            }
        });
        // The focus result comes back through the callback above, possibly after this method
        // returns.
        audioRecorder.requestFocus();
    }

    ///////////////////////////// File Handling Methods /////////////////////////////

    private void filterValidFiles(ArrayList<FileItem> filesToBeAdded)
    {
        if (filesToBeAdded != null)
        {
            try
            {
                String strCardMode, strFilePath, strFileName;
                Uri uri;
                // Walks backward so that removing an item only shifts items already checked. With
                // three items and index 1 invalid, removing it moves the item from index 2, which
                // was already checked, down to index 1.
                for (int capIndex = filesToBeAdded.size() - 1; capIndex >= 0; capIndex--)
                {
                    boolean bFileValid = false;
                    // Path items take their name from the text after the last slash, for example
                    // "x.jpg" from "/sdcard/x.jpg"; a path ending in a slash gives an empty name
                    // and stays invalid.
                    if (filesToBeAdded.get(capIndex).getType() == FileType.filepath)
                    {
                        strFilePath = Objects.requireNonNull(filesToBeAdded.get(capIndex)).getPath();
                        if (strFilePath != null)
                        {
                            strFileName = strFilePath.substring(filesToBeAdded
                                    .get(capIndex).getPath().lastIndexOf("/") + 1);
                            if (strFileName.length() > 0)
                            {
                                strCardMode = FileUtils.getMediaType(strFilePath);
                                // The size limit depends on the media type derived from the path;
                                // the name-length check must also pass.
                                bFileValid = FileUtils.isFileWithinLimit(strCardMode, strFilePath, this);
                                bFileValid = bFileValid && !FileUtils.isNameTooLong(strFileName);
                            }
                        }
                    }
                    else
                    {
                        // Items that are not path-based are treated as URIs; their display name
                        // and size are looked up through the content resolver helpers.
                        uri = Uri.parse(Objects.requireNonNull(filesToBeAdded.get(capIndex)).getUri());
                        strFileName = FileUtils.getDisplayName(this, uri);
                        if (strFileName.length() > 0)
                        {
                            strCardMode = FileUtils.getMediaType(strFileName);
                            bFileValid = FileUtils.isSizeAllowed(this, FileUtils.getFileSize(this, uri));
                            bFileValid = bFileValid && !FileUtils.isNameTooLong(strFileName);
                        }
                    }
                    // Items default to invalid, so any item whose name could not be read is
                    // removed too.
                    if (!bFileValid)
                    {
                        filesToBeAdded.remove(capIndex);
                    }
                }
                // Called even when every item was removed; showFiles still creates the adapter on
                // an empty list.
                addFiles(filesToBeAdded);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Turns picker and camera results into FileItem lists. Picker items go through
     * filterValidFiles, and camera files are checked only against the size limit for photos or
     * videos.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData)
    {
        super.onActivityResult(requestCode, resultCode, resultData);

        ArrayList<FileItem> filesToBeAdded = new ArrayList<>();
        FileItem fileItem;

        // Gallery results for both images and videos; resultCode is not checked here, and a null
        // resultData shows a toast and adds nothing.
        if (requestCode == 200)
        {
            try
            {
                if (resultData == null)
                {
                    Toast.makeText(ClsFileAttachmentActivity.this, "No files selected", Toast.LENGTH_LONG).show();
                    return;
                }
                else
                {
                    filesToBeAdded = new ArrayList<>();

                    // Check if multiple items were selected
                    if (resultData.getClipData() != null)
                    {
                        ClipData clipData = resultData.getClipData();

                        // Handle multiple selection
                        for (int i = 0; i < clipData.getItemCount(); i++)
                        {
                            fileItem = new FileItem();
                            fileItem.setType(FileType.fileUri);
                            Uri uri = clipData.getItemAt(i).getUri();
                            fileItem.setUri(String.valueOf(uri));
                            filesToBeAdded.add(fileItem);
                        }
                    }
                    // Single selection
                    else if (resultData.getData() != null)
                    {
                        fileItem = new FileItem();
                        fileItem.setType(FileType.fileUri);
                        Uri uri = resultData.getData();
                        fileItem.setUri(String.valueOf(uri));
                        filesToBeAdded.add(fileItem);
                    }
                }
                filterValidFiles(filesToBeAdded);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        else if (requestCode == 2001)
        {
            // Document picker results are used only on RESULT_OK; a null resultData is ignored
            // without a message.
            if (resultCode == RESULT_OK)
            {
                try
                {
                    if (resultData == null)
                    {
                        return;
                    }

                    filesToBeAdded = new ArrayList<>();
                    if (resultData.getClipData() != null)
                    {
                        ClipData clipData = resultData.getClipData();

                        // Handle multiple selection
                        for (int i = 0; i < clipData.getItemCount(); i++)
                        {
                            fileItem = new FileItem();
                            fileItem.setType(FileType.fileUri);
                            Uri uri = clipData.getItemAt(i).getUri();
                            fileItem.setUri(String.valueOf(uri));
                            filesToBeAdded.add(fileItem);
                        }
                    }
                    else if (resultData.getData() != null)
                    {
                        fileItem = new FileItem();
                        fileItem.setType(FileType.fileUri);
                        Uri uri = resultData.getData();
                        fileItem.setUri(String.valueOf(uri));
                        filesToBeAdded.add(fileItem);
                    }

                    filterValidFiles(filesToBeAdded);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }
        else if (requestCode == 301 || requestCode == 302)
        {
            if (resultCode == RESULT_OK)
            {
                try {
                    if (resultData != null) {
                        String strFilePath = resultData.getStringExtra("strFilePath");
                        // "capture" marks a photo and "video" marks a video; any other mode leaves
                        // the list empty.
                        String strMode = resultData.getStringExtra("strMode"); // tells whether the file is a photo or a video

                        if (strMode != null && strMode.length() > 0) {
                            if (strMode.contentEquals("capture")) {
                                // capture photo mode
                                if (strFilePath != null && strFilePath.length() > 0) {
                                    // The media type is fixed by the mode instead of being derived
                                    // from the path; files over the limit are dropped without a
                                    // message.
                                    if (FileUtils.isFileWithinLimit("photo", strFilePath, this)) {
                                        fileItem = new FileItem();
                                        fileItem.setType(FileType.filepath);
                                        fileItem.setPath(strFilePath);
                                        filesToBeAdded.add(fileItem);
                                    }
                                }
                            } else if (strMode.contentEquals("video")) {
                                // video mode
                                if (strFilePath != null && strFilePath.length() > 0) {
                                    if (FileUtils.isFileWithinLimit("video", strFilePath, this)) {
                                        fileItem = new FileItem();
                                        fileItem.setType(FileType.filepath);
                                        fileItem.setPath(strFilePath);
                                        filesToBeAdded.add(fileItem);
                                    }
                                }
                            }
                        }
                        // Runs for any non-null resultData, even if nothing was added, which still
                        // dismisses an open options sheet.
                        addFiles(filesToBeAdded);
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }
    }
}
