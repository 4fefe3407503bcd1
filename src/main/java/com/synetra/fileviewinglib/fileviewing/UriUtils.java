/*
 * Checks whether a content URI string can be opened, letting FileViewer skip loads of unreachable
 * URIs.
 */
package com.synetra.fileviewinglib.fileviewing;

import android.content.Context;
import android.net.Uri;

import java.io.InputStream;

public class UriUtils {
    public static boolean isOpenable(Context context, String strUri) {
        if (strUri != null && strUri.length() > 0) {
            try {
                // Opening and closing the stream is the whole probe; any exception thrown here
                // yields false.
                InputStream stream = context.getContentResolver().openInputStream(Uri.parse(strUri));
                stream.close();
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }
}
