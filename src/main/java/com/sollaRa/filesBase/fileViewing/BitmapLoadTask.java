/*
 * Decodes an image file into a bitmap sized for the device screen and turned upright by its EXIF
 * orientation, either as an AsyncTask or by a direct call. loadBitmap first reads only the bounds.
 * It sends images more than twice the screen width through decodeScaledBitmap, which samples with
 * calculateInSampleSize and stretches the decode onto an exact-size canvas, and it rotates the
 * result last. saveAsJpeg reuses that path and writes a JPEG.
 */
package com.sollaRa.filesBase.fileViewing;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {

    private Activity activity;
    private String path;

    public BitmapLoadTask(Activity activity) {
        this.activity = activity;
    }


    /**
     * Maps the EXIF orientation tag to clockwise degrees: 90, 180 or 270 for the three pure
     * rotations, and 0 for every other value, including mirrored orientations, a missing tag (-1)
     * or a file ExifInterface cannot open.
     */
    private int getExifRotation(String path){
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(exif!=null){
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (orientation != -1) {
                switch(orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90: return 90;
                    case ExifInterface.ORIENTATION_ROTATE_180: return 180;
                    case ExifInterface.ORIENTATION_ROTATE_270: return 270;
                    default: break;
                }
            }
        }
        return 0;
    }

    /**
     * Works from the bounds left in options by a bounds-only decode. Each side's ratio to the
     * request is rounded and the smaller is taken, then the factor is raised until the sampled
     * pixel count is at most twice the requested area. Example: 4000x3000 against 2160x1620 gives
     * round(1.85)=2 on both sides, and 12,000,000/4 = 3,000,000 is under 6,998,400, so 2 is
     * returned.
     */
    public int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            // Calculate ratios of height and width to requested height and width
            final int halfHeight = Math.round((float) height / (float) reqHeight);
            // When one side is already below its request, its ratio can round to 0 and make the
            // minimum 0; the loop below then divides by zero in float, gets Infinity and raises
            // the factor to at least 1.
            final int halfWidth = Math.round((float) width / (float) reqWidth);
            // Choose the smaller ratio as inSampleSize value
            inSampleSize = Math.min(halfHeight, halfWidth);
        }
        // This offers some additional logic in case the image has a strange
        // aspect ratio. For example, a panorama may have a much larger
        // width than height. In these cases the total pixels might still
        // end up being too large to fit into memory. So we should
        // ensure the resulting image is within maximumPixels.
        final float maximumPixels = reqWidth*reqHeight*2;

        // Increase the sample size until the decoded pixel count fits.
        final float totalPixels = width * height;
        while (totalPixels / (inSampleSize * inSampleSize) > maximumPixels) {
            inSampleSize++;
        }
        return inSampleSize;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        // params[0] is the image path; the bitmap, possibly null, becomes the task result.
        return loadBitmap(params[0],activity);
    }

    /**
     * Returns a bitmap exactly maxWidth by maxHeight: the source size if it already fits inside
     * dest, otherwise dest shrunk on one side to keep the source aspect ratio. Non-positive dest
     * sizes give null, and a file whose bounds cannot be read gives a plain white dest-sized
     * bitmap.
     */
    public Bitmap decodeScaledBitmap(
            Activity activity,
            String filePath, int destWidth, int destHeight) {

        if(destWidth<=0 || destHeight<=0){
            return null;
        }

        Bitmap bmp=null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDensity = activity.getResources().getDisplayMetrics().densityDpi;
        options.inTargetDensity = activity.getResources().getDisplayMetrics().densityDpi;
        options.inJustDecodeBounds = true;
        bmp = BitmapFactory.decodeFile(filePath, options);

        float srcWidth =options.outWidth;
        float srcHeight = options.outHeight;

        if(srcWidth <=0 || srcHeight<=0){
            Bitmap result = Bitmap.createBitmap(destWidth,destHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            canvas.drawColor(Color.WHITE);
            return result;
        }

        float srcRatio = srcWidth / srcHeight;

        float desiredRatio = destWidth / (float)destHeight;
        int maxHeight = destHeight;
        int maxWidth = destWidth;
        // Now we have the ratio, let's set
        // a maximum size to scale our bitmap
        if (srcHeight <= destHeight && srcWidth <= destWidth) {
            maxHeight = (int)srcHeight;
            maxWidth = (int)srcWidth;
        } else {
            // A source narrower than dest caps the height and lets the width follow, e.g.
            // 1000x4000 into 2160x1620 gives 405x1620. Equal ratios leave dest unchanged.
            if(srcRatio < desiredRatio){
                maxWidth = (int) (maxHeight / srcHeight * srcWidth);
            }else if (srcRatio > desiredRatio) {
                maxHeight = (int) (maxWidth / srcWidth * srcHeight);
            }
        }

        options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);// This is to get the size of number to be divided by

        // This second pass decodes pixels at the chosen sample size; afterwards options.outWidth
        // and outHeight hold the sampled size, which the scale ratios below depend on.
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];

        //this is to actually decode the bitmap
        try {
            bmp = BitmapFactory.decodeFile(filePath, options);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Bitmap desiredBitmap = null;
        //resize this bitmap to the content height

        try {
            desiredBitmap = Bitmap.createBitmap(
                    maxWidth, maxHeight, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Stretches the sampled decode to the target. For example, 2000x1500 drawn centred and
        // then scaled by 1.08 about the canvas centre maps its edges to 0 and 2160 horizontally,
        // so it fills the 2160x1620 canvas.
        float ratioX = maxWidth / (float) options.outWidth;
        float ratioY = maxHeight / (float) options.outHeight;

        float middleX = maxWidth / 2.0f;
        float middleY = maxHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(desiredBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

        return desiredBitmap;
    }

    /**
     * Uses the default display width as the limit. Wider images get a target height of
     * outHeight*2*wid/outWidth, then are decoded through decodeScaledBitmap at 2*wid by that
     * height if they exceed twice the screen width, otherwise in full. Example: 4000x3000 on a
     * 1080-wide screen yields 2160x1620. Narrower images are decoded in full. Any exception ends
     * in the catch, and null is returned.
     */
    public Bitmap loadBitmap(String path,Activity activity){

        Bitmap bmp = null;
        int rotationAngle=0;

        try {
            DisplayMetrics displayMetrics=new DisplayMetrics();
            ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
            int wid=displayMetrics.widthPixels;

            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDensity = activity.getResources().getDisplayMetrics().densityDpi;
            options.inTargetDensity = activity.getResources().getDisplayMetrics().densityDpi;
            options.inJustDecodeBounds = true;
            options.inScaled = false;
            BitmapFactory.decodeFile(path, options); // Load only bounds info

            int bitmapWidth=options.outWidth;

            int orientation=getExifRotation(path);
            rotationAngle=orientation;


            if(bitmapWidth>wid) {
                if(options.outWidth>0 && options.outHeight>0) {
                    int targetHeight = Math.round(options.outHeight * 2f * wid / options.outWidth);

                    if(options.outWidth>wid*2){
                        bmp = decodeScaledBitmap(activity,path,wid*2,targetHeight);
                    }else{
                        bmp = BitmapFactory.decodeFile(path);
                    }

                    // The bitmap is replaced by a fresh decode of its own lossless PNG encoding at
                    // quality 100.
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                    byte[] decoded = out.toByteArray();
                    bmp = BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
                }
            }else{
                bmp=BitmapFactory.decodeFile(path);
            }



            if(bmp!=null){
                Matrix matrix = new Matrix();
                matrix.postRotate(rotationAngle);
                bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bmp;
    }


    /**
     * Writes the screen-sized, upright bitmap from loadBitmap as JPEG at quality 50; when loading
     * yields null no file is written, and errors are only logged.
     */
    public void saveAsJpeg(String path, File output){
        try {
            Bitmap bmp=loadBitmap(path,activity);
            if(bmp!=null) {
                FileOutputStream out = new FileOutputStream(output);
                bmp.compress(Bitmap.CompressFormat.JPEG, 50, out);
                out.flush();
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
