/*
 * Lets the user pick a new profile picture, either one of the avatars listed by the server or an
 * image supplied by the host, and reports the choice back through ProfileListener. When the view
 * is created it binds the views, loads the current image from the fragment arguments, wires the
 * buttons and calls fetchAvatars. The server response is parsed on a second AsyncTask into the
 * avatars list, and each avatar gets a folder on disk whose stale files are deleted and whose
 * missing image is queued on DownloadQueue. Choosing an avatar in the bottom-sheet gallery, or
 * calling showImage, fills one of avatarUrl and imageUrl, which uploadProfile then reads. Listener
 * calls are skipped while setListener has not been called.
 */
package app.about;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.Drawables;
import app.Images;
import app.Layouts;
import app.ViewIds;
import api.request.Endpoint;
import app.api.HttpRequestTask;
import app.api.QueryBuilder;
import app.api.UrlBuilder;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.quaravel.roseslibrary.library.AppUtils;
import com.quaravel.roseslibrary.library.ItemData;
import com.quaravel.roseslibrary.library.gallery.DownloadQueue;
import com.quaravel.roseslibrary.library.gallery.GalleryView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the download listener for the avatar queue and as the selection listener for the
 * gallery shown in the bottom sheet.
 */
public class AvatarFragment extends Fragment implements DownloadQueue.DownloadListener, GalleryView.ItemSelectListener{

    private ImageView profileImageView;
    private ImageView cameraButton;
    private ImageView avatarsButton;
    private ImageView galleryButton;
    /**
     * Stays null until a response with a "list" array arrives; AvatarsFetchTask fills it and the
     * gallery reads it. Each item keeps the avatar id as title, the "updated" value as date and,
     * once known, its local file path as author.
     */
    private ArrayList<ItemData> avatars;
    private int index;

    /**
     * imageUrl and avatarUrl form the pending selection: showImage clears avatarUrl and
     * displayAvatar clears imageUrl, so at most one of them is set by those calls; clearSelection
     * empties both.
     */
    private String imageUrl = "";
    private String avatarUrl = "";
    /**
     * Sent as the size argument of updateProfile in both the avatar and the image branch.
     */
    private final String imageSize = "300";

    /**
     * Kept so a second showBottomSheet call while the sheet is open swaps its content instead of
     * opening another dialog.
     */
    private BottomSheetDialog bottomSheetDialog;
    private ProfileListener listener;

    /**
     * Created lazily by cacheAvatar, so displayAvatar's remote fallback does nothing until at
     * least one avatar has been queued.
     */
    private DownloadQueue adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(Layouts.fragmentAvatar, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A failure in any step is only logged, so the screen can stay up with buttons or image
        // left unset.
        try{

            // Has to run first: requestImage and setClickListeners use the view fields it assigns.
            bindViews(view);

            if(listener != null){
                // Asks the host to show the back button and hide the close button.
                listener.updateTitle("Edit Profile", true, false);
            }

            // Only when getArguments() returns a value is the current profile image requested, using the
            // account image url, thumbnail url and timestamp.
            if(getArguments() != null){
                String imageUrl = getArguments().getString("com.quaravel.roseslibrary.account.EXTRA_IMAGE_URL");
                String thumbnailUrl = getArguments().getString("com.quaravel.roseslibrary.account.EXTRA_THUMBNAIL_URL");
                String imageDateTime = getArguments().getString("com.quaravel.roseslibrary.account.EXTRA_IMAGE_DATE_TIME");
                requestImage(profileImageView, imageUrl, thumbnailUrl, imageDateTime);
            }

            setClickListeners();
            // Runs on every view creation, so returning to this fragment fetches and rebuilds the
            // avatar list again.
            fetchAvatars();

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDownloaded(ItemData itemData) {
        int size = avatars.size();

    }

    @Override
    public void onDownloadFailed(ItemData itemData) {
        int size = avatars.size();
    }

    /**
     * Takes the raw response string as its single argument, parses it off the main thread and
     * rebuilds the avatars list, then ends the loading state that fetchAvatars started.
     */
    private class AvatarsFetchTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... arguments) {
            try{
                // Any other argument count leaves the list untouched; onPostExecute still clears
                // loading.
                if(arguments != null &&
                        arguments.length == 1){
                    String resultString = arguments[0];
                    JSONArray jsonArray;
                   if(resultString != null){
                       JSONObject resultJson = new JSONObject(resultString);
                       // A missing or non-numeric "status" makes getInt throw, which is caught
                       // below and leaves the list as it was. Example: {"status":1,"list":[...]}
                       // goes on to parse, {"status":0} clears the list.
                       String status = Integer.toString(resultJson.getInt("status"));
                       if(status.equals("1")){
                           // optJSONArray gives null when "list" is absent or not an array, so a
                           // status of 1 without a list leaves the old items in place.
                           jsonArray = resultJson.optJSONArray("list");
                       } else {
                           if(getAvatars() != null){
                               getAvatars().clear();
                           }
                           jsonArray = null;
                       }
                   } else {
                       if(getAvatars() != null){
                           getAvatars().clear();
                       }
                       jsonArray = null;
                   }
                   // A valid array replaces the whole list: the existing one is cleared, or a new
                   // one is made on the first fetch.
                   if(jsonArray != null){
                       if(getAvatars() != null){
                           getAvatars().clear();
                       } else {
                           avatars = new ArrayList<>();
                       }
                       for(int i=0; i < jsonArray.length(); i++){
                           JSONObject jsonObject = jsonArray.optJSONObject(i);
                           // Entries that are not JSON objects are skipped without stopping the
                           // loop.
                           if(jsonObject != null){
                               ItemData itemData = new ItemData();
                               itemData.setTitle(jsonObject.optString("id"));
                               itemData.setSubtitle(jsonObject.optString("filename"));
                               itemData.setCategory(jsonObject.optString("image"));
                               itemData.setImageUrl(jsonObject.optString("category"));
                               itemData.setDate(jsonObject.optString("updated"));
                               getAvatars().add(itemData);
                               // Disk checks and queueing for each avatar run here on the
                               // background thread, one item at a time as it is added.
                               prepareAvatarFile(itemData);
                           }
                       }
                   }
                }
            } catch (Exception e){
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Loading ends once parsing finishes, even though avatar downloads queued above may
            // still be running.
            if(listener != null){
                listener.setLoading(false);
            }
        }
    }

    private void fetchAvatars(){
        try{
            Endpoint endpoint = Endpoint.accountavatars;

            UrlBuilder urlBuilder =
                    new UrlBuilder(AppUtils.baseUrl,
                            AppUtils.deviceToken,
                            endpoint);
            String finalUrl = urlBuilder.build();

            QueryBuilder urlQueryBuilder =
                    new QueryBuilder(
                            endpoint);
            String urlQuery =
                    urlQueryBuilder.buildQuery("1");
            HttpRequestTask httpRequestTask;

            httpRequestTask = new HttpRequestTask(){
                @Override
                protected void onPostExecute(String resultString) {
                    // Runs on the main thread; it hands the response to AvatarsFetchTask so JSON
                    // parsing and file work happen in the background.
                    new AvatarsFetchTask().execute(resultString);
                }
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    if(listener != null){
                        // Turned off again in AvatarsFetchTask.onPostExecute.
                        listener.setLoading(true);
                    }
                }
            };

            // The URL and the encoded query go to the request task as two separate arguments.
            httpRequestTask.execute(finalUrl, urlQuery);

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Makes sure the avatar's image sits at userDirPath/Avatars/<id>/<updated>.png. Example: id
     * "7" and date "u1" keep Avatars/7/u1.png, delete every other file in Avatars/7, and queue a
     * download only when u1.png is absent. It is synchronized on the fragment, so two calls cannot
     * work on the folders at the same time.
     */
    private synchronized void prepareAvatarFile(ItemData avatar){
        try{
            String avatarName = avatar.getTitle();
            String dirName = "Avatars";
            String parentDir = AppUtils.userDirPath;
            String finalDir = getOrCreateDirectory(parentDir, dirName);

            // Without a usable Avatars folder or an id nothing is created or queued.
            if(finalDir != null && finalDir.length() > 0 &&
                    avatarName != null && avatarName.length() > 0){
                File avatarDirectory = new File(finalDir, avatarName);
                // An id that resolves outside the Avatars folder, such as one containing "..",
                // makes the method return before any file is touched.
                if(!isWithin(new File(finalDir), avatarDirectory)){
                    return;
                }
                if(avatarDirectory.exists()){
                    // A plain file already using the id's name is left alone and the avatar is not
                    // downloaded.
                    if(!avatarDirectory.isDirectory()){
                        return;
                    } else {
                        // Keep only the image matching the current date, delete stale ones
                        boolean imageFound = false;
                        String avatarDate = avatar.getDate();
                        // With no date the existing folder is left as it is and nothing is queued.
                        if(avatarDate != null && avatarDate.length() > 0){
                            avatarDate += ".png";

                            File[] files = avatarDirectory.listFiles();
                            if(files != null){
                                File avatarImage;
                                String fileName;
                                // Deletes each file whose name differs from "<date>.png"; a match
                                // stores its path in author so the gallery can load it locally,
                                // and the download is then skipped.
                                for(int i = files.length - 1; i >= 0; i--){
                                    avatarImage = files[i];
                                    fileName = avatarImage.getName();
                                    if(fileName != null){
                                        if(!fileName.contentEquals(avatarDate)){
                                            avatarImage.delete();
                                        } else {
                                            imageFound = true;
                                            avatar.setAuthor(avatarImage.getAbsolutePath());
                                        }
                                    }
                                }
                            }

                            if(imageFound){
                                return;
                            }

                        } else {
                            return;
                        }
                    }
                } else if(!avatarDirectory.mkdirs()){
                    return;
                }

                // Reached for a newly made folder or one that lacked the current image.
                cacheAvatar(avatarDirectory, avatar);

            }

        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Compares canonical paths, so "..", "." and links are resolved before the prefix test. The
     * trailing separator stops "/x/Avatars2" from counting as inside "/x/Avatars", and the base
     * folder itself is not counted as inside.
     */
    private static boolean isWithin(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
    }

    /**
     * Returns the absolute path of whatever already exists at parent/sub, or of the folder it
     * creates; returns null for an empty parent, a failed mkdirs or an exception.
     */
    private String getOrCreateDirectory(String parent, String sub){
        try{
            if(parent != null && parent.length() > 0){
                File loc = new File(parent, sub);
                if(loc.exists()){
                    return loc.getAbsolutePath();
                } else if(loc.mkdirs()){
                    return loc.getAbsolutePath();
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Records the target path <folder>/<date>.png in the item's author field before the download
     * runs, then adds the item to the shared queue; an item without a date is neither given a path
     * nor queued.
     */
    private void cacheAvatar(File localDirectory, ItemData avatar){
        try{

            String uploadDate = avatar.getDate();
            if(uploadDate != null && uploadDate.length() > 0){

                uploadDate += ".png";
                File avatarFile = new File(localDirectory.getAbsolutePath(), uploadDate);
                if(!isWithin(localDirectory, avatarFile)){
                    return;
                }
                String filePath = avatarFile.getAbsolutePath();

                avatar.setAuthor(filePath);

                // One queue serves every avatar, and it reports back to this fragment.
                if(adapter == null){
                    adapter = new DownloadQueue(this);
                }

                adapter.enqueue(avatar);
            }

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the live list, not a copy, and null before the first list is received.
     */
    public ArrayList<ItemData> getAvatars() {
        return avatars;
    }

    private void dismissDialog(){
        try{
            if(bottomSheetDialog != null &&
                    bottomSheetDialog.isShowing()){
                bottomSheetDialog.dismiss();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Tells the host the screen is done; the host decides what closing means.
     */
    public void close(){
        try{
            if(listener != null){
                listener.onComplete();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setIndex(int index) {
        this.index = index;
    }

    private void bindViews(View view){
        try{
            profileImageView = view.findViewById(ViewIds.profileImage);
            cameraButton = view.findViewById(ViewIds.cameraButton);
            avatarsButton = view.findViewById(ViewIds.avatarsButton);
            galleryButton = view.findViewById(ViewIds.galleryButton);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Callbacks the host implements; this fragment delegates all image loading, pickers, uploads
     * and the loading indicator to it.
     */
    public interface ProfileListener{
        void updateTitle(String title, boolean backButton, boolean closeButton);
        void onComplete();
        void openImagePicker(int code);
        void openCameraOrGallery(int code, int galleryCode);
        void updateProfile(String type, String avatarId, String imagePath, String size);
        void setLoading(boolean loading);
        void loadAvatarImage(ImageView imageView, String imageUrl, String thumbnailUrl, String imageDate);
        void loadImage(Context context, String imageUrl, ImageView imageView, int loader);
    }

    public void setListener(ProfileListener listener) {
        this.listener = listener;
    }

    /**
     * The camera button opens the avatar gallery, while the other two buttons pass their request
     * codes to the host unchanged.
     */
    private void setClickListeners(){
        try{
            cameraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        showAvatarPicker();
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

            avatarsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        if(listener != null){
                            listener.openImagePicker(311);
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

            galleryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        if(listener != null){
                            listener.openCameraOrGallery(312, 313);
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void requestImage(ImageView imageView, String imageUrl, String thumbnailUrl, String imageDate){
        try{
            if(listener != null && imageView != null){
                listener.loadAvatarImage(imageView, imageUrl, thumbnailUrl, imageDate);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Before the fetch completes, or after a failed one, the list is null or empty and only a
     * toast is shown. Only IndexOutOfBoundsException is caught here; other exceptions reach the
     * click handler's catch.
     */
    private void showAvatarPicker(){
        try{
            if(getAvatars() != null && getAvatars().size() > 0) {
                GalleryView galleryView =
                        new GalleryView(getContext(), getAvatars(), this);
                View view = galleryView.createView();
                showBottomSheet(getContext(), view);
            } else {
                Toast.makeText(getContext(), "Avatars not available", Toast.LENGTH_SHORT).show();
            }
        } catch (IndexOutOfBoundsException e){
            e.printStackTrace();
        }
    }

    /**
     * An avatar selection wins over an image. Example: avatarUrl "7" sends updateProfile("avatar",
     * "7", "", "300"); with both empty the screen just closes.
     */
    public void uploadProfile(){
        try{
            if(avatarUrl != null && avatarUrl.length() > 0){
                if(listener != null){
                    listener.updateProfile("avatar", avatarUrl, "", imageSize);
                }
            } else if(imageUrl != null && imageUrl.length() > 0){
                if(listener != null){
                    listener.updateProfile("image", "", imageUrl, imageSize);
                }
            } else {
                close();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void showChangeError(){
        // Posts to the UI thread so the toast and loading change work when called from a
        // background callback.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), "Unable to Change Profile, try again!", Toast.LENGTH_SHORT).show();
                if(listener != null){
                    listener.setLoading(false);
                }
            }
        });
    }

    /**
     * Drops any pending choice and closes the screen without uploading.
     */
    public void clearSelection(){
        avatarUrl = "";
        imageUrl = "";
        close();
    }

    /**
     * Records title as the chosen avatar id and previews it, preferring the local file at
     * imageFile when it exists as a regular file and otherwise asking the download queue to show
     * the remote imageUrl.
     */
    public void displayAvatar(String title, String imageUrl, String imageFile){
        try{
            avatarUrl = title;
            // The imageUrl parameter shadows the field, so the field is named through this.
            this.imageUrl = "";

            Context context = getContext();
            int loader = Drawables.avatarPlaceholder;
            if(imageFile != null && imageFile.length() > 0){
                File avatarFile = new File(imageFile);
                if(!avatarFile.exists() || !avatarFile.isFile()){
                    if(profileImageView != null && adapter != null){
                        adapter.showImage(context, imageUrl, profileImageView, loader);
                    }
                } else {
                    if(profileImageView != null && listener != null){
                        listener.loadImage(context, imageFile, profileImageView, loader);
                    }
                }
            } else {
                if(profileImageView != null && adapter != null){
                    adapter.showImage(context, imageUrl, profileImageView, loader);
                }
            }

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Stores the value even when it is null, which also clears any avatar choice; the preview
     * loads only when both the URL and the image view are present.
     */
    public void showImage(String imageUrl){
        try{
            this.imageUrl = imageUrl;
            avatarUrl = "";
            if (imageUrl != null && profileImageView != null) {
                if(listener != null){
                    listener.loadImage(getContext(), imageUrl, profileImageView, Images.imagePlaceholder);
                }
            }

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reuses the open dialog by replacing its content; otherwise builds one that ignores taps
     * outside, shows it and expands the sheet.
     */
    public void showBottomSheet(Context mContext, View contentView){
        try{
            if(bottomSheetDialog != null && bottomSheetDialog.isShowing()){
                bottomSheetDialog.setContentView(contentView);
            } else {
                bottomSheetDialog = new BottomSheetDialog(mContext);
                bottomSheetDialog.setContentView(contentView);
                bottomSheetDialog.setCanceledOnTouchOutside(false);
                bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                });
                bottomSheetDialog.show();
                // Looked up after show() so the sheet container from the dialog's layout is
                // available.
                FrameLayout bottomSheet = (FrameLayout) bottomSheetDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);


                BottomSheetBehavior.from(bottomSheet).setState(3);

                final BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback()
                {
                    @Override
                    public void onSlide(View bottomSheet, float slideOffset)
                    {}

                    @Override
                    public void onStateChanged(View bottomSheet, int newState)
                    {
                        try
                        {
                            // Keep the sheet expanded while dragging, close it when collapsed or hidden
                            if(newState == BottomSheetBehavior.STATE_DRAGGING)
                            {
                                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                            }
                            else if(newState == BottomSheetBehavior.STATE_HIDDEN ||
                                    newState == BottomSheetBehavior.STATE_COLLAPSED)
                            {
                                // Because of this, swiping the sheet down closes the dialog
                                // instead of leaving it partly open.
                                bottomSheetDialog.dismiss();
                            }
                        }
                        catch(Exception e){ e.printStackTrace();}
                    }
                });

            }
        }

        catch(Exception e){ e.printStackTrace();}
    }

    @Override
    public void onItemSelected(ItemData avatar) {
        // Passes the avatar id, the item's category value and the local path stored in author by
        // prepareAvatarFile or cacheAvatar.
        displayAvatar(avatar.getTitle(), avatar.getCategory(), avatar.getAuthor());
        dismissDialog();
    }
}
