/*
 * Runs an Android form that attaches a file to a new document item or edits the attachment of an
 * existing DocumentItem. createView inflates the form and wires its buttons. For a new item it
 * opens a bottom sheet of sources at once: document picker, image or video gallery, camera, and
 * audio recording. The chosen file returns through setFileFromUri, setFileFromPath or onFileReady
 * and is held in fileUri, filePath and selectedName. submitAttachment and addFiles turn that
 * selection, plus the typed name and description, into onAttachmentSaved calls on the
 * AttachmentListener and then clear the form. createView must run first, because the other methods
 * use the views it looks up.
 */
package com.sollaRa.filesBase.files.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import app.res3.LayoutRes;
import app.res3.ResourceIdsThree;
import app.res3.ViewIds;
import app.data.item.DocumentItem;
import app.status.EditMode;
import app.util.FileUtils;

import com.lanranex.main.CameraLauncher;
import com.sollaRa.filesBase.fileViewing.audio.AudioFocusCallback;
import com.sollaRa.filesBase.fileViewing.audio.AudioFocusHelper;
import com.sollaRa.filesBase.fileViewing.audio.AudioRecordPanel;
import com.sollaRa.filesBase.filesListing.ClsFileAttachmentActivity;
import com.sollaRa.filesBase.filesListing.FileItem;
import com.sollaRa.filesBase.filesListing.FileType;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Also acts as the PanelListener of the AudioRecordPanel that showPreviewSheet creates, so a
 * finished recording arrives in onFileReady and closing the panel arrives in onPanelClosed.
 */
public class FileAttachmentView implements AudioRecordPanel.PanelListener {

    private RelativeLayout contentLayout;
    /**
     * Public so the host can reach the list container; showAttachmentList empties and hides it.
     */
    public LinearLayout attachmentList;

    /**
     * The current selection is held in either fileUri or filePath. When both are set,
     * submitAttachment and openFileAttachment prefer filePath, which is why setFileFromUri blanks
     * the path.
     */
    private Uri fileUri;
    private String filePath;
    /**
     * Display name of the selected file, shown in fileNameView. In edit mode, a non-empty value is
     * what lets submitAttachment proceed.
     */
    private String selectedName;
    /**
     * Null means a new attachment is being created; non-null switches createView,
     * showStatusMessage and submitAttachment to edit behaviour.
     */
    private DocumentItem existingItem;
    /**
     * Not used by this class; it is passed back unchanged in onAttachmentSaved from
     * submitAttachment, while addFiles passes 0 instead.
     */
    private int requestId;
    /**
     * Passed to startAudioRecording, which hands it to showPreviewSheet as the recording panel's
     * directory.
     */
    private String recordingTitle;
    private boolean showAddButton;
    /**
     * Both hide flags start false and are read only in createView, which hides a field together
     * with its TextInputLayout when its flag is set.
     */
    private boolean hideNameField;
    private boolean hideDescriptionField;

    /**
     * Callbacks the host supplies: refresh indicator control, icon loading, list and close events,
     * focus events, the save itself, renaming a linked entry, and messages.
     */
    public interface AttachmentListener {
        void setRefreshing(boolean refreshing);
        void loadThumbnailView(String type, ImageView docIcon);
        void onListShown();
        void onCloseRequested();
        void onFieldFocused();

        /**
         * Receives every saved attachment. The third argument carries the new timestamp for an
         * added item and the item's reference for an edited one. The last argument carries the
         * requestId from the constructor, or 0 for items from addFiles.
         */
        void onAttachmentSaved(String idString, String version, String timestamp,  String name,
                               String description, String type, String fileType,
                               Uri fileUri, String filePath, String selectedName,
                               String createdOn, String updatedOn, int editMode,
                               long numericStamp, String stampString, int requestId);

        void updateLinkedName(String id, String name);

        void showMessage(String title, String message);
    }

    private Context context;
    private Activity activity;
    private AudioFocusHelper audioRecorder;
    private AudioRecordPanel mediaPreview;
    private BottomSheetDialog pickerSheet;
    private BottomSheetDialog optionsSheet;

    private AttachmentListener listener;

    private ImageView clearButton, addButton, submitButton, documentIcon;
    private TextView fileNameView, statusText, selectedLabel;
    private NestedScrollView attachmentScroll;

    private EditText nameInput, descriptionInput;
    private TextInputLayout nameLayout, descriptionLayout;
    /**
     * The string "none" serves as the empty value for both type and key. clearForm restores it,
     * and populateFromItem overwrites it from the item's group and notes.
     */
    private String attachmentType = "none";
    private String attachmentKey = "none";
    /**
     * Request code used when asking for the audio-recording permission, so the permission result
     * can be matched to this request.
     */
    final int audioPermissionRequest = 766;
    final int recordRequestCode = 776;

    /**
     * Edit-mode constructor. A non-null existingItem makes createView fill the form from it
     * instead of opening the source picker.
     */
    public FileAttachmentView(Context context,
                              Activity activity,
                              AttachmentListener listener,
                              DocumentItem existingItem, int requestId, String recordingTitle, boolean showAddButton) {
        this.context = context;
        this.activity = activity;
        this.listener = listener;
        this.existingItem = existingItem;
        this.requestId = requestId;
        this.recordingTitle = recordingTitle;
        this.showAddButton = showAddButton;
    }

    /**
     * New-attachment constructor. existingItem stays null and requestId stays 0.
     */
    public FileAttachmentView(Context context,
                              Activity activity,
                              AttachmentListener listener,
                              String recordingTitle, boolean showAddButton) {
        this.context = context;
        this.activity = activity;
        this.listener = listener;
        this.recordingTitle = recordingTitle;
        this.showAddButton = showAddButton;
    }

    private void setTextOrBlank(String value, TextView target) {
        try {
            // A null or empty value blanks the view rather than leaving an earlier text in place.
            // Any exception is printed and swallowed.
            if (value == null || value.length() <= 0 || target == null) {
                target.setText("");
            } else {
                target.setText(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setEditTextOrBlank(String value, EditText target) {
        try {
            // Same rule as setTextOrBlank, applied to an input field, so edit mode starts with
            // blank fields when the item has no name or description.
            if (value == null || value.length() <= 0 || target == null) {
                target.setText("");
            } else {
                target.setText(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirmation dialog that cannot be dismissed by back or an outside tap; only Yes or No
     * closes it.
     */
    private void showRemoveConfirm(String message) {
        try {
            final AlertDialog.Builder alert = new AlertDialog.Builder(this.activity);

            alert.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // On Yes, the refresh indicator is switched on before the selection is
                            // cleared. resetFileSelection itself does not switch it off again.
                            if (listener != null) {
                                listener.setRefreshing(true);
                            }
                            resetFileSelection();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert11 = alert.create();
            alert11.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Shows an existing file name without touching the name input. Used when populating from an
     * item, unlike showSelectedFile.
     */
    private void showStatusMessage(String message) {
        try {
            if (message != null && message.length() > 0) {
                fileNameView.setVisibility(View.VISIBLE);
                fileNameView.setText(message);
            }

            clearButton.setVisibility(View.VISIBLE);

            // While editing an existing item the add button is hidden, so a second file cannot be
            // picked over the shown one.
            if (existingItem != null) {
                addButton.setVisibility(View.GONE);
            }

            if (listener != null) {
                listener.setRefreshing(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Shows a newly selected file and copies its name into the name input only if the input is
     * still empty, so a name the user already typed is kept.
     */
    private void showSelectedFile(String message) {
        try {
            if (message != null && message.length() > 0) {
                fileNameView.setVisibility(View.VISIBLE);
                fileNameView.setText(message);
                if (nameInput != null) {
                    if (nameInput.getText().length() <= 0) {
                        nameInput.setText(message);
                    }
                }
            }

            clearButton.setVisibility(View.VISIBLE);

            if (existingItem != null) {
                addButton.setVisibility(View.GONE);
            }

            if (listener != null) {
                listener.setRefreshing(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestRecordPermission() {
        try {
            // Runtime permission checks apply only above API 22; on older systems the install-time
            // grant is assumed and recording starts directly.
            if (android.os.Build.VERSION.SDK_INT > 22) {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    // When a rationale is due, the explanation dialog is shown first and the
                    // request is made only after OK. On both request paths nothing here starts
                    // recording; that waits for the permission result.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO)) {
                        new AlertDialog.Builder(context)
                                .setTitle("Permission required")
                                .setMessage("App needs permission to record Audio")
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //noinspection NewApi
                                        activity.requestPermissions(new String[] {Manifest.permission.RECORD_AUDIO}, audioPermissionRequest);
                                    }
                                }).show();
                    } else {
                        //noinspection NewApi
                        activity.requestPermissions(new String[] {Manifest.permission.RECORD_AUDIO}, audioPermissionRequest);
                    }
                } else {
                    startAudioRecording(recordingTitle);
                }
            } else {
                startAudioRecording(recordingTitle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("SimpleDateFormat")
    private String timestampNow() {
        SimpleDateFormat formatter = null;
        String timestamp = "";
        try {
            formatter = new SimpleDateFormat("yyyyMMddHHmmss");
            timestamp = formatter.format(new java.util.Date());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timestamp;
    }

    // Ignores clicks that follow the previous accepted click too closely
    private boolean isClickAllowed()
    {
        // The first click is measured against the construction time, so clicks within the first
        // second after the object is built are ignored. The one lastClickTime is shared by every
        // gated button and sheet option. For example, with the last accepted click at 5000 ms, a
        // click at 5600 is rejected without updating the time, and a click at 6100 is accepted.
        long currentClickTime = System.currentTimeMillis();
        long elapsedTime = currentClickTime - lastClickTime;
        if (elapsedTime < clickIntervalMs) {
            return false;
        }
        lastClickTime = currentClickTime;
        return true;
    }

    /**
     * Clears typed text, the type and key, and the file selection. submitAttachment and addFiles
     * call it after saving, and onHeaderClick calls it before closing.
     */
    public void clearForm() {
        try {
            nameInput.setText("");
            descriptionInput.setText("");
            selectedLabel.setText("none");
            attachmentKey = "none";
            attachmentType = "none";

            resetFileSelection();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps item fields onto form state: summary becomes the file name, group the attachment type,
     * and notes the key. The name and description inputs are filled only when those values are
     * non-empty.
     */
    private void populateFromItem(DocumentItem item) {
        String name = item.getName();
        String description = item.getDescription();
        selectedName = item.getSummary();
        attachmentType = item.getGroup();
        attachmentKey = item.getNotes();
        setEditTextOrBlank(name, nameInput);
        setEditTextOrBlank(description, descriptionInput);
        setTextOrBlank(selectedName, fileNameView);

        // A null key shows "none". The field itself stays null, and that null is later passed on
        // in onAttachmentSaved.
        if (attachmentKey != null) {
            selectedLabel.setText(attachmentKey);
        } else {
            selectedLabel.setText("none");
        }

        // The clear button and file name appear only when the item has a summary. In that case the
        // refresh indicator is also switched off.
        if (selectedName != null && selectedName.length() > 0) {
            showStatusMessage(selectedName);
        }
    }

    /**
     * Declared after its first use, which Java allows. Starting at construction time rather than
     * zero is what blocks the first second of clicks.
     */
    private long lastClickTime = System.currentTimeMillis();
    private final long clickIntervalMs = 1000L;

    /**
     * Opens the audio recording panel in a bottom sheet that an outside tap cannot close. The
     * panel reports back through onFileReady and onPanelClosed.
     */
    public void showPreviewSheet(String directory) {
        try {
            pickerSheet = new BottomSheetDialog(context);
            mediaPreview = new AudioRecordPanel(activity, context, FileAttachmentView.this);
            mediaPreview.setDirectory(directory);
            View sheetView = mediaPreview.createView(context);

            pickerSheet.setContentView(sheetView);
            pickerSheet.setCanceledOnTouchOutside(false);
            // Dropping the panel on dismiss makes updatePreviewText do nothing once the sheet is
            // gone.
            pickerSheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    mediaPreview = null;
                }
            });
            pickerSheet.show();
            // The bottom sheet's container is cleared to transparent, so only the inflated panel's
            // own background is visible. Its behaviour is forced to expanded so the whole panel
            // shows instead of the peek height.
            FrameLayout sheet = pickerSheet.findViewById(ViewIds.bottomSheet);
            sheet.setBackgroundResource(android.R.color.transparent);
            BottomSheetBehavior sheetBehavior = BottomSheetBehavior.from(sheet);
            sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the source picker sheet. Each option starts another activity for a result and leaves
     * the sheet open; the sheet is dismissed later by setFileFromUri or setFileFromPath once a
     * file arrives.
     */
    public void showAttachOptions() {
        try {
            optionsSheet = new BottomSheetDialog(context);

            View sheetView = activity.getLayoutInflater().inflate(LayoutRes.attachOptionsSheet, null);

            android.widget.ImageView imgDocument = sheetView.findViewById(ViewIds.optionDocument);
            android.widget.ImageView imgImage       = sheetView.findViewById(ViewIds.optionImage);
            ImageView imgAudio = sheetView.findViewById(ViewIds.optionAudio);
            android.widget.ImageView imgCamera      = sheetView.findViewById(ViewIds.optionCamera);
            android.widget.ImageView imgVideoCamera = sheetView.findViewById(ViewIds.optionVideoCamera);
            android.widget.ImageView imgVideo       = sheetView.findViewById(ViewIds.optionVideo);

            View.OnClickListener openDocumentClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isClickAllowed()) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            intent.setType("*/*");

                            // The picked document's URI returns to the activity's onActivityResult
                            // under request code 254.
                            activity.startActivityForResult(intent, 254);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };

            View.OnClickListener pickImageClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isClickAllowed()) {
                        try {
                            Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            galleryIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
                            // Image and video picks both return under request code 303, so the
                            // result handler cannot tell them apart by code.
                            activity.startActivityForResult(galleryIntent, 303);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };

            View.OnClickListener pickVideoClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isClickAllowed()) {
                        try {
                            Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                            galleryIntent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,"video/*");
                            activity.startActivityForResult(galleryIntent, 303);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            View.OnClickListener recordAudioClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isClickAllowed()) {
                        // Goes through the permission check, which either starts recording or asks
                        // for RECORD_AUDIO.
                        requestRecordPermission();
                    }
                }
            };
            View.OnClickListener captureImageClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isClickAllowed()) {
                        try {
                            // Camera capture is handed to CameraLauncher with FileUtils.lastUri
                            // and request codes 301 and 302. The argument list is passed as it
                            // stands.
                            new CameraLauncher(context, activity,FileUtils.lastUri,true,301, 302)
                                    .launchCapture("CaptureMode", true,
                                            true, true, 1,
                                            false, false, 0,
                                            false, 1, 100,
                                            3, false, false,
                                            true, false, false, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            View.OnClickListener recordVideoClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isClickAllowed()) {
                        try {
                            new CameraLauncher(context, activity,FileUtils.lastUri,true,301, 302)
                                    .launchVideo("VideoMode", false,
                                            true, true, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            // Each of the six options shares the one debounce timer, so two quick taps on
            // different options start at most one activity.
            imgDocument.setOnClickListener(openDocumentClickListener);
            imgImage.setOnClickListener(pickImageClickListener);
            imgVideo.setOnClickListener(pickVideoClickListener);
            imgAudio.setOnClickListener(recordAudioClickListener);
            imgCamera.setOnClickListener(captureImageClickListener);
            imgVideoCamera.setOnClickListener(recordVideoClickListener);
            optionsSheet.setContentView(sheetView);
            optionsSheet.show();

            FrameLayout sheet = optionsSheet.findViewById(ViewIds.bottomSheet);
            sheet.setBackgroundResource(android.R.color.transparent);
            BottomSheetBehavior sheetBehavior = BottomSheetBehavior.from(sheet);
            sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Takes a content URI as the selection. filePath is blanked so that the path-first rule in
     * submitAttachment does not pick an older path.
     */
    public void setFileFromUri(Uri fileUri) {
        try {
            this.fileUri = fileUri;
            this.filePath = "";

            // The shown name comes from FileUtils.getDisplayName for the URI, and is not parsed
            // from the URI string.
            selectedName = FileUtils.getDisplayName(context, fileUri);
            showSelectedFile(selectedName);

            if (optionsSheet != null) {
                if (optionsSheet.isShowing()) {
                    optionsSheet.dismiss();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Takes a filesystem path as the selection. fileUri is left as it was, but a non-empty path
     * takes precedence over it wherever both are checked.
     */
    public void setFileFromPath(final String filePath) {
        try {
            this.filePath = filePath;
            selectedName = FileUtils.getFileName(filePath);

            showSelectedFile(selectedName);
            if (optionsSheet != null) {
                if (optionsSheet.isShowing()) {
                    optionsSheet.dismiss();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFileReady(String filePath) {
        setFileFromPath(filePath);

        if (pickerSheet != null) {
            if (pickerSheet.isShowing()) {
                pickerSheet.dismiss();
            }
        }
    }

    @Override
    public void onPanelClosed() {
        try {
            if (pickerSheet != null) {
                if (pickerSheet.isShowing()) {
                    pickerSheet.dismiss();
                }
            }

            if (audioRecorder != null) {
                audioRecorder.abandonFocus();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Acts only while the recording sheet is showing and still has its panel. It passes the path
     * to the panel's discardRecording and then closes the sheet.
     */
    public void updatePreviewText(String path) {
        if (pickerSheet != null) {
            if (pickerSheet.isShowing()) {
                if (mediaPreview != null) {
                    mediaPreview.discardRecording(path);
                    pickerSheet.dismiss();
                }
            }
        }
    }
    /**
     * Inflates the form and caches every view the other methods use. It returns null if inflation
     * throws, because the exception is caught and printed.
     */
    public View createView(Context context) {

        View view = null;
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = inflater.inflate(LayoutRes.attachmentForm, null);

            nameLayout = view.findViewById(ViewIds.nameLayout);
            nameInput = view.findViewById(ViewIds.nameInput);
            if (hideNameField) {
                nameInput.setVisibility(View.GONE);
                nameLayout.setVisibility(View.GONE);
            }

            descriptionLayout = view.findViewById(ViewIds.descriptionLayout);
            descriptionInput = view.findViewById(ViewIds.descriptionInput);
            if (hideDescriptionField) {
                descriptionInput.setVisibility(View.GONE);
                descriptionLayout.setVisibility(View.GONE);
            }

            selectedLabel = view.findViewById(ViewIds.selectedLabel);
            fileNameView = view.findViewById(ViewIds.fileName);

            submitButton = view.findViewById(ViewIds.submitButton);
            addButton = view.findViewById(ViewIds.addButton);
            clearButton = view.findViewById(ViewIds.clearButton);
            attachmentList = view.findViewById(ViewIds.attachmentList);
            attachmentScroll = view.findViewById(ViewIds.attachmentScroll);

            contentLayout = view.findViewById(ViewIds.contentLayout);

            documentIcon = view.findViewById(ViewIds.documentIcon);
            documentIcon.setVisibility(View.GONE);

            statusText = view.findViewById(ViewIds.statusText);
            statusText.setVisibility(View.GONE);

            android.widget.ImageView closeButton = view.findViewById(ViewIds.closeButton);
            // The close button and the selected label both use doneListener, which only reports
            // onFieldFocused to the listener.
            closeButton.setOnClickListener(doneListener);

            submitButton.setOnClickListener(submitListener);

            addButton.setOnClickListener(addListener);

            clearButton.setOnClickListener(removeListener);

            selectedLabel.setOnClickListener(doneListener);

            // An empty click handler on the content area consumes taps there, so they do not reach
            // views behind it.
            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            if (showAddButton) {
                addButton.setVisibility(View.VISIBLE);
            } else {
                addButton.setVisibility(View.GONE);
            }

            // The refresh indicator is turned on here. It is turned off by showStatusMessage or
            // showSelectedFile once a file name is shown.
            if (listener != null) {
                listener.setRefreshing(true);
            }

            // In edit mode the form is filled from the item. For a new attachment the source
            // picker opens immediately, so the user starts by choosing a file.
            if (existingItem != null) {
                statusText.setText(activity.getResources().getString(ResourceIdsThree.secondId));
                populateFromItem(existingItem);
            }
            else {
                selectedLabel.setText(attachmentKey);
                statusText.setText(activity.getResources().getString(ResourceIdsThree.firstId));
                showAttachOptions();
            }

            if (listener != null) {
                listener.loadThumbnailView("document", documentIcon);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Validates text fields when they lose focus. The parent of the parent is cast to
     * TextInputLayout, which matches the Material layout where the EditText sits in a frame inside
     * the TextInputLayout. Whitespace-only text counts as empty and shows the error; any text
     * clears it.
     */
    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            try {
                EditText editText = (EditText) v;

                if (!hasFocus) {
                    // Lost focus
                    String text = editText.getText().toString().trim();
                    TextInputLayout layout = (TextInputLayout) editText.getParent().getParent();
                    if (text.length() == 0) {
                        layout.setError("This field cannot be empty");
                    } else {
                        layout.setError(null);
                    }
                } else {
                    // Gained focus
                    int id = editText.getId();
                    // On gaining focus, only a view whose id equals the selected label's id closes
                    // the keyboard and notifies the listener.
                    if (id == ViewIds.selectedLabel) {
                        hideKeyboard();

                        if (listener != null) {
                            listener.onFieldFocused();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Recording starts only after audio focus is granted, which opens the panel sheet with path as
     * its directory. Both the delayed and failed outcomes show the same retry toast.
     */
    public void startAudioRecording(final String path) {
        audioRecorder = new AudioFocusHelper(context, new AudioFocusCallback() {
            @Override
            public void onFocusGranted() {
                showPreviewSheet(path);
            }

            @Override
            public void onFocusDelayed() {
                Toast.makeText(context,"Please retry recording audio",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFocusFailed() {
                Toast.makeText(context,"Please retry recording audio",Toast.LENGTH_SHORT).show();
            }
        });
        audioRecorder.requestFocus();
    }
    /**
     * Builds a label such as "9-Mar-2024  7:03": day and hour are unpadded, the month is a
     * three-letter English name, and two spaces separate the year from the time.
     */
    public String buildDateLabel() {
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int month = cal.get(Calendar.MONTH);
        int year = cal.get(Calendar.YEAR);
        // Calendar months are zero-based, so the numeric fallback adds one; the switch then
        // replaces it for all twelve months.
        String monthStr = String.valueOf(month + 1);
        String minuteStr = String.valueOf(minute);
        switch (month) {
            case Calendar.JANUARY:
                monthStr = "Jan";
                break;
            case Calendar.FEBRUARY:
                monthStr = "Feb";
                break;
            case Calendar.MARCH:
                monthStr = "Mar";
                break;
            case Calendar.APRIL:
                monthStr = "Apr";
                break;
            case Calendar.MAY:
                monthStr = "May";
                break;
            case Calendar.JUNE:
                monthStr = "Jun";
                break;
            case Calendar.JULY:
                monthStr = "Jul";
                break;
            case Calendar.AUGUST:
                monthStr = "Aug";
                break;
            case Calendar.SEPTEMBER:
                monthStr = "Sep";
                break;
            case Calendar.OCTOBER:
                monthStr = "Oct";
                break;
            case Calendar.NOVEMBER:
                monthStr = "Nov";
                break;
            case Calendar.DECEMBER:
                monthStr = "Dec";
                break;
        }
        // Single-digit minutes get a leading zero, for example 3 becomes "03"; minutes of 10 to 59
        // are kept as they are.
        int alength = String.valueOf(minute).length();
        if (alength < 2) {
            switch (minuteStr) {
                case "5":
                    minuteStr = "05";
                    break;
                case "1":
                    minuteStr = "01";
                    break;
                case "0":
                    minuteStr = "00";
                    break;
                case "2":
                    minuteStr = "02";
                    break;
                case "3":
                    minuteStr = "03";
                    break;
                case "4":
                    minuteStr = "04";
                    break;
                case "6":
                    minuteStr = "06";
                    break;
                case "7":
                    minuteStr = "07";
                    break;
                case "8":
                    minuteStr = "08";
                    break;
                case "9":
                    minuteStr = "09";
                    break;
            }
        }
        return String.valueOf(day + "-" + monthStr + "-" + year + "  " + hour + ":" + minuteStr);
    }

    /**
     * Resets the list view: the status text is refreshed for the current mode and then hidden with
     * the icon, the list is emptied and hidden, and the scroll area is shown. Only a missing
     * resource is caught here.
     */
    public void showAttachmentList() {
        try {
            if (attachmentList != null) {
                if (attachmentScroll != null) {
                    if (existingItem != null) {
                        statusText.setText(context.getResources().getString(ResourceIdsThree.secondId));
                    } else {
                        statusText.setText(context.getResources().getString(ResourceIdsThree.firstId));
                    }

                    documentIcon.setVisibility(View.GONE);
                    statusText.setVisibility(View.GONE);

                    attachmentList.removeAllViews();
                    attachmentList.setVisibility(View.GONE);
                    attachmentScroll.setVisibility(View.VISIBLE);

                    if (listener != null) {
                        listener.onListShown();
                    }
                }
            }
        }
        catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }
    /**
     * Opens the selected file in ClsFileAttachmentActivity for result code 593, sending a one-item
     * list. The path is used when present and the URI otherwise. With nothing selected it reopens
     * the source picker instead.
     */
    public void openFileAttachment() {
        try {
            if ((filePath != null && filePath.length() > 0) || fileUri != null) {
                Intent intent = new Intent(activity, ClsFileAttachmentActivity.class);

                ArrayList<FileItem> items = new ArrayList<>();

                FileItem item = new FileItem();

                if (filePath != null && filePath.length() > 0) {
                    item.setType(FileType.filepath);
                    item.setPath(filePath);

                    items.add(item);
                }
                else {
                    if (fileUri != null) {
                        item.setType(FileType.fileUri);
                        item.setUri(String.valueOf(fileUri));

                        items.add(item);
                    }
                }

                // An ArrayList resolves to the Serializable overload of putExtra, so the FileItem
                // entries travel as serialized objects.
                intent.putExtra("com.sollaRa.filesBase.filesListing.EXTRA_SELECTED_FILES_ARRAYLIST", items);

                activity.startActivityForResult(intent, 593);
            } else {
                showAttachOptions();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * When the scroll area is visible, the form is cleared and the host is asked to close, but
     * only if a listener exists. When only the list is visible, the scroll view is brought back
     * instead.
     */
    public void onHeaderClick() {
        try {
            if (attachmentScroll != null && attachmentScroll.isShown()) {
                if (listener != null) {
                    clearForm();

                    listener.onCloseRequested();
                }
            }
            else if (attachmentList != null && attachmentList.isShown()) {
                showAttachmentList();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Returns true only when a save was handed to the listener. It returns false without clearing
     * the form when no file is selected, so the user can pick one and retry.
     */
    public boolean submitAttachment() {
        boolean successful = false;
        try {
            successful = true;

            String timestamp = "";
            long numericTimestamp = 0;
            String description = "";
            String createdOn = "";
            String updatedOn = "";

            // New item: the same 14-digit timestamp serves as both the string and numeric stamp,
            // and created and updated labels are equal. A parse failure leaves the numeric stamp
            // at 0 but still saves.
            if (existingItem == null) {
                timestamp = timestampNow();
                try {
                    numericTimestamp = Long.parseLong(timestamp);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                createdOn = buildDateLabel();
                updatedOn = createdOn;

                if ((filePath != null && filePath.length() > 0) || fileUri != null) {
                    int editMode = EditMode.add.getCode();
                    String name = "";

                    // When both a path and a URI are held, the path wins. setFileFromUri clears
                    // filePath, so a URI picked later replaces a path picked earlier.
                    if (filePath != null && filePath.length() > 0) {
                        name = FileUtils.getFileName(filePath);
                    }
                    else {
                        if (fileUri != null) {
                            name = FileUtils.getDisplayName(context, fileUri);
                        }
                    }

                    // A blank or whitespace-only name falls back to the file's own name.
                    String displayName = nameInput.getText().toString();

                    if (displayName.trim().length() <= 0) {
                        displayName = name;
                    }

                    description = descriptionInput.getText().toString();

                    FileUtils.hideKeyboard(context, descriptionInput.getWindowToken());
                    FileUtils.hideKeyboard(context, nameInput.getWindowToken());

                    listener.onAttachmentSaved("", "none", timestamp,
                            displayName, description, attachmentKey,
                            attachmentType, fileUri, filePath,
                            name, createdOn, updatedOn, editMode, numericTimestamp, timestamp, requestId);

                } else {
                    successful = false;
                    Toast.makeText(context, "Please select a file!", Toast.LENGTH_SHORT).show();
                    return successful;
                }
            } else {
                // Edit mode needs a file name, either from the item's summary or from a new
                // selection. A form reset by the remove button therefore cannot be submitted until
                // another file is picked.
                int editMode = EditMode.edit.getCode();

                if (selectedName != null && selectedName.length() > 0) {
                    String displayName = nameInput.getText().toString();

                    if (displayName.trim().length() <= 0) {
                        displayName = selectedName;
                    }

                    description = descriptionInput.getText().toString();

                    // The stored tag is kept as the string stamp when present, while the numeric
                    // stamp always comes from the current time.
                    timestamp = existingItem.getTag();

                    if (timestamp == null || timestamp.length() <= 0) {
                        timestamp = timestampNow();
                    }

                    // If timestampNow returned an empty string this parse throws, and the catch
                    // below turns the result into false.
                    numericTimestamp = Long.parseLong(timestampNow());
                    createdOn = existingItem.getCreatedDate();
                    updatedOn = buildDateLabel();

                    String idString = existingItem.getReference();

                    FileUtils.hideKeyboard(context, descriptionInput.getWindowToken());

                    FileUtils.hideKeyboard(context, nameInput.getWindowToken());

                    if (existingItem != null) {
                        listener.onAttachmentSaved("", "none", idString,
                                displayName, description, attachmentKey,
                                attachmentType, fileUri, filePath,
                                selectedName, createdOn, updatedOn, editMode, numericTimestamp, timestamp, requestId);

                        // Flagged items also have their linked entry renamed to the saved display
                        // name.
                        if (existingItem.isFlagged()) {
                            listener.updateLinkedName(idString, displayName);
                        }
                    } else {
                        successful = false;
                    }
                } else {
                    successful = false;
                    Toast.makeText(context, "Please select a file!", Toast.LENGTH_SHORT).show();
                    return successful;
                }
            }

            clearForm();
        } catch (NumberFormatException ex) {
            successful = false;
            ex.printStackTrace();
        }
        return successful;
    }
    /**
     * Saves each item from a multi-file selection as its own new attachment, with an empty
     * description and requestId 0. The form is cleared afterwards, even for an empty or null list.
     */
    public void addFiles(ArrayList<FileItem> selectedFiles) {
        try {
            if (selectedFiles != null && selectedFiles.size() > 0) {
                FileUtils.hideKeyboard(context, descriptionInput.getWindowToken());
                FileUtils.hideKeyboard(context, nameInput.getWindowToken());

                for (int i = 0; i < selectedFiles.size(); i++) {
                    String updatedOn = buildDateLabel();
                    // The loop index is appended as text to keep ids distinct within one second.
                    // For example, index 2 appends "2" to the 14 digits, and index 12 appends
                    // "12".
                    String idString = timestampNow() + i;
                    String filePath = null;
                    String selectedName;
                    Uri fileUri = null;
                    long numericTimestamp = Long.parseLong(timestampNow());

                    if (selectedFiles.get(i).getType() == FileType.filepath) {
                        filePath = selectedFiles.get(i).getPath();

                        // Path entries with an empty path are skipped without a callback, while
                        // URI entries are parsed from their stored string.
                        if (filePath != null && filePath.length() > 0) {
                            selectedName = FileUtils.getFileName(filePath);

                            listener.onAttachmentSaved("", "none", idString,
                                    selectedName, "", attachmentKey, attachmentType,
                                    fileUri, filePath, selectedName, updatedOn, updatedOn, EditMode.add.getCode(), numericTimestamp, idString, 0);
                        }
                    }
                    else {
                        fileUri = Uri.parse(selectedFiles.get(i).getUri());

                        if (fileUri != null) {
                            selectedName = FileUtils.getDisplayName(context, fileUri);

                            listener.onAttachmentSaved("", "none", idString,
                                    selectedName, "", attachmentKey, attachmentType,
                                    fileUri, filePath, selectedName, updatedOn, updatedOn, EditMode.add.getCode(), numericTimestamp, idString, 0);
                        }
                    }
                }
            }
            clearForm();
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Hides the soft keyboard for both inputs and removes their focus, which also fires
     * focusListener's lost-focus check if it is attached.
     */
    public void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) nameInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
            }
            nameInput.clearFocus();

            imm = (InputMethodManager) descriptionInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(descriptionInput.getWindowToken(), 0);
            }
            descriptionInput.clearFocus();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Clears only the chosen file; typed name, description, type and key are kept. The add button
     * returns only when the constructor asked for it.
     */
    public void resetFileSelection() {
        try {
            clearButton.setVisibility(View.GONE);

            if (showAddButton) {
                addButton.setVisibility(View.VISIBLE);
            }
            // The path is reset to an empty string rather than null; every check of filePath
            // treats both as no path.
            filePath = "";
            fileUri = null;
            selectedName = null;

            fileNameView.setText("");
            fileNameView.setVisibility(View.GONE);
        } catch (Resources.NotFoundException ex) {
            ex.printStackTrace();
        }

    }
    /**
     * Routes a header tap to onHeaderClick, which closes the form or swaps the list for the scroll
     * area.
     */
    View.OnClickListener toggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onHeaderClick();
        }
    };
    /**
     * Submit is not debounced, unlike the add, done and remove buttons.
     */
    View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            submitAttachment();
        }
    };
    View.OnClickListener addListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isClickAllowed()) {
                showAttachOptions();
            }
        }
    };
    View.OnClickListener doneListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isClickAllowed()) {
                if (listener != null) {
                    listener.onFieldFocused();
                }
            }
        }
    };
    /**
     * Removal asks for confirmation first; only Yes clears the selection.
     */
    View.OnClickListener removeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isClickAllowed()) {
                showRemoveConfirm("Remove file attachment?");
            }
        }
    };
}
