package app.theme;

import com.synetra.R;

/**
 * Resource ids.
 */
public final class AppStrings {
    public static final int current_directory = R.string.chooser_current_directory;
    public static final int file_size = R.string.chooser_file_size;
    public static final int folder = R.string.chooser_folder;
    public static final int parent_directory = R.string.chooser_parent_directory;
}
