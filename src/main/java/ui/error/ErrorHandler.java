/*
 * handleError takes a Context and an Exception, and its body is empty.
 */
package ui.error;

import android.content.Context;

public class ErrorHandler {

    public void handleError(Context context, Exception exception) {
    }

}
