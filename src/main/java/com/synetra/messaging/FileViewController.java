/*
 * Connects a FilesPanel list to the host activity. initView stores a FileListener, builds the
 * action list, creates the panel with this controller as its callback and starts it; the methods
 * that use the panel do nothing until then, because fileView stays null. Panel events come back
 * through the Callback methods: onListLoaded picks a viewer from the file type string, and
 * onLaunch, onImageLoaded, onReset and onDismiss are passed on to the listener. Results from the
 * editor screen come in through handleActivityResult, which reads intent extras and makes one
 * panel update per outcome. Most methods catch and print exceptions instead of throwing them.
 */
package com.synetra.messaging;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import app.data.item.DocumentItem;
import app.documents.list.FilesPanel;
import app.model3.Submission;
import app.file.UploadQueue;
import com.synetra.fileviewinglib.fileviewing.ClsFvFilesExtraActivity;
import com.synetra.fileviewinglib.fileviewing.ClsFvFullDisplayActivity;
import com.synetra.fileviewinglib.fileviewing.FileSource;
import com.synetra.fileviewinglib.fileviewing.SourceType;
import com.synetra.fileviewinglib.fileviewing.ViewPosition;
import com.sollaRa.filesBase.filesListing.FileItem;
import com.sollaRa.filesBase.filesListing.FileType;

import java.io.File;
import java.util.ArrayList;

/**
 * Registered with the panel as its Callback in createFileView, so panel events reach the overrides
 * below only after initView has run.
 */
public class FileViewController implements FilesPanel.Callback {
    /**
     * Assigned only in createFileView and null before that; every use below checks for null first.
     */
    private FilesPanel fileView;
    private Context context;
    private Activity activity;
    /**
     * Filled by initActions and given to FilesPanel.start in openEditor, so it must be built
     * before the panel is started.
     */
    private ArrayList<String> actions;
    /**
     * Set in initView and may be null; each forwarding callback checks it and drops the event when
     * it is missing.
     */
    private FileListener listener;

    /**
     * context is used for the toasts in the update methods, and activity for starting viewers and
     * resolving FileProvider URIs.
     */
    public FileViewController(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    public FilesPanel getFileView() {
        return fileView;
    }

    /**
     * Implemented by the host; the panel's launch, image-load and queue events are passed to it
     * with their arguments unchanged.
     */
    public interface FileListener {
        void onFileChanged(String itemId, String fileType, String name, String uri, String path, String fileCategory, String extra);
        void loadImage(String pathToPhoto, ImageView imageView);
        void onQueueChanged(boolean isEmpty);
    }

    //region Media Display
    private void openMediaViewer(Activity activity, String fileType, FileItem fileItem) {
        // Any failure, such as an ActivityNotFoundException, is printed and swallowed, so a bad
        // item never breaks the list.
        try {
            Intent intent = new Intent(activity, ClsFvFullDisplayActivity.class);
            // The receiving activity looks up extras by these exact keys, so changing a key string
            // here loses that value on the other side.
            intent.putExtra("strFileType", fileType);

            // The source type is fileUri by default and becomes filepath only when the item's type
            // is filepath; both the uri and the path are copied so the viewer can read whichever
            // field matches the type.
            FileSource fileInfoData = new FileSource();
            SourceType fileFrom = SourceType.fileUri;
            if (fileItem.getType() == FileType.filepath) {
                fileFrom = SourceType.filepath;
            }
            fileInfoData.setType(fileFrom);
            fileInfoData.setUri(fileItem.getUri());
            fileInfoData.setPath(fileItem.getPath());

            intent.putExtra("clsFileInfoData", fileInfoData);
            intent.putExtra("isStreamUrl", false);
            activity.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Starts ClsFvFilesExtraActivity and builds the same FileSource as openMediaViewer, but passes
     * it under fully qualified extra keys together with a ViewPosition extra.
     */
    private void openAudioPlayer(Activity activity, String fileType, FileItem fileItem) {
        try {
            Intent intent = new Intent(activity, ClsFvFilesExtraActivity.class);
            intent.putExtra("com.synetra.fileviewinglib.EXTRA_FILE_TYPE", fileType);

            FileSource fileInfoData = new FileSource();
            SourceType fileFrom = SourceType.fileUri;
            if (fileItem.getType() == FileType.filepath) {
                fileFrom = SourceType.filepath;
            }
            fileInfoData.setType(fileFrom);
            fileInfoData.setUri(fileItem.getUri());
            fileInfoData.setPath(fileItem.getPath());
            intent.putExtra("com.synetra.fileviewinglib.EXTRA_FILE_INFO_DATA", fileInfoData);

            ViewPosition objFileViewData = new ViewPosition();
            objFileViewData.setPosition(0);
            intent.putExtra("com.synetra.fileviewinglib.EXTRA_FILEVIEW_DATA", new ViewPosition());

            activity.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Hands the file to any installed app that handles ACTION_VIEW. A null item is ignored without
     * a message, and a null or empty path or uri leaves uriPath null, which only shows the toast.
     */
    public void viewFileExternally(FileItem fileItem) {
        if (fileItem != null) {
            try {
                Uri uriPath = null;
                if (fileItem.getType() == FileType.filepath) {
                    String filepath = fileItem.getPath();
                    if (filepath != null && filepath.length() > 0) {
                        File file = new File(filepath);
                        // From API 21 a filepath item is turned into a content URI under the
                        // authority packageName + ".gen.provider" (package "a.b" gives
                        // "a.b.gen.provider"). The manifest must declare a FileProvider with that
                        // authority, or getUriForFile throws and the exception is only printed.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            String packageName = activity.getApplicationContext().getPackageName();
                            uriPath = FileProvider.getUriForFile(activity.getApplicationContext(), packageName + ".gen.provider", file);
                        } else {
                            uriPath = Uri.fromFile(file);
                        }
                    }
                } else if (fileItem.getType() == FileType.fileUri) {
                    String fpath = fileItem.getUri();
                    if (fpath != null && fpath.length() > 0) {
                        uriPath = Uri.parse(fpath);
                    }
                }

                if (uriPath != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uriPath, "application/*");
                    // Without this flag the receiving app could not read a FileProvider content
                    // URI, because such URIs carry no permission of their own.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.startActivity(intent);
                } else {
                    Toast.makeText(activity.getApplicationContext(), "Unable to view file", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    //endregion

    //region Update File
    private void completeFile(int filePosition, String fileId, String fileType) {
        try {
            // The shared guard for all four update methods: the id must be non-null and non-empty
            // and the panel must exist, or only a toast is shown. The position comes from the
            // result intent and is 0 when that extra is missing.
            if (fileId != null && fileId.length() > 0 && fileView != null) {
                fileView.onItemFailed(filePosition, fileId);
            } else {
                Toast.makeText(context, "File can't be completed", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A delete result reaches the panel through onItemFailed with the position and id, the same
     * panel call that completeFile makes.
     */
    private void deleteFile(int filePosition, String fileId) {
        try {
            if (fileId != null && fileId.length() > 0 && fileView != null) {
                fileView.onItemFailed(filePosition, fileId);
            } else {
                Toast.makeText(context, "File can't be deleted", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The file type string from the result is passed to the panel together with the position and
     * id.
     */
    private void approveFile(int filePosition, String fileId, String fileType) {
        try {
            if (fileId != null && fileId.length() > 0 && fileView != null) {
                fileView.onItemApproved(filePosition, fileId, fileType);
            } else {
                Toast.makeText(context, "File can't be approved", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void draftFile(int filePosition, String fileId, String fileType) {
        try {
            if (fileId != null && fileId.length() > 0 && fileView != null) {
                fileView.onItemRejected(filePosition, fileId, fileType);
            } else {
                Toast.makeText(context, "File can't be drafted", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called straight after the panel is built. It sets the config, starts the panel with the
     * action list, and only then submits the query for the container.
     */
    private void openEditor(String containerId, String containerType, boolean isWebView) {
        try {
            if (fileView != null) {
                fileView.setConfig("none", "live", "", "");
                fileView.start(actions, false, false, -1, null, true, false, true, containerId, containerType, "member", true);
                fileView.submitQuery(containerId, isWebView);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The containerId and containerType are not given to the FilesPanel constructor; they reach
     * the panel only through openEditor. If the constructor throws, fileView keeps its earlier
     * value and openEditor is not called.
     */
    private void createFileView(Activity activity, Context context, FilesPanel.Callback callback, String apiUrl, String filepath, FrameLayout fileLayout, int coreId,
                                String containerId, String containerType, String filter, String sourceType, UploadQueue queue, boolean isWebView) {
        try {
            fileView = new FilesPanel(activity, context, callback, apiUrl, filepath, fileLayout, coreId, filter, null, sourceType, queue);
            openEditor(containerId, containerType, isWebView);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    //endregion

    private void initActions() {
        // Replaces the list on each call, so calling initView again gives the panel a new
        // six-entry list instead of adding to the old one.
        actions = new ArrayList<>();
        actions.add("edit");
        actions.add("delete");
        actions.add("approve");
        actions.add("draft");
        actions.add("complete");
        actions.add("save");
    }

    /**
     * Like the other public forwarders, it is ignored until initView has created the panel.
     */
    public void searchFiles(String searchText) {
        if (getFileView() != null) {
            getFileView().setSearchQuery(searchText);
        }
    }

    /**
     * Removes the file with this id from the panel; a null panel or any thrown exception leaves
     * the list as it is.
     */
    public void applyQuery(String fileId) {
        try {
            if (fileView != null) {
                fileView.removeFile(fileId);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Passes the submission, batch id and archived flag to the panel's submitUpload.
     */
    public void applyFilter(Submission cloudSync, String batchId, boolean isArchived) {
        if (getFileView() != null) {
            getFileView().submitUpload(cloudSync, batchId, isArchived);
        }
    }

    //region Activity Callbacks
    public void handleActivityResult(AppCompatActivity fragmentActivity, int requestCode, int resultCode, Intent data) {
        try {
            if (fileView != null) {
                // The panel is told about every activity result, whatever its request or result
                // code, before the code is checked.
                fileView.onResultReceived();
            }

            // Only request code 20 is acted on here; for any other code, handling stops after the
            // notification above.
            if (requestCode == 20) {
                // RESULT_OK with null data does nothing more, RESULT_CANCELED refreshes the panel,
                // and any other result code is ignored.
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // Missing extras fall back to defaults: position 0, every flag false, and
                        // null for the id and file type strings.
                        int position = data.getIntExtra("com.sollaRa.filesBase.files.base.EXTRA_POSITION", 0);
                        String fileId = data.getStringExtra("com.sollaRa.filesBase.files.base.EXTRA_FILE_ID");
                        boolean isDeleted = data.getBooleanExtra("com.sollaRa.filesBase.files.base.EXTRA_DELETED", false);
                        boolean isCompleted = data.getBooleanExtra("com.sollaRa.filesBase.files.base.EXTRA_ARCHIVED", false);
                        boolean isActiveLive = data.getBooleanExtra("com.sollaRa.filesBase.files.base.EXTRA_APPROVED", false);
                        boolean isDraft = data.getBooleanExtra("com.sollaRa.filesBase.files.base.EXTRA_DRAFTED", false);
                        String fileType = data.getStringExtra("com.sollaRa.filesBase.files.base.EXTRA_FILE_STATUS");
                        // The flags are checked in a fixed order (deleted, archived, approved,
                        // drafted), and only the first true one is applied. For example, deleted
                        // and approved both true runs only deleteFile; with no flag true, nothing
                        // runs.
                        if (isDeleted) {
                            deleteFile(position, fileId);
                        } else if(isCompleted) {
                            completeFile(position, fileId, fileType);
                        } else if(isActiveLive){
                            approveFile(position, fileId, fileType);
                        } else if(isDraft) {
                            draftFile(position, fileId, fileType);
                        }
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // refresh view
                    refreshView();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Asks the panel to refresh itself after the editor screen is cancelled.
     */
    private void refreshView() {
        try {
            if (fileView != null) {
                fileView.onRefreshRequested();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    //endregion

    public void setCurrentPosition(int filePosition) {
        // Does nothing until initView has created the panel; the same holds for the setters below.
        if (fileView != null) {
            fileView.setSourceType(filePosition);
        }
    }

    public void setFilter(String filter) {
        if (fileView != null) {
            fileView.setCoreId(filter);
        }
    }

    /**
     * Unlike the neighbouring setters, this one also catches and prints anything the panel throws.
     */
    public void updateFileStatus(String fileType) {
        try {
            if (fileView != null) {
                fileView.setFileStatus(fileType);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setTabIndex(int group) {
        if (fileView != null) {
            fileView.updateMaxId(group);
        }
    }

    /**
     * Callbacks with empty bodies are accepted and ignored. Only reset, dismiss, list-loaded,
     * image-loaded and launch events have any effect.
     */
    @Override
    public void onItemSelected(int i, DocumentItem documentItem) {

    }

    @Override
    public void onItemUpdated(boolean b, DocumentItem documentItem) {

    }

    @Override
    public void onAddItem(int position, DocumentItem item, boolean isSelected, boolean isLocked, boolean isAttachmentView) {

    }

    @Override
    public void onEditItem(int position, DocumentItem item, boolean isSelected, boolean isLocked, boolean isAttachmentView) {

    }

    @Override
    public void onItemRemovedAt(int i) {

    }

    /**
     * onReset tells the listener the queue is empty (true), and onDismiss reports false.
     */
    @Override
    public void onReset() {
        try {
            if (listener != null) {
                listener.onQueueChanged(true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDismiss() {
        try {
            if (listener != null) {
                listener.onQueueChanged(false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBusyChanged(boolean isLoading) {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onDataReady() {

    }

    @Override
    public void onTitleChanged(String s) {

    }

    /**
     * The match on the type string is exact and case-sensitive. Video, Image and Animage open the
     * media viewer; Audio opens the audio player; HTML, Documents and Text open in an external
     * app. Any other string does nothing, and a null type throws an exception that the catch
     * prints.
     */
    @Override
    public void onListLoaded(String fileType, FileItem fileItem) {
        if (fileItem != null) {
            try {
                if (fileType.contentEquals("Video") || fileType.contentEquals("Image") || fileType.contentEquals("Animage")) {
                    openMediaViewer(activity, fileType, fileItem);
                } else if (fileType.contentEquals("Audio")) {
                    openAudioPlayer(activity, fileType, fileItem);
                } else if (fileType.contentEquals("HTML") || fileType.contentEquals("Documents") || fileType.contentEquals("Text")) {
                    viewFileExternally(fileItem);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onClose() {

    }

    @Override
    public void onMessage(String s, String s1) {

    }

    /**
     * Image loading is left to the host; with no listener, the ImageView is left untouched.
     */
    @Override
    public void onImageLoaded(String imageUrl, ImageView imageView) {
        if (listener != null) {
            listener.loadImage(imageUrl, imageView);
        }
    }

    @Override
    public void onLaunch(String itemId, String fileType, String name, String uri, String path, String fileCategory, String extra) {
        if (listener != null) {
            listener.onFileChanged(itemId, fileType, name, uri, path, fileCategory, extra);
        }
    }

    /**
     * The listener is stored first, so any callback fired while the panel is built or started
     * already finds it. The actions are built before createFileView because start receives that
     * list.
     */
    public void initView(FrameLayout fileLayout, String filepath, String apiUrl, FileListener listener, int coreId, String containerId, String containerType, String group, String sourceType, UploadQueue queue, boolean isWebView) {
        this.listener = listener;
        initActions();
        createFileView(activity, context, this, apiUrl, filepath, fileLayout, coreId, containerId, containerType, group, sourceType, queue, isWebView);
    }

    /**
     * Works directly on the panel's public fields. It empties the document list and then notifies
     * the adapter so the list redraws empty, and skips either step when a field along the chain is
     * null.
     */
    public void clearFiles() {
        try {
            if (fileView != null) {
                if (fileView.controller != null && fileView.controller.documents != null) {
                    fileView.controller.documents.clear();
                }
                if (fileView.browser != null && fileView.browser.listAdapter != null) {
                    fileView.browser.listAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Has the panel load its defaults again; this does nothing before initView.
     */
    public void reload() {
        try {
            if (fileView != null) {
                fileView.loadDefaults();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}//end main class
