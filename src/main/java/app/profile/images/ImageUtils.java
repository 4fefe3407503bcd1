/*
 * Shows profile images and thumbnails from a local file cache and downloads them when they are
 * missing. It also turns photos upright by their EXIF tag, themes views, sends start and stop
 * intents to two services and works out screen-size-dependent sizes, timestamps and file paths. A
 * profile load runs loadProfileImage or loadProfileThumbnail, then ensureDirectory, then
 * loadCachedImage. That either shows the cached file through loadImage or calls fetchImageToFile.
 * fetchImageToFile enqueues a Retrofit request whose callback copies the body with downloadToFile
 * and then calls loadImage. The three download-related methods are synchronized on the class, so
 * cache scans and request setup run one at a time, while the download itself finishes later in the
 * callback. State lives in public static fields, in one shared-preferences entry and in folders
 * under a caller-supplied root.
 */
package app.profile.images;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.download.ApiService;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.synetra.R;
import com.synetra.meetings.service.ClsSupportChatService;
import com.synetra.startup.MyService;
import com.quaravel.dialoguelogiclib.lib.FileEntry;
import com.quaravel.roseslibrary.ImageEdit.ScreenSizeHelper;
import com.quaravel.roseslibrary.library.AppUtils;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * Static-only helper class; most methods catch their own exceptions, print the stack trace and
 * return a fallback, so callers rarely see a failure other than a null or unchanged result.
 */
public class ImageUtils
{
    public static String[] serverUrls =
            new String[]{"https://media.service.example",
                    "https://media.service.example",
                    "https://media.service.example"
            };

    public static int connectTimeout = 30000;

    /**
     * saveMimeText and getSavedMimeText work with shared preferences only and never read or write
     * this field, so it can differ from the stored value.
     */
    public static String savedMimeText = "";

    public static ArrayList<FileEntry> inputSelectedPaths;

    public static String chatFragmentTag = "ChatFragment";

    public static String onlineArchiveFragmentTag = "OnlineArchiveFragment";

    public static String savedDataFragmentTag = "SavedDataFragment";

    private static Pattern urlPattern = Pattern.compile(
            "(?:^|[\\W])((ht|f)tp(s?):\\/\\/|www\\.)"
                    + "(([\\w\\-]+\\.){1,}?([\\w\\-.~]+\\/?)*"
                    + "[\\p{Alnum}.,%_=?&#\\-+()\\[\\]\\*$~@!:/{};']*)",
            Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);

    /**
     * Shows the image file at a local path; a non-empty path whose file does not exist leaves the
     * view untouched, while a null or empty path puts the default resource in at once.
     */
    public static void loadImage(Context ctx, String imageFilename, ImageView imageView, int image_DefaultResloved_Id)
    {
        try
        {
            if (imageFilename != null && imageFilename.length() > 0)
            {
                File imgFile = new  File(imageFilename);

                if(imgFile.exists())
                {
                    // Skipping both the memory and the disk cache makes Glide decode the current
                    // file each time, so a cache file rewritten under the same path is not shown
                    // stale.
                    Glide.with(ctx).load(imgFile).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).listener(new RequestListener<Drawable>()
                    {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource)
                        {
                            try
                            {
                                if (imageView != null)
                                {
                                    // An id of 0 or -1 means "no fallback", so a failed decode
                                    // hides the view instead of showing a placeholder.
                                    if (image_DefaultResloved_Id != 0 && image_DefaultResloved_Id != -1)
                                    {
                                        imageView.setVisibility(View.VISIBLE);
                                        imageView.setImageResource(image_DefaultResloved_Id);
                                    }
                                    else
                                    {
                                        imageView.setVisibility(View.GONE);
                                    }
                                }
                            }
                            catch (Exception e_ex)
                            {
                                e_ex.printStackTrace();
                            }

                            // Returning false leaves Glide's own failure handling for the target
                            // in place after the view has been adjusted.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource)
                        {
                            // Returning false lets Glide put the decoded drawable into the view as
                            // usual.
                            return false;
                        }
                    }).into(imageView);
                }
            }
            else
            {
                if (imageView != null)
                {
                    // The id is passed as given here, without the 0 or -1 check used in the
                    // failure listener above.
                    imageView.setImageResource(image_DefaultResloved_Id);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns the same bitmap instance when no change is needed: for normal, undefined or other
     * tag values such as transpose, and when the file cannot be read. Otherwise it returns a new
     * flipped or rotated bitmap; for example, ORIENTATION_ROTATE_90 on a 4000x3000 bitmap yields
     * 3000x4000.
     */
    public static Bitmap rotateByExif(Bitmap bitmap, String filePath)
    {
        android.media.ExifInterface exif;

        Bitmap resultBitmap = null;

        try
        {
            exif = new android.media.ExifInterface(filePath);

            int orientation =
                    exif.getAttributeInt(
                            android.media.ExifInterface.TAG_ORIENTATION,
                            android.media.ExifInterface.ORIENTATION_NORMAL);

            switch (orientation)
            {
                case android.media.ExifInterface.ORIENTATION_NORMAL:
                    resultBitmap = bitmap;
                    break;
                case android.media.ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    resultBitmap = flipBitmap(bitmap, true, false);
                    break;
                case android.media.ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    resultBitmap = flipBitmap(bitmap, false, true);
                    break;
                case android.media.ExifInterface.ORIENTATION_ROTATE_90:
                    resultBitmap = rotateBitmap(bitmap, 90);
                    break;
                case android.media.ExifInterface.ORIENTATION_ROTATE_180:
                    resultBitmap = rotateBitmap(bitmap, 180);
                    break;
                case android.media.ExifInterface.ORIENTATION_ROTATE_270:
                    resultBitmap = rotateBitmap(bitmap, 270);
                    break;
                case android.media.ExifInterface.ORIENTATION_UNDEFINED:
                    resultBitmap = bitmap;
                    break;
                default:
                    resultBitmap = bitmap;
                    break;
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();

            resultBitmap = bitmap;
        }

        return resultBitmap;
    }

    /**
     * A scale of -1 mirrors across that axis, and createBitmap moves the mirrored result back to
     * the origin; passing true for both flags gives the same picture as a 180-degree turn.
     */
    public static Bitmap flipBitmap(Bitmap bitmap, boolean horizontal, boolean vertical)
    {
        Matrix matrix = new Matrix();

        matrix.preScale(horizontal ? -1 : 1, vertical ? -1 : 1);

        Bitmap flippedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);

        return flippedBitmap;
    }

    /**
     * createBitmap sizes the output to the bounds of the rotated rectangle, so 90 or 270 degrees
     * swaps width and height (400x300 becomes 300x400), and other angles give a larger bounding
     * box.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float degree)
    {
        Matrix matrix = new Matrix();

        matrix.postRotate(degree);

        Bitmap bmScaled  = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);

        return bmScaled;
    }

    /**
     * Despite its name, maxHeight caps the longer side and the other side keeps the aspect ratio;
     * bitmaps already within the cap come back unchanged.
     */
    public static Bitmap scaleBitmap(Bitmap bm, int maxHeight)
    {
        try
        {
            if (bm.getHeight() >= bm.getWidth())
            {
                if (bm.getHeight() > maxHeight)
                {
                    // Portrait or square case: 3000x4000 with maxHeight 1000 gives width
                    // 1000*(3000/4000.0)=750, so 750x1000; the double division avoids an integer
                    // ratio of 0, and the cast truncates, so 1000/3 becomes 333.
                    int nh = (int) ( maxHeight * (bm.getWidth() / (double) bm.getHeight()));

                    bm = Bitmap.createScaledBitmap(bm, nh,  maxHeight, false);
                }
            }
            else
            {
                if (bm.getWidth() > maxHeight)
                {
                    // Landscape case: 4000x3000 with a cap of 1000 gives height 750, so 1000x750;
                    // scaling uses no filtering because the last argument is false.
                    int nh = (int) (maxHeight * (bm.getHeight() / (double) bm.getWidth()));

                    bm = Bitmap.createScaledBitmap(bm, maxHeight, nh, false);
                }
            }
        }
        catch (Exception ex)
        {

        }

        return bm;
    }

    public static void saveMimeText(Context context, String mimeText)
    {
        try
        {
            // apply() writes in the background; getSavedMimeText reads the same file name and key,
            // so both string pairs must stay identical.
            context.getSharedPreferences(
                    "com.synetra.utility.ClsMainUtils.SHP_FILENAME_MIME_TEXT",
                    Context.MODE_PRIVATE)
                    .edit()
                    .putString("com.synetra.utility.ClsMainUtils.MIME_TEXT_VALUE", mimeText).apply();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Only acts when AppUtils.settings exists; as a side effect it creates and stores theme colors
     * when no profile is set, and the tint itself always comes from R.color.app_color whatever the
     * profile holds.
     */
    public static void tintImageView(Context ctx, ImageView view)
    {
        try
        {
            if (AppUtils.settings != null)
            {
                if (AppUtils.settings.getProfile() == null)
                {
                    app.login.Dimensions myProfilePers = AppUtils.createThemeColors(
                            ctx,
                            -1,
                            R.color.app_color
                            );

                    AppUtils.settings.setProfile(myProfilePers);
                }

                int selectedColorId = R.color.app_color;

                if (view != null) view.setImageTintList(
                        ColorStateList.valueOf(
                                androidx.core.content.ContextCompat.getColor(ctx, selectedColorId)
                        )
                );
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * The profile's getLeft() value is passed to ContextCompat.getColor as a color resource id; an
     * id that does not resolve throws, the exception is caught and the text color stays as it was.
     */
    public static void setTextViewTheme(Context ctx, TextView textView)
    {
        try
        {
            if (AppUtils.settings != null)
            {
                app.login.Dimensions profile = AppUtils.settings.getProfile();

                int defaultColor = R.color.app_color;

                if (profile != null)
                {
                    int originalColor = profile.getLeft();

                    defaultColor = originalColor;
                }

                if (textView != null) textView.setTextColor(
                        ColorStateList.valueOf(
                                androidx.core.content.ContextCompat.getColor(ctx, defaultColor)
                        )
                );
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Same color rule as setTextViewTheme, applied to a toggle button's text: app_color by
     * default, or the profile's getLeft() resource id when a profile exists.
     */
    public static void setToggleButtonTheme(Context ctx, ToggleButton toggleButton)
    {
        try
        {
            if (AppUtils.settings != null)
            {
                app.login.Dimensions profile = AppUtils.settings.getProfile();

                int defaultColor = R.color.app_color;

                if (profile != null)
                {
                    int originalColor = profile.getLeft();

                    defaultColor = originalColor;
                }

                if (toggleButton != null) toggleButton.setTextColor(
                        ColorStateList.valueOf(
                                androidx.core.content.ContextCompat.getColor(ctx, defaultColor)
                        )
                );
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * colorId must be a color resource id, not a packed ARGB value, because it is resolved through
     * ContextCompat.getColor.
     */
    public static void setViewBackground(Context ctx, View view, int colorId)
    {
        try
        {
            if (view != null) view.setBackgroundColor(androidx.core.content.ContextCompat.getColor(ctx, colorId));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * The action string is the only thing that tells the service to start rather than stop. If the
     * platform refuses a background start with an exception, the exception is printed and the call
     * simply returns.
     */
    public static void startMyService(Context context)
    {
        try
        {
            Intent intentStartService = new Intent(context, MyService.class);

            intentStartService.setAction("ACTION_START_FOREGROUND_SERVICE");

            context.startService(intentStartService);
        }
        catch (Exception exc)
        {
            exc.printStackTrace();
        }
    }

    /**
     * Same start intent as startMyService, aimed at the support chat service.
     */
    public static void startChatService(Context context)
    {
        try
        {
            Intent intentStartService = new Intent(context, ClsSupportChatService.class);

            intentStartService.setAction("ACTION_START_FOREGROUND_SERVICE");

            context.startService(intentStartService);
        }
        catch (Exception exc)
        {
            exc.printStackTrace();
        }
    }

    /**
     * The stop request is delivered through startService with the stop action, not stopService, so
     * the running service receives it as an ordinary start command.
     */
    public static void stopMyService(Context context)
    {
        try
        {
            Intent stopIntent = new Intent(context, MyService.class);

            stopIntent.setAction("ACTION_STOP_FOREGROUND_SERVICE");

            context.startService(stopIntent);
        }
        catch (Exception exc)
        {
            exc.printStackTrace();
        }
    }

    /**
     * Mirrors stopMyService for the support chat service, using the same stop action string.
     */
    public static void stopChatService(Context context)
    {
        try
        {
            Intent intent = new Intent(context, ClsSupportChatService.class);

            intent.setAction("ACTION_STOP_FOREGROUND_SERVICE");

            context.startService(intent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    //#region Private Methods

    private synchronized static boolean downloadToFile(ResponseBody body, File dstFileToSave)
    {
        // Copies the response stream to the file in 4 KB chunks and returns true only when the
        // copy and both closes succeeded; on false the partly written file is left for the caller
        // to delete.
        boolean isAnyError = false;

        InputStream inputStream = null;

        OutputStream outputStream = null;

        try
        {
            byte[] fileReader = new byte[4096];

            body.contentLength();

            inputStream = body.byteStream();

            outputStream = new FileOutputStream(dstFileToSave);

            while (true)
            {
                int read = inputStream.read(fileReader);

                // read returns -1 only at end of stream; a return of 0 simply writes nothing and
                // loops again.
                if (read == -1)
                {
                    break;
                }

                outputStream.write(fileReader, 0, read);
            }

            outputStream.flush();
        }
        catch (IOException ex)
        {
            ex.printStackTrace();

            isAnyError = true;
        }
        finally
        {
            // The streams are closed in finally so the file handle is released even when the copy
            // threw; a failing close also counts as an error.
            try
            {
                if (inputStream != null)
                {
                    inputStream.close();
                }

                if (outputStream != null)
                {
                    outputStream.close();
                }
            }
            catch (IOException ex)
            {
                ex.printStackTrace();

                isAnyError = true;
            }
        }

        return !isAnyError;
    }

    /**
     * Try to load cached image from MimeFilesPath,
     * otherwise downloads it and saves it
     * to the specified File and load the image to the specified ImageView
     * @param hashtag. URL the image is downloaded from when it is not cached.
     * @param cacheName. Name of the cached file, without its ".png" extension.
     */
    private synchronized static void loadCachedImage(
            Context ctx,
            String MimeFilesPath,
            String hashtag,
            String cacheName,
            ImageView imageView,
            int image_DefaultResloved_Id)
    {
        try
        {
            // All three strings must be non-empty, otherwise nothing happens and the view keeps
            // its current content; per the Javadoc, hashtag is the download URL and cacheName is
            // the file name stem.
            if (MimeFilesPath != null && MimeFilesPath.length() > 0 && hashtag != null && hashtag.length() > 0 && cacheName != null && cacheName.length() > 0)
            {
                File dstParent = new File(MimeFilesPath);

                // The cache file is always named with ".png" whatever format the server sends; for
                // example, cacheName "42" gives "42.png".
                String outputFile = cacheName + ".png";

                boolean isAlertResolved = false;

                File[] dirContent = dstParent.listFiles();

                if (dirContent != null && dirContent.length > 0)
                {
                    // Every entry whose name differs from the current cache name is deleted, so
                    // the folder holds at most one image; a new cacheName such as "43" removes
                    // "42.png" before "43.png" is fetched.
                    for (int i = dirContent.length -1; i >= 0; i--)
                    {
                        // Keep only the cached file, delete every other file in the folder
                        String dString = dirContent[i].getName();

                        if (dString != null)
                        {
                            // The match is exact and case-sensitive, so "42.PNG" would be deleted
                            // and fetched again.
                            if (dString.contentEquals(outputFile))
                            {
                                if (imageView != null)
                                {
                                    loadImage(ctx, dirContent[i].getAbsolutePath(), imageView, image_DefaultResloved_Id);
                                }

                                isAlertResolved = true;
                            }
                            else
                            {
                                dirContent[i].delete();
                            }
                        }
                    }
                }

                // Only on a cache miss is the download started; fetchImageToFile returns as soon
                // as the request is queued, so the class lock is not held while the data arrives.
                if (!isAlertResolved)
                {
                    File dstCacheFile = new File(MimeFilesPath, outputFile);

                    fetchImageToFile(ctx, dstCacheFile, hashtag, imageView, image_DefaultResloved_Id);
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the absolute path of MimeFilesPath/dirName when it already exists or mkdirs creates
     * it, and null for an empty base path, a failed mkdirs or an exception.
     */
    private static String ensureDirectory(String MimeFilesPath, String dirName)
    {
        String dstPathFile = null;

        try
        {
            if (MimeFilesPath != null && MimeFilesPath.length() > 0)
            {
                File dirFile = new File(MimeFilesPath, dirName);

                if (dirFile.exists())
                {
                    return dirFile.getAbsolutePath();
                }

                if (dirFile.mkdirs())
                {
                    return dirFile.getAbsolutePath();
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return dstPathFile;
    }

    /**
     * Creates an empty file when none exists and returns its absolute path; an existing file is
     * returned untouched, and a failed creation or an IOException yields null.
     */
    private static String ensureFile(String MimeFilesPath, String firstFileName)
    {
        String dstPathFile = null;

        try
        {
            if (MimeFilesPath != null && MimeFilesPath.length() > 0)
            {
                File dirFile = new File(MimeFilesPath, firstFileName);

                if (dirFile.exists())
                {
                    return dirFile.getAbsolutePath();
                }

                if (dirFile.createNewFile())
                {
                    return dirFile.getAbsolutePath();
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return dstPathFile;
    }

    //#endregion

    /**
     * deletes a directory recursively asynchronously
     *
     * @param dir path to directory to be deleted
     */
    public static void deleteDirectoryAsync(String dir)
    {
        try
        {
            final File directory = new File(dir);

            // Nothing is queued when the path is missing or names a plain file; AsyncTask.execute
            // runs the work on AsyncTask's shared serial executor, so it waits behind earlier
            // tasks there.
            if ((directory.exists()) && (directory.isDirectory()))
            {
                AsyncTask.execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        deleteRecursively(directory);
                    }
                });
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * recursively delete all the contents of a folder
     *
     * @param fileOrDirectory file or directory to delete
     */

    private static void deleteRecursively(File fileOrDirectory)
    {
        try
        {
            // Children go first because File.delete removes only empty directories; an exception
            // in one child's call is caught at that level, so its siblings are still tried.
            if (fileOrDirectory.isDirectory())
            {
                for (File child : fileOrDirectory.listFiles())
                {
                    deleteRecursively(child);
                }
            }

            fileOrDirectory.delete();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Try to downloads data from a rest API
     * to the specified File and load the image to the specified ImageView
     *
     * @param file           The File where you want to download the file to.
     * @param mime           URL of the image; its protocol and host form the base URL of the request
     * @param imageView      ImageView What you want to represent the downloaded file.
     */

    private synchronized static void fetchImageToFile(
            Context ctx,
            final File file,
            String mime,
            final ImageView imageView,
            int image_DefaultResloved_Id)
    {
        try
        {
            Retrofit.Builder builder = new Retrofit.Builder();

            String baseUrl = getBaseUrl(mime);

            builder.baseUrl(baseUrl.length() > 0 ? baseUrl + "/" : api.request.BackendSetting.url("https://media.service.example/"));

            Retrofit retrofit = builder.build();

            ApiService service = retrofit.create(ApiService.class);

            Call<ResponseBody> call = service.getData(mime);

            // Retrofit delivers these callbacks on Android's main thread by default, so the file
            // copy and the follow-up loadImage run there.
            call.enqueue(new Callback<ResponseBody>()
            {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
                {
                    try
                    {
                        // Retrofit gives a null body for unsuccessful HTTP responses, so this
                        // branch also covers error status codes.
                        if (response.body() != null)
                        {
                            if (downloadToFile(response.body(), file))
                            {
                                if (imageView != null)
                                {
                                    loadImage(ctx, file.getAbsolutePath(), imageView, image_DefaultResloved_Id);
                                }
                            }
                            else
                            {
                                // Removing the incomplete file keeps loadCachedImage from treating
                                // it as a valid cache hit on the next call; the view is left as it
                                // was in this case.
                                file.delete();
                            }
                        }
                        else
                        {
                            call.cancel();

                            // Error statuses show the default resource, as a network failure does
                            // below.
                            if (imageView != null) imageView.setImageResource(image_DefaultResloved_Id);
                        }
                    }
                    catch (Exception exc)
                    {
                        exc.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable throwable)
                {
                    call.cancel();

                    if (imageView != null) imageView.setImageResource(image_DefaultResloved_Id);
                }
            });
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Caches under root/Profile/Image, creating each level when missing; fileMime is the download
     * URL and fileid the cache file stem passed on to loadCachedImage.
     */
    public static void loadProfileImage(
            Context ctx,
            String fileRootPath,
            String fileMime,
            String fileid,
            ImageView imageView,
            int image_DefaultResloved_Id)
    {
        try
        {
            if (fileRootPath != null && fileRootPath.length() > 0)
            {
                File dstRoot = new File(fileRootPath);

                if (!dstRoot.exists())
                {
                    dstRoot.mkdirs(); // Create Root Directory Folder, if not Already Exists
                }

                String dstProfileImageFilesRoot = ensureDirectory(dstRoot.getAbsolutePath(), "Profile");

                if (dstProfileImageFilesRoot != null)
                {
                    String dstImageFilesRoot = ensureDirectory(dstProfileImageFilesRoot, "Image");

                    if (dstImageFilesRoot != null)
                        loadCachedImage(ctx, dstImageFilesRoot, fileMime, fileid, imageView, image_DefaultResloved_Id);
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Same flow as loadProfileImage but under root/Profile/Thumbnail; since each folder keeps one
     * file, the full image and the thumbnail are cached and replaced independently.
     */
    public static void loadProfileThumbnail(
            Context ctx,
            String fileRootPath,
            String fileMime,
            String fileid,
            ImageView imageView,
            int image_DefaultResloved_Id)
    {
        try
        {
            if (fileRootPath != null && fileRootPath.length() > 0)
            {
                File dstRoot = new File(fileRootPath);

                if (!dstRoot.exists())
                {
                    dstRoot.mkdirs(); // Create Root Directory Folder, if not Already Exists
                }

                String dstProfileImageFilesRoot = ensureDirectory(dstRoot.getAbsolutePath(), "Profile");

                if (dstProfileImageFilesRoot != null)
                {
                    String dstThumbnailFilesRoot = ensureDirectory(dstProfileImageFilesRoot, "Thumbnail");

                    if (dstThumbnailFilesRoot != null)
                        loadCachedImage(ctx, dstThumbnailFilesRoot, fileMime, fileid, imageView, image_DefaultResloved_Id);
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Returns "" for any string that java.net.URL cannot parse, such as one without a scheme,
     * which makes fetchImageToFile use its fallback base URL.
     */
    private static String getBaseUrl(String mime)
    {
        String baseUrl = "";

        try
        {
            URL url = new URL(mime);

            baseUrl = url.getProtocol() + "://" + url.getHost();
        }
        catch (MalformedURLException e)
        {
            // ignore
        }
        return baseUrl;
    }

    /**
     * Builds "day-Mon-year  hour:minute" in local time with two spaces before the hour; the minute
     * is zero-padded but day and hour are not, so day 5, month index 2, hour 9, minute 7 gives
     * "5-Mar-<year>  9:07".
     */
    public static String formatCurrentTime()
    {
        Calendar calendar = Calendar.getInstance();

        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        int minute = calendar.get(Calendar.MINUTE);

        int date = calendar.get(Calendar.DATE);

        int month = calendar.get(Calendar.MONTH);

        int year = calendar.get(Calendar.YEAR);

        String sMonth = "Jan";

        // Calendar.MONTH counts from 0, so index 0 is January and 11 is December.
        switch (month)
        {
            case 0:
                sMonth = "Jan";
                break;
            case 1:
                sMonth = "Feb";
                break;
            case 2:
                sMonth = "Mar";
                break;
            case 3:
                sMonth = "Apr";
                break;
            case 4:
                sMonth = "May";
                break;
            case 5:
                sMonth = "Jun";
                break;
            case 6:
                sMonth = "Jul";
                break;
            case 7:
                sMonth = "Aug";
                break;
            case 8:
                sMonth = "Sep";
                break;
            case 9:
                sMonth = "Oct";
                break;
            case 10:
                sMonth = "Nov";
                break;
            case 11:
                sMonth = "Dec";
                break;
        }

        String sMinute = String.valueOf(minute);

        // Only single-digit minutes are padded; two-digit values such as "45" pass through
        // unchanged.
        if (String.valueOf(minute).length() < 2)
        {
            switch (sMinute)
            {
                case "0":
                    sMinute = "00";
                    break;
                case "1":
                    sMinute = "01";
                    break;
                case "2":
                    sMinute = "02";
                    break;
                case "3":
                    sMinute = "03";
                    break;
                case "4":
                    sMinute = "04";
                    break;
                case "5":
                    sMinute = "05";
                    break;
                case "6":
                    sMinute = "06";
                    break;
                case "7":
                    sMinute = "07";
                    break;
                case "8":
                    sMinute = "08";
                    break;
                case "9":
                    sMinute = "09";
                    break;
                default:
                    break;
            }
        }

        String currentTime = date + "-" + sMonth + "-" + year + "  " + hour + ":" + sMinute;

        return currentTime;
    }

    /**
     * Screen classes are tested in a fixed order, normal first, then xlarge before large; any
     * other class, such as small, gets 28. The result is a bare number with no unit conversion.
     */
    public static int getIconSize(Context context)
    {
        int size_num = 30;

        ScreenSizeHelper screenSizeHelper = new ScreenSizeHelper();

        if (screenSizeHelper.isNormal(context))
        {
            size_num = 30;
        }
        else if (screenSizeHelper.isXLarge(context))
        {
            size_num = 34;
        }
        else if (screenSizeHelper.isLarge(context))
        {
            size_num = 38;
        }
        else
        {
            size_num = 28;
        }

        return size_num;
    }

    /**
     * Returns "" when nothing has been saved yet; the file name and key must match those in
     * saveMimeText.
     */
    public static String getSavedMimeText(Context context)
    {
        String mimeText =
                context.getSharedPreferences(
                        "com.synetra.utility.ClsMainUtils.SHP_FILENAME_MIME_TEXT",
                        Context.MODE_PRIVATE)
                        .getString("com.synetra.utility.ClsMainUtils.MIME_TEXT_VALUE", "");

        return mimeText;
    }

    /**
     * getDimension returns pixels, and dividing by scaledDensity turns them back into sp; for
     * example, a 16sp resource at scaledDensity 2.0 reads as 32 px and returns 16.
     */
    public static int getMetaTextSize(Context context)
    {
        float textFont_number = 18.0f;

        ScreenSizeHelper screenSizeHelper = new ScreenSizeHelper();

        if (screenSizeHelper.isNormal(context))
        {
            textFont_number = context.getResources().getDimension(R.dimen.meta_textsize_normal);
        }
        else if (screenSizeHelper.isXLarge(context))
        {
            textFont_number = context.getResources().getDimension(R.dimen.meta_textsize_large);
        }
        else if (screenSizeHelper.isLarge(context))
        {
            textFont_number = context.getResources().getDimension(R.dimen.meta_textsize_xlarge);
        }
        else
        {
            textFont_number = context.getResources().getDimension(R.dimen.meta_textsize_small);
        }

        return Math.round(textFont_number / context.getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * Same screen-class order and pixel-to-sp conversion as getMetaTextSize, using the menu text
     * dimensions.
     */
    public static int getMenuTextSize(Context context)
    {
        float textFont_number = 20.0f;

        ScreenSizeHelper screenSizeHelper = new ScreenSizeHelper();

        if (screenSizeHelper.isNormal(context))
        {
            textFont_number = context.getResources().getDimension(R.dimen.normal_textfont_menu);
        }
        else if (screenSizeHelper.isXLarge(context))
        {
            textFont_number = context.getResources().getDimension(R.dimen.large_textfont_menu);
        }
        else if (screenSizeHelper.isLarge(context))
        {
            textFont_number = context.getResources().getDimension(R.dimen.xlarge_textfont_menu);
        }
        else
        {
            textFont_number = context.getResources().getDimension(R.dimen.small_textfont_menu);
        }

        return Math.round(textFont_number / context.getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * Reads the DATA column of the first row and returns null when the cursor is empty; nothing is
     * caught here, so a null cursor or a missing column throws to the caller.
     */
    public static String getPathFromUri(Activity activity, Uri uri)
    {
        String path = null;

        String[] projection = { MediaStore.Images.Media.DATA };

        Cursor cursor =
                activity.getContentResolver().query(
                        uri,
                        projection,
                        null,
                        null,
                        null);

        if (cursor.moveToFirst())
        {
            int column_index =
                    cursor.getColumnIndexOrThrow(
                            MediaStore.Images.Media.DATA);

            path = cursor.getString(column_index);
        }

        cursor.close();

        return path;
    }

    /**
     * Returns null when the root is missing, without creating it, but does create
     * Profile/Thumbnail inside an existing root.
     */
    public static String getLatestThumbnailPath(String cloudMainRootPath)
    {
        try
        {
            String thumbnailImagePathStr = null;

            if (cloudMainRootPath != null && cloudMainRootPath.length() > 0)
            {
                File dstRoot = new File(cloudMainRootPath);

                if (dstRoot.exists() && dstRoot.isDirectory())
                {
                    String dstImageFilesRoot = ensureDirectory(dstRoot.getAbsolutePath(), "Profile");

                    if (dstImageFilesRoot != null)
                    {
                        String thumbnailImageMimeFilesPath = ensureDirectory(dstImageFilesRoot, "Thumbnail");

                        if (thumbnailImageMimeFilesPath != null && thumbnailImageMimeFilesPath.length() > 0)
                        {
                            File dirFile = new File(thumbnailImageMimeFilesPath);

                            if (dirFile.exists() && dirFile.isDirectory())
                            {
                                File[] dirContent = dirFile.listFiles();

                                if (dirContent != null && dirContent.length > 0)
                                {
                                    // listFiles gives no defined order, so the last entry is not
                                    // by date; because loadCachedImage keeps at most one file per
                                    // folder, it is normally the only one.
                                    thumbnailImagePathStr = dirContent[dirContent.length - 1].getAbsolutePath();
                                }
                            }
                        }
                    }
                }
            }

            return thumbnailImagePathStr;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Creates the root and root/TempProfile when missing and returns the folder's absolute path,
     * or null for an empty root or a failed mkdirs.
     */
    public static String getTempProfileDir(String cloudMainRootPath)
    {
        try
        {
            String formalTempFolder = null;

            if (cloudMainRootPath != null && cloudMainRootPath.length() > 0)
            {
                File dstRoot = new File(cloudMainRootPath);

                if (!dstRoot.exists())
                {
                    dstRoot.mkdirs(); // Create Root Directory Folder, if not Already Exists
                }

                String dstImageFilesRoot =
                        ensureDirectory(dstRoot.getAbsolutePath(), "TempProfile");

                if (dstImageFilesRoot != null && dstImageFilesRoot.length() > 0)
                {
                    formalTempFolder = dstImageFilesRoot;
                }
            }

            return formalTempFolder;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Creates an empty temp_profile.png in the TempProfile folder when absent; an existing file is
     * returned as is, so its contents persist between calls.
     */
    public static String getTempProfileFile(String cloudMainRootPath)
    {
        try
        {
            String tempProfileFilePath = null;

            String tempProfileDirPath = getTempProfileDir(cloudMainRootPath);

            if (tempProfileDirPath != null && tempProfileDirPath.length() > 0)
            {
                String formalTempProfileFile =
                        ensureFile(tempProfileDirPath, "temp_profile.png");

                if (formalTempProfileFile != null && formalTempProfileFile.length() > 0)
                {
                    tempProfileFilePath = formalTempProfileFile;
                }
            }

            return tempProfileFilePath;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return null;
    }

    public static String stripFormatting(String originalEditString)
    {
        try
        {
            // Only these exact lowercase tags are removed; "<B>" or tags with attributes stay, and
            // for example "<b>Hi</b>" becomes "Hi".
            String stripped = originalEditString.replace("<b>", "")
                    .replace("</b>", "")
                    .replace("<i>", "")
                    .replace("</i>", "");

            // Remove HTML-encoded emoji entities from &#128512; to &#128567;
            if (stripped.contains("&#"))
            {
                // Removes the 56 decimal entities from "&#128512;" through "&#128567;". Only that
                // exact form is matched, so hexadecimal entities or other code points stay in the
                // text.
                for (int codePoint = 128512; codePoint <= 128567; codePoint++)
                {
                    stripped = stripped.replace("&#" + codePoint + ";", "");
                }
            }

            // A null input throws inside the try and falls through to return that same null.
            return stripped;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return originalEditString;
    }

    /**
     * Normal screens and any unmatched class both get 24, xlarge gets 28 and large gets 32; the
     * checks run in the same order as getIconSize.
     */
    public static int getEmojiSize(Context ctx)
    {
        int size_num = 24;

        ScreenSizeHelper screenSizeHelper = new ScreenSizeHelper();

        if (screenSizeHelper.isNormal(ctx))
        {
            size_num = 24;
        }
        else if (screenSizeHelper.isXLarge(ctx))
        {
            size_num = 28;
        }
        else if (screenSizeHelper.isLarge(ctx))
        {
            size_num = 32;
        }
        else
        {
            size_num = 24;
        }

        return size_num;
    }

    /**
     * Yields a fixed-width 14-digit local-time stamp, so within one time zone string order matches
     * time order; a new formatter per call avoids sharing SimpleDateFormat across threads.
     */
    public static String getTimestampString()
    {
        try
        {
            String currentTimeString = "";

            String sdtString = "yyyyMMddHHmmss";

            SimpleDateFormat sdf = new SimpleDateFormat(sdtString);

            currentTimeString = sdf.format(new Date());

            return currentTimeString;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return "";
    }

    public static void hideKeyboard(Activity activity)
    {
        try
        {
            // Any view in the window will do, because hideSoftInputFromWindow needs only the
            // window token, which the content root always carries once attached.
            View view = activity.findViewById(android.R.id.content);

            if (view != null)
            {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Delegates to URLUtil.isValidUrl, which judges the string by its scheme prefix; null or empty
     * input returns false.
     */
    public static boolean isValidUrl(String url)
    {
        return URLUtil.isValidUrl(url);
    }
}
