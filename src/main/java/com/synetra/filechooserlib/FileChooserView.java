/*
 * Shows the folders and files of one directory in a RecyclerView and reports what the user picks
 * to a Listener. createView inflates the layout, binds the views, sets up the list and then calls
 * initialize, which builds the optional extension filter and opens /sdcard/. Each directory change
 * goes through loadDirectory, which rebuilds items and the adapter and keeps the breadcrumb strip
 * (pathLayout) and pathFiles aligned index by index. A tap on a file while nothing is selected
 * delivers that path at once. A long-press on a file in multiSelect mode starts selection, after
 * which taps toggle items, counted in selectedCount and capped by maxSelection.
 */
package com.synetra.filechooserlib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class FileChooserView implements FileAdapter.ItemClickListener {

    /**
     * Suffixes are compared with the text from the last dot onward, dot included (for example
     * ".mp4"); null or empty turns filtering off.
     */
    private final ArrayList<String> extensions;
    private final boolean multiSelect;
    private final Context context;
    private final Activity activity;
    private final Listener listener;
    /**
     * Directory currently shown; it is set before every loadDirectory call that changes folders.
     */
    public File current;
    public RecyclerView recyclerView;
    GridLayoutManager layoutManager;
    /**
     * Number of entries in items marked selected; loadDirectory resets it to 0 because it builds a
     * fresh item list.
     */
    private int selectedCount = 0;
    private FileAdapter adapter;
    /**
     * Zero means no limit, since toggleSelection only enforces the cap when this is nonzero.
     */
    private int maxSelection = 0;
    private Dialog progressDialog;
    /**
     * Folders first, then files, each group sorted; the same list backs the adapter, so click
     * positions index straight into it.
     */
    private List<FileItem> items;
    private ImageView emptyImage;
    private TextView emptyText;
    private FloatingActionButton fab;
    private LinearLayout pathLayout;
    private FileFilter fileFilter;
    /**
     * Parallel to the children of pathLayout: entry i is the directory behind breadcrumb i.
     */
    private ArrayList<File> pathFiles;
    private File selectedFile;
    private boolean fabShown;

    public FileChooserView(Activity activity, Context context, Listener listener, ArrayList<String> exts, boolean multiSelect, int maxSelection) {
        this.context = context;
        this.activity = activity;
        this.listener = listener;
        this.extensions = exts;
        this.maxSelection = maxSelection;
        this.multiSelect = multiSelect;
    }

    /**
     * The inner try lets a failure while setting the transparent background still reach the step
     * that clears the dim flag.
     */
    private void createProgressDialog() {
        try {
            progressDialog = new Dialog(context);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);

            try {
                ColorDrawable transparent = new ColorDrawable(Color.TRANSPARENT);
                progressDialog.getWindow().setBackgroundDrawable(transparent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * isBreadCrumb is true when the breadcrumb trail already ends at dir (a breadcrumb tap or
     * navigateUp), so no crumb is added; otherwise a crumb and its directory are appended
     * together.
     */
    private void loadDirectory(File dir, boolean isBreadCrumb) {
        try {
            selectedCount = 0;
            final String current = dir.getName();
            // A File built from "/sdcard/" reports the name "sdcard", so the start folder gets the
            // "Internal Storage" label and the fab is hidden there.
            if (!current.contentEquals("sdcard")) {
                if (pathLayout != null) {
                    if (!isBreadCrumb) {
                        int last = pathLayout.getChildCount();
                        final TextView textView = new TextView(context);
                        textView.setTextSize(15);
                        // The tag is the child count before adding, which equals the index this
                        // crumb and dir take in pathLayout and pathFiles; with two crumbs present,
                        // the new one gets tag 2.
                        textView.setTag(last);
                        String text = " " + current + " > ";
                        textView.setText(text);
                        pathLayout.addView(textView);
                        pathFiles.add(dir);
                        textView.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {

                                int index = (int) textView.getTag();

                                if (pathFiles != null) {
                                    // Dropping every crumb after this one makes the tapped folder
                                    // the last crumb, and reloading with isBreadCrumb true avoids
                                    // adding it a second time.
                                    truncatePath(index);
                                    File dir = pathFiles.get(index);
                                    FileChooserView.this.current = dir;
                                    loadDirectory(dir, true);
                                }
                            }
                        });
                    }
                }

                // Any folder below the root shows the fab; the root branch below hides it.
                fab.show();
                fabShown = true;
            } else {
                if (pathLayout != null) {
                    if (!isBreadCrumb) {
                        int last = pathLayout.getChildCount();
                        final TextView textView = new TextView(context);
                        textView.setTextSize(15);
                        textView.setTag(last);
                        String text = " Internal Storage > ";
                        textView.setText(text);
                        pathLayout.addView(textView);
                        pathFiles.add(dir);
                        textView.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {

                                int index = (int) textView.getTag();
                                if (pathFiles != null) {
                                    truncatePath(index);
                                    File dir = pathFiles.get(index);
                                    FileChooserView.this.current = dir;
                                    loadDirectory(dir, true);
                                }
                            }
                        });
                    }
                }

                fab.hide();
                fabShown = false;
            }

            // listFiles returns null when dir is not a readable directory; the loop then throws,
            // the inner catch stops it, and the empty placeholder is shown.
            File[] dirs;
            if (fileFilter != null) {
                dirs = dir.listFiles(fileFilter);
            } else {
                dirs = dir.listFiles();
            }

            items = new ArrayList<>();

            List<FileItem> files = new ArrayList<>();

            try {
                // Hidden entries are skipped. Folders go straight into items and everything else
                // into files, so after each group is sorted the files can be appended behind the
                // folders.
                for (File ff : dirs) {

                    if (ff.isDirectory() && !ff.isHidden()) {
                        items.add(new FileItem(ff.getName(), context.getString(StringIds.folderLabel), ff.getAbsolutePath(), true, false, false, ""));
                    } else {
                        if (!ff.isHidden()) {
                            // The size text is the raw byte count from length().
                            files.add(new FileItem(ff.getName(), context.getString(StringIds.sizeLabel) + ": " + ff.length(), ff.getAbsolutePath(), false, false, false, ""));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Collections.sort(items);
            Collections.sort(files);

            items.addAll(files);

            // The placeholder image and text appear only when no visible entry remains after
            // filtering.
            if (items.size() == 0) {

                if (emptyImage != null) {
                    emptyImage.setVisibility(View.VISIBLE);
                }

                if (emptyText != null) {
                    emptyText.setVisibility(View.VISIBLE);
                }

            } else {

                if (emptyImage != null) {
                    emptyImage.setVisibility(View.GONE);
                }

                if (emptyText != null) {
                    emptyText.setVisibility(View.GONE);
                }

            }

            // A new adapter is created on every load, so earlier positions and selections do not
            // carry over.
            adapter = new FileAdapter(context, items, this);

            // List mode is a one-column grid, so the same manager type serves both modes.
            if (LayoutConfig.useGridLayout) {
                layoutManager = new GridLayoutManager(context, gridSpanCount(context));
            } else {
                layoutManager = new GridLayoutManager(context, 1);
            }

            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Large and extra-large screens get 3 columns in portrait and 2 in landscape; normal and small
     * screens get 6 and 4; any other size gets 2. A normal phone in portrait therefore shows 6
     * columns.
     */
    private int gridSpanCount(Context context) {
        ScreenHelper s = new ScreenHelper();

        int spanCount;

        boolean isPortrait = isPortrait(context);

        boolean isLarge = s.isLargeScreen(context);

        if (isLarge || s.isXLargeScreen(context)) {
            spanCount = isPortrait ? 3 : 2;
        } else {
            if (s.isNormalScreen(context) || s.isSmallScreen(context)) {
                spanCount = isPortrait ? 6 : 4;
            } else {
                spanCount = 2;
            }
        }

        return spanCount;
    }

    private boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Returns a 14-digit local-time stamp such as year, month, day, hour, minute and second run
     * together, or an empty string if formatting fails.
     */
    private String currentTimestamp() {
        String timeStamp = "";
        try {
            timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return timeStamp;
    }

    /**
     * Selected items are unselected. Otherwise a nonzero cap is checked first: with maxSelection 3
     * and selectedCount 3, 3 > 2 rejects the tap with a toast and leaves the state unchanged. Only
     * the touched row is redrawn.
     */
    private void toggleSelection(int position) {
        try {
            if (items == null || position >= items.size()) {
                return;
            }

            if (items.get(position).isSelected()) {
                items.get(position).setSelected(false);
                selectedCount--;
            } else {
                if (maxSelection != 0) {
                    if (selectedCount > maxSelection - 1) {
                        if (maxSelection == 1) {
                            Toast.makeText(context, "Cannot Select more than " + maxSelection + " file", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, "Cannot Select more than " + maxSelection + " files", Toast.LENGTH_SHORT).show();
                        }

                        return;
                    }
                }

                items.get(position).setSelected(true);
                selectedCount++;
            }

            refreshItem(position);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-null path is wrapped as a single SelectedPath with an empty name and the current
     * timestamp and passed as the first list, while selectedVideos is passed on as given. Without
     * a path, both lists must be non-null for the listener to be called.
     */
    private void deliverSelection(String path, ArrayList<SelectedPath> selectedFolders, ArrayList<SelectedPath> selectedVideos) {
        try {
            if (listener == null) {
                return;
            }

            if (path != null) {
                ArrayList<SelectedPath> files = new ArrayList<>();
                String timestamp = currentTimestamp();
                SelectedPath deviceUtils = new SelectedPath();

                deviceUtils.setName("");
                deviceUtils.setPath(path);
                deviceUtils.setTimestamp(timestamp);

                files.add(deviceUtils);

                listener.onPathsChosen(files, selectedVideos);
            } else {
                if (selectedFolders != null && selectedVideos != null) {
                    listener.onPathsChosen(selectedFolders, selectedVideos);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindViews(View view) {
        try {
            // findViewById returns null for a missing id; if the fab is missing, hide() throws and
            // the remaining views stay unbound.
            fab = (FloatingActionButton) view.findViewById(ViewIds.fab);
            fab.hide();
            emptyImage = (ImageView) view.findViewById(ViewIds.emptyImage);
            emptyText = (TextView) view.findViewById(ViewIds.emptyText);
            recyclerView = (RecyclerView) view.findViewById(ViewIds.recyclerView);
            pathLayout = (LinearLayout) view.findViewById(ViewIds.pathLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks from the last crumb down to index + 1, removing each view and its pathFiles entry.
     * Going backwards keeps the lower indices valid: with 4 crumbs and index 1, crumbs 3 and 2 go
     * and 0 and 1 stay.
     */
    private void truncatePath(int index) {
        try {
            if (pathLayout != null) {
                for (int i = pathLayout.getChildCount() - 1; i >= 0; i--) {
                    if (index < i) {
                        View v = pathLayout.getChildAt(i);
                        pathLayout.removeView(v);
                        pathFiles.remove(i);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same column rule as loadDirectory; the adapter is attached later by loadDirectory.
     */
    private void setupRecyclerView() {
        recyclerView.setNestedScrollingEnabled(false);

        if (LayoutConfig.useGridLayout) {
            layoutManager = new GridLayoutManager(context, gridSpanCount(context));
        } else {
            layoutManager = new GridLayoutManager(context, 1);
        }

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public void onItemClick(View view, int position) {
        try {
            if (selectedCount == 0) {
                if (adapter != null) {
                    FileItem item = adapter.getItem(position);
                    if (item.isDirectory() || item.isParent()) {
                        FileChooserView.this.current = new File(item.getPath());
                        loadDirectory(current, false);
                    } else {
                        selectedFile = new File(item.getPath());
                        deliverSelection(selectedFile.getAbsolutePath(), null, null);
                    }
                }
            } else {
                if (adapter != null) {
                    FileItem item = adapter.getItem(position);
                    if (item.isDirectory() || item.isParent()) {
                        return;
                    } else {
                        toggleSelection(position);

                        if (listener != null) {
                            listener.onSelectionCountChanged(selectedCount);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {
        try {
            if (items == null || items.get(position).isDirectory()) {
                return;
            } else {
                if (multiSelect) {
                    if (selectedCount == 0) {
                        toggleSelection(position);

                        if (listener != null) {
                            listener.onSelectionCountChanged(selectedCount);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemCheckChanged(View view, int position, boolean isChecked) {

    }

    /**
     * The last crumb and its pathFiles entry are removed first, because that crumb belongs to
     * current; the parent's crumb is then last, so the reload passes isBreadCrumb true. Returns
     * true only when it moved up, which stops at the "sdcard" folder or at a folder with no
     * parent.
     */
    public boolean navigateUp() {
        boolean navigated = false;
        try {
            if (pathLayout != null) {
                int lastIndex = pathLayout.getChildCount();
                View v = pathLayout.getChildAt(lastIndex - 1);
                pathLayout.removeView(v);
                pathFiles.remove(lastIndex - 1);
            }

            if (!current.getName().equals("sdcard") && current.getParentFile() != null) {
                FileChooserView.this.current = current.getParentFile();
                loadDirectory(current, true);

                navigated = true;

            } else {
                navigated = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return navigated;
    }

    /**
     * The adapter is set again after swapping the layout manager so the list is laid out with the
     * new span count.
     */
    public void applyGridLayout() {
        layoutManager = new GridLayoutManager(context, gridSpanCount(context));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    public void applyListLayout() {
        layoutManager = new GridLayoutManager(context, 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * bindViews must run first because setupRecyclerView and initialize use recyclerView,
     * pathLayout and the fab. The view is inflated without a parent, and null is returned if
     * inflation fails.
     */
    public View createView(Context context) {
        View view = null;
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(LayoutIds.fileChooserLayout, null);
            bindViews(view);
            setupRecyclerView();
            createProgressDialog();
            initialize();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Unselects every selected item and lowers the count for each one, then redraws the whole
     * list.
     */
    public void clearSelection() {
        try {
            if (items != null && items.size() > 0) {
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).isSelected()) {
                        items.get(i).setSelected(false);
                        --selectedCount;
                    }
                }

                refreshAdapter();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the breadcrumbs and pathFiles so the first load rebuilds the trail from the root
     * crumb.
     */
    public void initialize() {
        pathFiles = new ArrayList<>();

        if (pathLayout != null) {
            pathLayout.removeAllViews();
        }

        if (extensions != null && extensions.size() > 0) {
            fileFilter = new FileFilter() {
                @Override
                public boolean accept(File file) {
                    // Folders always pass so they stay navigable. A file passes only if its name
                    // has a dot and the exact, case-sensitive suffix from the last dot is listed:
                    // "clip.v1.mp4" is checked as ".mp4".
                    return file.isDirectory() || ((file.getName().contains(".")) && extensions.contains(file.getName().substring(file.getName().lastIndexOf("."))));
                }
            };
        }

        current = new File("/sdcard/");
        loadDirectory(current, false);
    }

    public void refreshAdapter() {
        try {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshItem(int position) {
        try {
            if (adapter != null) {
                adapter.notifyItemChanged(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks grid or list from the current LayoutConfig flag; the grid path also recomputes the
     * column count for the current orientation.
     */
    public void updateLayout() {
        try {
            if (LayoutConfig.useGridLayout) {
                applyGridLayout();
            } else {
                applyListLayout();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects selected paths in list order, folders before files, and sends the list even when it
     * is empty.
     */
    public void notifySelectedPaths() {
        try {
            if (items != null) {
                List<String> paths = new ArrayList<>();
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).isSelected()) {
                        paths.add(items.get(i).getPath());
                    }
                }

                if (listener != null) {
                    listener.onFilesSelected(paths);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onPathsChosen receives single-tap picks, onFilesSelected the multi-selection from
     * notifySelectedPaths, and onSelectionCountChanged fires after each toggle triggered by a tap
     * or long-press.
     */
    public interface Listener {
        void onFilesSelected(List<String> paths);

        void onSelectionCountChanged(int count);

        void onPathsChosen(ArrayList<SelectedPath> selectedFolders, ArrayList<SelectedPath> selectedFiles);
    }
}
