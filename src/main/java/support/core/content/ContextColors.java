package support.core.content;

import android.content.Context;

import androidx.core.content.ContextCompat;

/** androidx's ContextCompat colour lookup, under the name these screens use. */
public class ContextColors {

    protected ContextColors() {
    }

    public static int getColor(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }
}
