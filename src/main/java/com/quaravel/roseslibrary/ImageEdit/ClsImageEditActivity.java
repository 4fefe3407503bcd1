/*
 * Runs an image editor screen that loads one image file and lets the user resize, crop, rotate,
 * flip, turn it grey, draw on it, or start a blank canvas, then saves the result. The features and
 * option strings arrive in the intent extras. parseFeatures builds the drawer's tool grid and
 * parseValues reads the options, and it must run second because each option is kept only when its
 * feature is on. refreshLayout then waits for the image area to be measured before loading. Two
 * bitmaps move together: baseBitmap is the edited image at full size, and currentBitmap is that
 * image scaled by the seek bar, which is what the ZoomImageView shows and what gets saved. The
 * OverlayView sits on top and draws the crop box or sketch strokes using the zoom view's matrix.
 * One undo step is kept by copying both bitmaps and the seek bar progress before each edit, and
 * historyState tracks whether that step can be undone or redone.
 */
package com.quaravel.roseslibrary.ImageEdit;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.theme.res.AppDrawables;
import app.theme.AppIds;
import app.theme.AppLayouts;
import app.theme.res.BitmapResizer;
import app.theme.HeaderKeys;
import com.quaravel.roseslibrary.library.AppUtils;

import java.io.File;
import java.util.ArrayList;

public class ClsImageEditActivity extends Activity implements ZoomImageView.ZoomListener, OverlayView.CropListener, CustomEditText.OnBackPressedListener {

    /**
     * Index of the highlighted tool cell in the grid, or -1 when none is highlighted. It is
     * static, so every instance of this activity shares it.
     */
    public static int selectedPosition = -1;
    /**
     * Codes passed to BitmapFlipper.flip: 1 for the horizontal flip tool and 2 for the vertical
     * one.
     */
    int flipHorizontal = 1;
    int flipVertical = 2;
    /**
     * True while a crop-with-resize session is open. startCrop sets it, and apply, cancelEdit and
     * closeOpenPanels clear it. It stops a second tap on crop from reopening the session and stops
     * the seek bar from reopening the resize controls during the crop.
     */
    boolean cropActive = false;

    // views
    com.quaravel.roseslibrary.ImageEdit.ZoomImageView zoomView;
    com.quaravel.roseslibrary.ImageEdit.OverlayView overlayView;
    android.widget.RelativeLayout imageArea;
    LinearLayout topBar;
    android.widget.ImageView applyButton, cancelButton;
    LinearLayout resizeControls; // width, height and percent inputs
    android.widget.TextView sizeLabel; // image size expression, e.g. 500 * 200 (70.00%): 90.91%
    CustomEditText widthInput, heightInput, percentInput;
    android.widget.Button doneButton;
    RelativeLayout bottomBar;
    RelativeLayout toolPanel;
    RelativeLayout cropPanel;
    RelativeLayout extraPanel;
    RelativeLayout sketchPanel;
    RelativeLayout dimensionPanel;
    RelativeLayout editContainer;
    android.widget.ImageView menuButton;
    androidx.drawerlayout.widget.DrawerLayout drawerLayout;
    android.widget.FrameLayout toolContent;
    android.widget.GridView toolGrid;
    android.widget.SeekBar seekBar;

    // bitmaps
    Bitmap originalBitmap;
    /**
     * Full-size edited image. Rotate, flip, greyscale, crop and sketch all change it, and the seek
     * bar scales it down to produce currentBitmap.
     */
    Bitmap baseBitmap;
    /**
     * baseBitmap scaled by the seek bar progress. It is what zoomView displays and what saveImage
     * writes, and it is null after resetEditor.
     */
    Bitmap currentBitmap;

    // undo
    Bitmap undoCurrentBitmap;
    /**
     * Together with undoCurrentBitmap, this is the single saved step. swapUndoState exchanges the
     * pair with the live bitmaps, so the same snapshot serves both undo and redo.
     */
    Bitmap undoBaseBitmap;
    /**
     * Seek bar progress that belongs to the undo snapshot. It is swapped along with the bitmaps,
     * so undoing a resize restores the earlier scale.
     */
    int undoProgress;
    /**
     * Seek bar maximum, set to 10000 in onCreate. Scale percent is progress * 100 / maxProgress,
     * so a progress of 7000 means 70.00%.
     */
    int maxProgress;
    /**
     * Progress captured in onCreate and again before a configuration change. setupSeekBar writes
     * it back into the seek bar.
     */
    int savedProgress;
    /**
     * 1 means the live bitmaps are newer than the snapshot, so undo is allowed. 0 means the
     * snapshot holds the state that was just undone, so redo is allowed.
     */
    int historyState;

    // view sizes
    int viewWidth;
    /**
     * Measured size of the image area, filled in by the delayed runnable in refreshLayout. Both
     * values stay 0 until that runnable has run.
     */
    int viewHeight;
    /**
     * Makes the delayed layout pass load the image only the first time. Later passes, after a
     * configuration change, only refit the current bitmap.
     */
    boolean firstLoad = true;

    // display
    android.util.DisplayMetrics displayMetrics;

    // lists
    private ArrayList<String> toolTags;
    /**
     * Parallel to toolTags, with the same order and length. The adapter pairs each icon with the
     * tag at the same index.
     */
    private ArrayList<Integer> iconIds;
    private ImageGridAdapter gridAdapter;

    // values
    String features;
    /**
     * Comma-separated key=value options such as resizeimage=1, read by parseValues.
     */
    String values;
    String imagePath;
    String destinationPath;
    String outputFileName;

    // features
    int hasResize;
    /**
     * Each has* flag is 1 when its feature name appears in the features string and 0 otherwise.
     * The tool methods check these flags before doing anything.
     */
    int hasCrop;
    int hasRotate;
    int hasFlip;
    int hasGreyscale;
    int hasText;
    int hasSketch;

    // values
    int resizeImageMode;
    /**
     * Options filled by parseValues. Each stays 0 unless its owning feature (resize for the first
     * two, crop for the rest) is enabled.
     */
    int resizeDefault;
    int boxWidth;
    int boxHeight;
    int boxAspectRatio;
    int resizeBox;
    int cropBoxAuto;
    int cropWithResize;

    // drawer
    androidx.drawerlayout.widget.DrawerLayout.DrawerListener drawerListener = new androidx.drawerlayout.widget.DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerStateChanged(int newState) { }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) { }

        @Override
        public void onDrawerOpened(View drawerView) {
            menuButton.setVisibility(View.GONE);
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            menuButton.setVisibility(View.VISIBLE);
            toolContent.removeAllViews();
            // showToolGrid resets selectedPosition and reattaches the adapter, so no cell keeps a
            // stale highlight after the drawer reopens.
            showToolGrid();
        }
    };

    View.OnClickListener openDrawerListener = new View.OnClickListener() {
        public void onClick(View v) {
            drawerLayout.openDrawer(Gravity.LEFT);
        }
    };

    /**
     * Runs the tool whose name matches the tapped cell's tag. Cases that return skip the highlight
     * code below. Only resize and save break out of the switch, so only those two tiles are
     * highlighted or unhighlighted after they run.
     */
    android.widget.AdapterView.OnItemClickListener toolClickListener = new android.widget.AdapterView.OnItemClickListener() {
        public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {

            // The tag is compared against the same names that parseFeatures put into toolTags, so
            // an unknown tag runs no tool and goes straight to the highlight code.
            String tag = view.getTag().toString();

            switch (tag) {
                // The canvas panel is inflated into the drawer's content area and the drawer stays
                // open. initializeCanvas wires its OK and cancel buttons, and the panel goes away
                // when the drawer closes or cancel is tapped.
                case "canvas":
                    closeOpenPanels();
                    toolContent.removeAllViews();
                    int layoutId = AppLayouts.canvas_panel;
                    View panelView = getLayoutInflater().inflate(layoutId, null);
                    toolContent.addView(panelView);
                    initializeCanvas(panelView);
                    return;
                case "resize":
                    startResize();
                    closeToolPanel();
                    break;
                case "rotate":
                    rotate();
                    closeToolPanel();
                    return;
                case "fliph":
                    flip(flipHorizontal);
                    closeToolPanel();
                    return;
                case "flipv":
                    flip(flipVertical);
                    closeToolPanel();
                    return;
                case "crop":
                    startCrop();
                    closeToolPanel();
                    return;
                case "greyscale":
                    applyGreyscale();
                    closeToolPanel();
                    return;
                case "sketch":
                    // Sketching starts only when the feature is enabled, an image is loaded, and
                    // the overlay is not already in edit mode, so a repeated tap does not
                    // reconfigure a drawing in progress.
                    if (hasSketch == 1) {
                        if(baseBitmap!= null && currentBitmap!= null)
                        {
                            if (overlayView.mode!=overlayView.MODE_EDIT) {
                                closeOpenPanels();
                                // Touches move from the zoom view to the overlay, so finger
                                // strokes draw instead of panning the image.
                                zoomView.setTouchEnabled(false);
                                overlayView.setTouchEnabled(true);
                                sketchPanel.setVisibility(View.VISIBLE);
                                setupSpinners();
                                // The draw-mode spinner is hidden, so the mode stays at
                                // overlayView.paintMode as setupSpinners selected it.
                                findViewById(AppIds.mode_spinner).setVisibility(View.GONE);
                                // Copies the zoom matrix into its value array. Index 0 of an
                                // Android Matrix value array is the x scale, which the overlay
                                // needs to map screen strokes onto image pixels.
                                zoomView.matrix.getValues(zoomView.matrixValues);
                                overlayView.configureImage(currentBitmap.getWidth(), currentBitmap.getHeight(), zoomView.matrixValues[0], viewWidth, viewHeight, overlayView.MODE_EDIT);
                                overlayView.setMatrix(zoomView.matrix);
                                overlayView.setMode(overlayView.MODE_EDIT);
                            }
                        }
                    }
                    closeToolPanel();
                    return;
                case "undo":
                    undo();
                    closeToolPanel();
                    return;
                case "redo":
                    redo();
                    closeToolPanel();
                    return;
                case "restart":
                    restart();
                    closeToolPanel();
                    return;
                case "onex":
                    closeOpenPanels();
                    zoomView.zoomToActualSize();
                    closeToolPanel();
                    return;
                case "fit":
                    closeOpenPanels();
                    zoomView.resetZoom();
                    closeToolPanel();
                    return;
                case "save":
                    closeOpenPanels();
                    // Saves with the output file name from the extras and a quality string of
                    // "80". saveImage clears the editor afterwards.
                    saveImage(outputFileName, "80");
                    toolContent.removeAllViews();
                    drawerLayout.closeDrawers();
                    break;
            }
            // highlight the selected tool, or clear it when it is tapped again
            Resources resources = getResources();
            int drawableResId = AppDrawables.selected_tool_background;
            Drawable background = ResourcesCompat.getDrawable(resources, drawableResId, null);
            // getChildAt takes an index among the grid's current child views, and the old cell's
            // background is cleared before the tapped cell is examined.
            if (selectedPosition != -1 && selectedPosition != position) {

                View oldView = parent.getChildAt(selectedPosition);
                // View.setBackground exists from API 16 on. Older releases use
                // setBackgroundResource(0) for the same effect.
                if (android.os.Build.VERSION.SDK_INT >= 16) {
                    oldView.setBackground(null);
                }
                else {
                    oldView.setBackgroundResource(0);
                }
            }
            // A non-null background means this cell was already highlighted, so this tap only
            // turns the highlight off.
            if (view.getBackground() != null) {
                if (android.os.Build.VERSION.SDK_INT >= 16) {
                    view.setBackground(null);
                }
                else {
                    view.setBackgroundResource(0);
                }
                toolContent.removeAllViews();
                selectedPosition = -1;
                return;
            }
            if (view.getBackground() == null) {
                if (android.os.Build.VERSION.SDK_INT >= 16) {
                    view.setBackground(background);
                }
                else {
                    view.setBackgroundResource(drawableResId);
                }
                selectedPosition = position;
            }
        }
    };

    @Override
    public void onImageMetricsChanged(int width, int height, float displayScale) {
        com.quaravel.roseslibrary.ImageEdit.ScreenSizeHelper screenSizeHelper = new ScreenSizeHelper();
        // Normal-size screens get 7-point text and other screens get 9-point text, so the label
        // fits the bar.
        if (screenSizeHelper.isNormal(getApplicationContext()))    {
            sizeLabel.setTextSize((float) 7);
        }
        else {
            sizeLabel.setTextSize((float) 9);
        }
        sizeLabel.setText(width + " * " + height + " (" + String.format("%.2f", seekBar.getProgress() * 100.0f / maxProgress) + "%): " + String.format("%.1f", displayScale * 100) + "%");
    }

    @Override
    public void onScaleChanged(float currentScale) {
        overlayView.setScale(currentScale);
    }

    // toggles between moving the image and editing the crop box
    private void setupDoneButton() {
        doneButton.setVisibility(View.VISIBLE);
        // The done button toggles between two states. When the overlay has touch, it hands touch
        // back to the zoom view and hides apply so the image can be panned. Otherwise it
        // reconfigures the crop box for the current size and scale and shows apply again.
        doneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (overlayView.touchEnabled) {
                    overlayView.setMode(overlayView.autoMode);
                    overlayView.setTouchEnabled(false);
                    zoomView.setTouchEnabled(true);
                    applyButton.setVisibility(View.GONE);
                }
                else {
                    zoomView.setTouchEnabled(false);
                    overlayView.setTouchEnabled(true);
                    zoomView.matrix.getValues(zoomView.matrixValues);
                    overlayView.configureImage(currentBitmap.getWidth(), currentBitmap.getHeight(), zoomView.matrixValues[0], viewWidth, viewHeight, overlayView.MODE_CROP);
                    overlayView.setMode(overlayView.MODE_CROP);
                    applyButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * closeOpenPanels first resets everything to pan mode, then the steps below reverse that for
     * cropping: apply and cancel become visible, and the overlay takes touch in crop mode sized to
     * the current bitmap and zoom scale.
     */
    private void enterCropMode() {
        closeOpenPanels();
        applyButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        zoomView.setTouchEnabled(false);
        overlayView.setTouchEnabled(true);
        zoomView.matrix.getValues(zoomView.matrixValues);
        overlayView.configureImage(currentBitmap.getWidth(), currentBitmap.getHeight(), zoomView.matrixValues[0], viewWidth, viewHeight, overlayView.MODE_CROP);
        overlayView.setMode(overlayView.MODE_CROP);
    }

    /**
     * Shows the seek bar, the input row and cancel, and setupDimensionInputs fills the inputs with
     * hints for the current size.
     */
    private void showResizeControls() {
        seekBar.setVisibility(View.VISIBLE);
        resizeControls.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        setupDimensionInputs();
    }

    // Common functionality methods.
    private void redo() {
        // Redo is possible only after an undo (historyState 0). Example: rotate sets 1, undo swaps
        // and sets 0, redo swaps back and sets 1, and another undo would work again.
        if (baseBitmap!= null && currentBitmap!= null && undoCurrentBitmap!= null && undoBaseBitmap!= null) {
            if (historyState == 0) {
                swapUndoState();
                historyState = 1;
            }
        }
    }

    /**
     * Resizing needs the feature and a loaded image. Apply stays hidden because the seek bar and
     * inputs change the size directly, and cancel only closes the controls.
     */
    private void startResize() {
        if (hasResize == 1) {
            if(baseBitmap!= null && currentBitmap!= null)
            {
                closeOpenPanels();
                applyButton.setVisibility(View.GONE);
                showResizeControls();
            }
        }
    }

    /**
     * Progress goes back to maximum before reloading, so the reloaded image starts at 100%.
     * loadBitmaps makes the undo copies equal to the reloaded image, so an undo right after
     * restart swaps identical images.
     */
    private void restart() {
        seekBar.setProgress(maxProgress);
        zoomView.reset();
        closeOpenPanels();
        if (originalBitmap!= null) {
            zoomView.reset();
            loadBitmaps();
            historyState = 1;
        }
    }

    /**
     * The undo snapshot is taken before either bitmap changes. Both base and current are rotated
     * by 90 degrees so they stay in step, and the image is then refitted and centred because its
     * width and height have swapped.
     */
    private void rotate() { // rotates the image by 90 degrees
        if (hasRotate == 1) {
            if (baseBitmap!= null && currentBitmap!= null) {
                closeOpenPanels();
                saveUndoState();
                BitmapRotator rotator = new BitmapRotator();
                baseBitmap = rotator.rotate(baseBitmap, 90.0f);
                currentBitmap = rotator.rotate(currentBitmap, 90.0f);
                zoomView.setBitmapFit(currentBitmap, viewWidth, viewHeight);
                zoomView.centerImage();
                zoomView.setImageBitmap(currentBitmap);
                onImageMetricsChanged(currentBitmap.getWidth(), currentBitmap.getHeight(), zoomView.matrixValues[0]);
            }
        }
    }

    /**
     * Writes currentBitmap, the scaled version, to the destination folder and then clears the
     * editor, so every tool that needs a loaded image does nothing until another image is loaded.
     * The saved file is then passed to AppUtils.handleFile.
     */
    private void saveImage(String outputFileName, String outputQuality) {
        BitmapUtils bitmapUtils = new BitmapUtils();
        File output = bitmapUtils.saveBitmapToDir(currentBitmap, destinationPath, outputFileName, outputQuality);
        resetEditor();
        AppUtils fileHandler = new AppUtils();
        fileHandler.handleFile(this, output);
    }

    /**
     * Undo is allowed only when historyState is 1. Swapping then sets it to 0, so repeated undo
     * taps do not flip back and forth between the two states.
     */
    private void undo() {
        if (baseBitmap!= null && currentBitmap!= null && undoCurrentBitmap!= null && undoBaseBitmap!= null) {
            if (historyState == 1) {
                swapUndoState();
                historyState = 0;
            }
        }
    }

    /**
     * Closes the drawer after a tool has run and clears the highlight index, so the next opening
     * shows no selected cell.
     */
    private void closeToolPanel() {
        toolContent.removeAllViews();
        drawerLayout.closeDrawers();
        selectedPosition = -1;
    }

    /**
     * Snapshot first, then both bitmaps are converted so base and current match. setBitmap keeps
     * the current fit, unlike rotate, because the size does not change.
     */
    private void applyGreyscale() { // convert to greyscale
        if (hasGreyscale == 1) {
            if(baseBitmap!= null && currentBitmap!= null) {
                closeOpenPanels();
                saveUndoState();
                ImageGrayscale greyFilter = new ImageGrayscale();
                baseBitmap = greyFilter.toGrayscale(baseBitmap);
                currentBitmap = greyFilter.toGrayscale(currentBitmap);
                zoomView.setBitmap(currentBitmap);
                zoomView.setImageBitmap(currentBitmap);
                onImageMetricsChanged(currentBitmap.getWidth(), currentBitmap.getHeight(), zoomView.matrixValues[0]);
            }
        }
    }

    /**
     * With cropwithresize=1, crop opens together with the resize controls and the done toggle, and
     * cropActive keeps it from opening twice. Without it, crop mode is entered only if it is not
     * already on. The apply listener is installed on every call, outside the feature checks.
     */
    private void startCrop() {
        if (hasCrop == 1) {
            if (baseBitmap!= null && currentBitmap!= null) {
                if (cropWithResize == 1) {
                    if (!cropActive) {
                        enterCropMode();
                        showResizeControls();
                        setupDoneButton();
                        cropActive = true;
                    }
                }
                else {
                    if (overlayView.mode!=overlayView.MODE_CROP) {
                        enterCropMode();
                    }
                }
            }
        }
        // Apply does nothing unless the overlay is in crop mode, and in the combined flow only
        // while cropActive is true. After cropping, the controls are hidden and touch goes back to
        // the zoom view.
        applyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (baseBitmap != null && currentBitmap != null) {
                    if (cropWithResize == 1) {
                        if (cropActive) {
                            if (overlayView.mode != overlayView.MODE_CROP) {
                                return;
                            }
                            applyCrop();
                            EditText percentEditText = (EditText) findViewById(AppIds.percent_input);
                            // Writes the current scale into the percent field. Example: progress
                            // 7000 of 10000 gives "70.00".
                            percentEditText.setText(String.format("%.2f", 100 * seekBar.getProgress() / (float) maxProgress));
                            hideResizeControls();
                            doneButton.setVisibility(View.GONE);
                        } else {
                            return;
                        }
                    } else {
                        if (overlayView.mode != overlayView.MODE_CROP) {
                            return;
                        }
                        applyCrop();
                    }
                    applyButton.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.GONE);
                    cropActive = false;
                    overlayView.setMode(overlayView.autoMode);
                    overlayView.setTouchEnabled(false);
                    zoomView.setTouchEnabled(true);
                }
            }
        });
    }

    /**
     * The crop rectangle is mapped through the zoom matrix onto baseBitmap. currentBitmap becomes
     * that crop scaled to the crop box size, rounded to whole pixels. The overlay is then
     * reconfigured in crop mode, so the box fits the new, smaller image.
     */
    private void applyCrop() {
        saveUndoState();
        zoomView.matrix.getValues(zoomView.matrixValues);
        baseBitmap = new BitmapCropper().cropBitmap(baseBitmap, overlayView.cropRect, currentBitmap.getWidth(), currentBitmap.getHeight(), zoomView.matrixValues);
        currentBitmap = Bitmap.createScaledBitmap(baseBitmap, Math.round(overlayView.cropWidth), Math.round(overlayView.cropHeight), true);
        zoomView.setState(currentBitmap);
        zoomView.matrix.getValues(zoomView.matrixValues);
        overlayView.configureImage(currentBitmap.getWidth(), currentBitmap.getHeight(), zoomView.matrixValues[0], viewWidth, viewHeight, overlayView.MODE_CROP);
        onImageMetricsChanged(currentBitmap.getWidth(), currentBitmap.getHeight(), zoomView.matrixValues[0]);
        onCropResized(Math.round(overlayView.cropWidth), Math.round(overlayView.cropHeight));
    }

    /**
     * With resizedefault=1 the seek bar and input row stay on screen after a crop or resize ends.
     * The dimension panel is hidden in both cases.
     */
    private void hideResizeControls() {
        if (resizeDefault == 0) {
            seekBar.setVisibility(View.GONE);
            resizeControls.setVisibility(View.GONE);
        }
        else {
            seekBar.setVisibility(View.VISIBLE);
            resizeControls.setVisibility(View.VISIBLE);
        }
        dimensionPanel.setVisibility(View.GONE);
    }

    /**
     * Snapshot first, then both bitmaps are flipped with the same code, 1 or 2, so base and
     * current stay mirror-consistent.
     */
    private void flip(int flipType) { // flips the image in the given direction
        if (hasFlip == 1) {
            if(baseBitmap!= null && currentBitmap!= null) {
                closeOpenPanels();
                saveUndoState();
                BitmapFlipper flipperHorizontal = new BitmapFlipper();
                baseBitmap = flipperHorizontal.flip(baseBitmap, flipType);
                currentBitmap = flipperHorizontal.flip(currentBitmap, flipType);
                zoomView.setBitmap(currentBitmap);
                zoomView.setImageBitmap(currentBitmap);
                onImageMetricsChanged(currentBitmap.getWidth(), currentBitmap.getHeight(), zoomView.matrixValues[0]);
            }
        }
    }

    /**
     * In sketch mode only the tool and crop panels are removed, so the drawing session stays open.
     * In every other mode all panels close first. Each bitmap is copied with createBitmap as it
     * moves, and the progress swap at the end matters: setProgress fires the seek bar listener,
     * which rescales currentBitmap from the restored baseBitmap when resizing is on.
     */
    private void swapUndoState() { // swap the base and current images with the undo images
        if (overlayView.mode != overlayView.MODE_EDIT) {
            closeOpenPanels();
        }
        else { // sketch mode
            editContainer.removeView(toolPanel);
            toolPanel = null;
            if (resizeDefault == 0) {
                seekBar.setVisibility(View.GONE);
            }
            else {
                seekBar.setVisibility(View.VISIBLE);
            }
            editContainer.removeView(cropPanel);
            cropPanel = null;
        }
        // temp holds a copy of the live base, so it can become the new snapshot after the live
        // base is replaced. The same pattern follows for the current bitmap.
        Bitmap temp = Bitmap.createBitmap(baseBitmap, 0, 0, baseBitmap.getWidth(), baseBitmap.getHeight());
        baseBitmap = Bitmap.createBitmap(undoBaseBitmap, 0, 0, undoBaseBitmap.getWidth(), undoBaseBitmap.getHeight());
        undoBaseBitmap = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), temp.getHeight());
        temp = Bitmap.createBitmap(currentBitmap, 0, 0, currentBitmap.getWidth(), currentBitmap.getHeight());
        currentBitmap = Bitmap.createBitmap(undoCurrentBitmap, 0, 0, undoCurrentBitmap.getWidth(), undoCurrentBitmap.getHeight());
        undoCurrentBitmap = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), temp.getHeight());
        zoomView.setState(currentBitmap);
        int temporaryUndoProgress = seekBar.getProgress();
        seekBar.setProgress(undoProgress);
        undoProgress = temporaryUndoProgress;
    }

    /**
     * Cancel only closes the UI. Any resize already made through the seek bar remains, and
     * reverting it is left to undo. Without crop-with-resize, an open resize row is closed first,
     * and otherwise crop mode is left only if it is active.
     */
    public void cancelEdit() {
        if (cropWithResize == 1) {
            hideResizeControls();
            doneButton.setVisibility(View.GONE);
            applyButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            cropActive = false;
        }
        else {
            if (resizeControls.getVisibility() == View.VISIBLE) { // resize
                hideResizeControls();
                cancelButton.setVisibility(View.GONE);
                return;
            }
            // crop
            if (overlayView.mode != overlayView.MODE_CROP) {
                return;
            }
            applyButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
        }
        overlayView.setMode(overlayView.autoMode);
        overlayView.setTouchEnabled(false);
        zoomView.setTouchEnabled(true);
    }

    boolean initTools(String features, String values) {
        // parseFeatures must run before parseValues because the values are gated by the has*
        // flags. Any exception, such as a null features string or a non-integer value, skips the
        // remaining steps and is swallowed. The method returns false in every case.
        try { // builds the tool list
            parseFeatures();
            parseValues();
            showToolGrid();
        }
        catch (Exception ex) {
        }
        return false;
    }

    /**
     * Fills the colour, stroke and mode spinners from resource arrays and selects the entries that
     * match the overlay's current paint. Each listener rereads all three spinners, so changing any
     * one of them applies a paint style combining all current choices.
     */
    public void setupSpinners() {
        // initialize views
        final android.widget.Spinner colorSpinner = (android.widget.Spinner)findViewById(AppIds.color_spinner);
        final android.widget.Spinner strokeSpinner = (android.widget.Spinner)findViewById(AppIds.stroke_spinner);
        final android.widget.Spinner modeSpinner = (android.widget.Spinner)findViewById(AppIds.mode_spinner);
        final BitmapUtils bitmapUtils = new BitmapUtils();
        // Colour names and colour ints are paired by index, so color_values needs at least as many
        // entries as color_names.
        final ArrayList<String> colorNames  = new ArrayList<String>(java.util.Arrays.asList(getResources().getStringArray(HeaderKeys.color_names)));
        int[] colorArrayIds = getResources().getIntArray(HeaderKeys.color_values);
        final ArrayList<com.quaravel.roseslibrary.ImageEdit.ImageEditInfo> imageEditInfos = new ArrayList<>();
        for (int i = 0; i < colorNames.size(); i++) {
            com.quaravel.roseslibrary.ImageEdit.ImageEditInfo iConfig = new com.quaravel.roseslibrary.ImageEdit.ImageEditInfo();
            iConfig.name = colorNames.get(i);
            iConfig.position = colorArrayIds[i];
            imageEditInfos.add(iConfig);
        }
        final ItemPreviewAdapter colorAdapter = new ItemPreviewAdapter(ClsImageEditActivity.this, AppLayouts.preview_spinner_item, imageEditInfos, 1, getResources());
        colorAdapter.setDropDownViewResource(AppLayouts.preview_spinner_item);
        colorSpinner.setAdapter(colorAdapter);
        // The current paint colour is looked up in the colour array, so the spinner opens on the
        // colour already in use.
        colorSpinner.setSelection(bitmapUtils.indexOf(colorArrayIds, overlayView.paintColor));
        // init strokeWidthValues
        final ArrayList<String> strokeWidthValues = new ArrayList<String>(java.util.Arrays.asList(getResources().getStringArray(HeaderKeys.stroke_widths)));
        final ItemPreviewAdapter strokeAdapter = new ItemPreviewAdapter(ClsImageEditActivity.this, AppLayouts.preview_spinner_item, strokeWidthValues, 2, getResources());
        strokeAdapter.setDropDownViewResource(AppLayouts.preview_spinner_item);
        strokeSpinner.setAdapter(strokeAdapter);
        // The stroke width is truncated to an int and looked up as a string. Example: a width of
        // 5.0 matches the entry "5".
        strokeSpinner.setSelection(strokeWidthValues.indexOf(String.valueOf((int) overlayView.paintStrokeWidth)));
        // init drawModes
        ArrayList<String> drawModeNames = new ArrayList<String>(java.util.Arrays.asList(getResources().getStringArray(HeaderKeys.draw_modes)));
        final ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(getApplicationContext(), AppLayouts.spinner_item, drawModeNames);
        modeAdapter.setDropDownViewResource(AppLayouts.spinner_item);
        modeSpinner.setAdapter(modeAdapter);
        modeSpinner.setSelection(overlayView.paintMode);
        // set listeners for spinners
        colorSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // Stroke strings are parsed as floats each time the style is applied, so the
                // stroke_widths array is expected to hold plain numbers.
                overlayView.setPaintStyle(imageEditInfos.get(position).position, Float.parseFloat(strokeWidthValues.get(strokeSpinner.getSelectedItemPosition())), modeSpinner.getSelectedItemPosition());
            }

            public void onNothingSelected(android.widget.AdapterView<?> parent) {

            }
        });
        strokeSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {

            public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
                overlayView.setPaintStyle(imageEditInfos.get(colorSpinner.getSelectedItemPosition()).position, Float.parseFloat(strokeWidthValues.get(strokeSpinner.getSelectedItemPosition())), modeSpinner.getSelectedItemPosition());
            }

            public void onNothingSelected(android.widget.AdapterView<?> parent) {

            }
        });
        modeSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {

            public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
                overlayView.setPaintStyle(imageEditInfos.get(colorSpinner.getSelectedItemPosition()).position, Float.parseFloat(strokeWidthValues.get(strokeSpinner.getSelectedItemPosition())), position);
            }

            public void onNothingSelected(android.widget.AdapterView<?> parent) {

            }
        });
    }

    // Reads the enabled features and builds the icons and tags of the tool grid.
    public void parseFeatures() {
        // Get the string separated by commas and split it to get an array of feature values.
        String[] f = features.split(",");
        // All features are off until listed.
        hasResize = 0;
        hasCrop = 0;
        hasRotate = 0;
        hasFlip = 0;
        hasGreyscale = 0;
        hasText = 0;
        hasSketch = 0;
        iconIds = new ArrayList<Integer>();
        toolTags = new ArrayList<String>();
        for (int i = 0; i < f.length; i++) {
            switch (f[i]) {
                case "resize":
                    hasResize = 1;
                    iconIds.add(BitmapResizer.ic_resize);
                    toolTags.add("resize");
                    break;
                case "crop":
                    hasCrop = 1;
                    iconIds.add(BitmapResizer.ic_crop);
                    toolTags.add("crop");
                    break;
                case "rotate":
                    hasRotate = 1;
                    iconIds.add(BitmapResizer.ic_rotate);
                    toolTags.add("rotate");
                    break;
                case "greyscale":
                    hasGreyscale = 1;
                    iconIds.add(BitmapResizer.ic_greyscale);
                    toolTags.add("greyscale");
                    break;
                case "flip":
                    hasFlip = 1;
                    iconIds.add(BitmapResizer.ic_flip_horizontal);
                    iconIds.add(BitmapResizer.ic_flip_vertical);
                    toolTags.add("fliph");
                    toolTags.add("flipv");
                    break;
                case "text":
                    hasText = 1;
                    break;
                case "draw":
                    hasSketch = 1;
                    iconIds.add(BitmapResizer.ic_sketch);
                    toolTags.add("sketch");
                    break;
            }
        }
        // an image that can't be decoded gets the blank canvas tool
        boolean createNew = false;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDensity = getResources().getDisplayMetrics().densityDpi;
            options.inTargetDensity = getResources().getDisplayMetrics().densityDpi;
            options.inJustDecodeBounds = true;
            options.inScaled = false;
            BitmapFactory.decodeFile(imagePath, options);
            int bitmapWidth = options.outWidth;
            int bitmapHeight = options.outHeight;
            if ((bitmapWidth <= 0) || (bitmapHeight <= 0)) {
                createNew = true;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // create new empty canvas.
        if (createNew) {
            iconIds.add(BitmapResizer.ic_canvas);
            toolTags.add("canvas");
        }
        // These six tools are always present and always come last, in this order.
        iconIds.add(BitmapResizer.ic_zoom_actual);
        iconIds.add(BitmapResizer.ic_fit);
        iconIds.add(BitmapResizer.ic_restart);
        iconIds.add(BitmapResizer.ic_undo);
        iconIds.add(BitmapResizer.ic_redo);
        iconIds.add(BitmapResizer.ic_save);
        toolTags.add("onex");
        toolTags.add("fit");
        toolTags.add("restart");
        toolTags.add("undo");
        toolTags.add("redo");
        toolTags.add("save");
        // The adapter gets both lists, so the tag order matches the icon order shown in the grid.
        gridAdapter = new ImageGridAdapter(getApplicationContext(), iconIds, toolTags);
    }

    /**
     * Example: with features "resize", the values "resizeimage=1,cropwithresize=1" give
     * resizeImageMode 1 and cropWithResize 0, because crop is not enabled.
     */
    public void parseValues() { // Determine the values of the tools to be used.
        // Get the string separated by commas and split it to get an array of key=value pairs.
        String[] v = values.split(",");
        // All values default to 0.
        resizeImageMode = 0;
        resizeDefault = 0;
        resizeBox = 0;
        boxAspectRatio = 0;
        boxWidth = 0;
        boxHeight = 0;
        cropBoxAuto = 0;
        cropWithResize = 0;
        for (int i = 0; i < v.length; i++) {
            // Split the key and feature values.
            String[] entry = v[i].split("=");
            String key = entry[0];
            // An entry without "=" is skipped. That includes the single entry produced by an
            // empty values string. Values are parsed as integers, so a non-number throws and
            // ends parsing through the catch in initTools.
            if (entry.length < 2) {
                continue;
            }
            String value = entry[1];
            switch (key) {
                case "resizeimage":
                    resizeImageMode = hasResize == 1 ? Integer.parseInt(value) : 0;
                    break;
                case "resizedefault":
                    resizeDefault = hasResize == 1 ? Integer.parseInt(value) : 0;
                    break;
                case "boxwidth":
                    boxWidth = hasCrop == 1 ? Integer.parseInt(value) : 0;
                    break;
                case "boxheight":
                    boxHeight = hasCrop == 1 ? Integer.parseInt(value) : 0;
                    break;
                case "boxaspectratio":
                    boxAspectRatio = hasCrop == 1 ? Integer.parseInt(value) : 0;
                    break;
                case "resizebox":
                    resizeBox = hasCrop == 1 ? Integer.parseInt(value) : 0;
                    break;
                case "cropboxauto":
                    cropBoxAuto = hasCrop == 1 ? Integer.parseInt(value) : 0;
                    break;
                case "cropwithresize":
                    cropWithResize = hasCrop == 1 ? Integer.parseInt(value) : 0;
                    break;
            }
        }
    }

    /**
     * The base, current and undo bitmaps start as separate copies of the original, so the first
     * undo swaps identical images. The overlay is configured in its auto mode at the zoom scale
     * that the fit produced.
     */
    public void loadBitmaps() { // Set bitmaps in image views and create undo copies of the originals.
        baseBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight());
        currentBitmap = Bitmap.createBitmap(baseBitmap, 0, 0, baseBitmap.getWidth(), baseBitmap.getHeight());
        undoBaseBitmap = Bitmap.createBitmap(baseBitmap, 0, 0, baseBitmap.getWidth(), baseBitmap.getHeight());
        undoCurrentBitmap = Bitmap.createBitmap(currentBitmap, 0, 0, currentBitmap.getWidth(), currentBitmap.getHeight());
        undoProgress = maxProgress;
        zoomView.setBitmapFit(currentBitmap, viewWidth, viewHeight);
        zoomView.setImageBitmap(currentBitmap);
        overlayView.setVisibility(View.VISIBLE);
        zoomView.matrix.getValues(zoomView.matrixValues);
        overlayView.configureImage(currentBitmap.getWidth(), currentBitmap.getHeight(), zoomView.matrixValues[0], viewWidth, viewHeight, overlayView.autoMode);
    }

    /**
     * The listener reacts to code-driven progress changes as well as drags. With resizeimage off,
     * every change snaps back to maximum, so the image always stays at 100%.
     */
    public void setupSeekBar() { // Listen to the progress bar to change image resize.
        seekBar.setProgress(savedProgress);
        seekBar.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener() { // Resize
            public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
                if (resizeImageMode == 1) {
                    BitmapScaler bitmapScaler = new BitmapScaler();
                    if (baseBitmap!= null && currentBitmap!= null) {
                        // currentBitmap is always rebuilt from baseBitmap rather than from itself,
                        // so repeated drags do not lose quality. In crop mode the crop box size is
                        // passed along.
                        currentBitmap = bitmapScaler.scaleBitmap(baseBitmap, progress, maxProgress, seekBar, overlayView.mode == overlayView.MODE_CROP, overlayView.cropWidth, overlayView.cropHeight);
                        zoomView.setState(currentBitmap);
                        zoomView.matrix.getValues(zoomView.matrixValues);
                        overlayView.configureImage(currentBitmap.getWidth(), currentBitmap.getHeight(), zoomView.matrixValues[0], viewWidth, viewHeight, overlayView.MODE_CROP);
                        onImageMetricsChanged(currentBitmap.getWidth(), currentBitmap.getHeight(), zoomView.matrixValues[0]);
                        EditText e = (EditText) findViewById(AppIds.percent_input);
                        // The percent text is updated only while that field is visible, which
                        // keeps the hidden inputs empty.
                        if (e.getVisibility() == View.VISIBLE) {
                            e.setText(String.format("%.2f", 100 * seekBar.getProgress() / (float) maxProgress));
                        }
                    }
                }
                else {
                    seekBar.setProgress(maxProgress);
                }
            }
            public void onStartTrackingTouch(android.widget.SeekBar seekBar) {
                if (resizeImageMode == 1) {
                    if (baseBitmap!= null && currentBitmap!= null) {
                        // With resizedefault=1 the controls are already visible, so a drag outside
                        // a crop session opens the full resize panel.
                        if (resizeDefault == 1 && !cropActive) {
                            closeOpenPanels();
                            showResizeControls();
                        }
                        // The snapshot is taken once at the start of a drag, so undo returns to
                        // the size before the whole drag rather than before the last step.
                        saveUndoState();
                        zoomView.setResizingOn(true);
                    }
                }
            }
            public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
                if (resizeImageMode == 1) {
                    zoomView.setResizingOn(false);
                }
            }
        });
    }

    /**
     * Each field derives the other two from baseBitmap's proportions and writes them into their
     * hints. Example: for a 1000 x 500 base, typing 400 in width sets the height hint to 200 and
     * the percent hint to 40.00.
     */
    public void setupDimensionInputs() { // Shows the width, height and percent inputs and keeps them in step.
        dimensionPanel.setVisibility(View.VISIBLE);
        widthInput.setOnBackPressedListener(this);
        heightInput.setOnBackPressedListener(this);
        percentInput.setOnBackPressedListener(this);
        // hints
        widthInput.setHint(String.valueOf(currentBitmap.getWidth()));
        heightInput.setHint(String.valueOf(currentBitmap.getHeight()));
        final float progress = seekBar.getProgress();
        final float percent = progress * 100.0f / maxProgress;
        percentInput.setHint(String.format("%.2f", percent));
        widthInput.addTextChangedListener(new android.text.TextWatcher() { // width -> height + percent
            public void afterTextChanged(android.text.Editable s) {
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The width field is expected to hold a whole number, and empty text is skipped.
                if (!s.toString().equals("")) {
                    widthInput.setHint(s.toString());
                    int width = Integer.parseInt(s.toString());
                    int height = Math.round(((float) baseBitmap.getHeight() * width) / baseBitmap.getWidth());
                    float percent = (100 * (float) width) / baseBitmap.getWidth();
                    // Clearing the other fields' text lets their hints show the derived values.
                    // Their watchers skip empty text, so this does not start a loop of updates.
                    heightInput.setText("");
                    heightInput.setHint(String.valueOf(height));
                    percentInput.setText("");
                    percentInput.setHint(String.format("%.2f", percent));
                }
            }
        });
        heightInput.addTextChangedListener(new android.text.TextWatcher() { // height -> width + percent
            public void afterTextChanged(android.text.Editable s) {
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().equals("")) {
                    heightInput.setHint(s.toString());
                    int height = Integer.parseInt(s.toString());
                    int width = Math.round(((float) baseBitmap.getWidth() * height) / baseBitmap.getHeight());
                    float percent = (100 * (float) height) / baseBitmap.getHeight();
                    widthInput.setText("");
                    widthInput.setHint(String.valueOf(width));
                    percentInput.setText("");
                    percentInput.setHint(String.format("%.2f", percent));
                }
            }
        });
        percentInput.addTextChangedListener(new android.text.TextWatcher() { // percent -> width + height
            public void afterTextChanged(android.text.Editable s) {
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            // A comma is accepted as the decimal mark, and text that is not a number is ignored.
            // Example: 25 on a 1000 x 500 base gives hints of 250 and 125.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().equals("")) {
                    float percent;
                    try {
                        percent = Float.parseFloat(s.toString().replace(',', '.'));
                    }
                    catch (NumberFormatException ex) {
                        return;
                    }
                    percentInput.setHint(s.toString());
                    int width = Math.round((percent * baseBitmap.getWidth()) / 100);
                    int height = Math.round((percent * baseBitmap.getHeight()) / 100);
                    widthInput.setText("");
                    widthInput.setHint(String.valueOf(width));
                    heightInput.setText("");
                    heightInput.setHint(String.valueOf(height));
                }
            }
        });
        // Enter or the Done action applies the values through onEditTextBackPressed and hides the
        // keyboard. Returning true consumes every editor action, and errors from parsing are
        // swallowed.
        widthInput.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {
            public boolean onEditorAction(android.widget.TextView exampleView, int actionId, android.view.KeyEvent event) {
                try {
                    if ((event != null && (event.getKeyCode() == android.view.KeyEvent.KEYCODE_ENTER))
                            || (actionId == android.view.inputmethod.EditorInfo.IME_ACTION_DONE)) {
                        onEditTextBackPressed();
                        android.view.inputmethod.InputMethodManager inputManager =
                                (android.view.inputmethod.InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (inputManager != null) {
                            inputManager.hideSoftInputFromWindow(widthInput.getWindowToken(), 0);
                        }
                    }
                }
                catch (Exception ex) {
                }
                return true;
            }
        });
        // height
        heightInput.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {
            public boolean onEditorAction(android.widget.TextView exampleView, int actionId, android.view.KeyEvent event) {
                try {
                    if ((event != null && (event.getKeyCode() == android.view.KeyEvent.KEYCODE_ENTER))
                            || (actionId == android.view.inputmethod.EditorInfo.IME_ACTION_DONE)) {
                        onEditTextBackPressed();
                        android.view.inputmethod.InputMethodManager inputManager =
                                (android.view.inputmethod.InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (inputManager != null) {
                            inputManager.hideSoftInputFromWindow(heightInput.getWindowToken(), 0);
                        }
                    }
                }
                catch (Exception ex) {
                }
                return true;
            }
        });
        // percent
        percentInput.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {
            public boolean onEditorAction(android.widget.TextView exampleView, int actionId, android.view.KeyEvent event) {
                try {
                    if ((event != null && (event.getKeyCode() == android.view.KeyEvent.KEYCODE_ENTER))
                            || (actionId == android.view.inputmethod.EditorInfo.IME_ACTION_DONE)) {
                        onEditTextBackPressed();
                        android.view.inputmethod.InputMethodManager inputManager =
                                (android.view.inputmethod.InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (inputManager != null) {
                            inputManager.hideSoftInputFromWindow(percentInput.getWindowToken(), 0);
                        }
                    }
                }
                catch (Exception ex) {
                }
                return true;
            }
        });
    }

    // Grid
    public void showToolGrid() { // Show the grid view with the tools you can use.
        // Resets the highlight index, since the grid is rebuilt without any highlighted cell.
        selectedPosition = -1;
        GridView gridView = (GridView) findViewById(AppIds.tool_grid);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(toolClickListener);
    }

    /**
     * Reads the bounds first. Images larger than the screen in either dimension are marked as
     * large and decoded through decodeSafely, and a null result stops loading. Smaller images are
     * decoded at their stored size, and an unreadable file becomes a white canvas the size of the
     * screen.
     */
    public void loadImage(String inputImagePath) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDensity = getResources().getDisplayMetrics().densityDpi;
            options.inTargetDensity = getResources().getDisplayMetrics().densityDpi;
            options.inJustDecodeBounds = true;
            options.inScaled = false;
            BitmapFactory.decodeFile(inputImagePath, options);
            int bmpWidth = options.outWidth;
            int bmpHeight = options.outHeight;
            if ((bmpWidth > 0) && (bmpHeight > 0)) {
                if ((bmpWidth > displayMetrics.widthPixels) || (bmpHeight > displayMetrics.heightPixels)) {
                    zoomView.setLargeImage(true);
                    BitmapUtils bitmapUtils = new BitmapUtils();
                    originalBitmap = bitmapUtils.decodeSafely(options, inputImagePath, this);
                    if (originalBitmap == null) {
                        return;
                    }
                    loadBitmaps();
                }
                else {
                    zoomView.setLargeImage(false);
                    // The same options are reused for the pixel decode, so inScaled false and the
                    // matching densities keep the bitmap at its file size.
                    options.inJustDecodeBounds = false;
                    originalBitmap = BitmapFactory.decodeFile(inputImagePath, options);
                    loadBitmaps();
                }
            }
            else {
                zoomView.setLargeImage(false);
                originalBitmap = Bitmap.createBitmap(displayMetrics.widthPixels, displayMetrics.heightPixels, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(originalBitmap);
                canvas.drawColor(Color.WHITE);
                loadBitmaps();
            }
            // historyState is set after any successful load, which allows one undo that swaps
            // identical copies.
            historyState = 1;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * After the bitmaps are cleared, the setProgress call fires the seek bar listener, which skips
     * rescaling because the bitmaps are null.
     */
    public void resetEditor() { // Reset the editor.
        closeOpenPanels();
        zoomView.reset();
        originalBitmap = null;
        baseBitmap = null;
        currentBitmap = null;
        undoBaseBitmap = null;
        undoCurrentBitmap = null;
        undoProgress = maxProgress;
        seekBar.setProgress(undoProgress);
    }

    /**
     * Returns the screen to plain panning: every panel and button is hidden, the input texts are
     * cleared, the overlay goes back to its auto mode without touch, and the zoom view gets touch
     * back. Clearing the inputs does not trigger the watchers' derived values because they skip
     * empty text.
     */
    public void closeOpenPanels() {
        applyButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        resizeControls.setVisibility(View.GONE);
        doneButton.setVisibility(View.GONE);
        editContainer.removeView(toolPanel);
        toolPanel = null;
        ((EditText) resizeControls.findViewById(AppIds.width_input)).setText("");
        ((EditText) resizeControls.findViewById(AppIds.height_input)).setText("");
        ((EditText) resizeControls.findViewById(AppIds.percent_input)).setText("");
        hideResizeControls();
        cropActive = false;
        editContainer.removeView(cropPanel);
        cropPanel = null;
        overlayView.setMode(overlayView.autoMode);
        overlayView.setTouchEnabled(false);
        zoomView.setTouchEnabled(true);
        sketchPanel.setVisibility(View.GONE);
        editContainer.removeView(extraPanel);
        extraPanel = null;
    }

    /**
     * Copies both bitmaps and the progress, and sets historyState to 1, so undo becomes available
     * and the previous redo is dropped.
     */
    public void saveUndoState() { // save the undo copies of the base and current images before editing
        undoBaseBitmap = Bitmap.createBitmap(baseBitmap, 0, 0, baseBitmap.getWidth(), baseBitmap.getHeight());
        undoCurrentBitmap = Bitmap.createBitmap(currentBitmap, 0, 0, currentBitmap.getWidth(), currentBitmap.getHeight());
        undoProgress = seekBar.getProgress();
        historyState = 1;
    }

    /**
     * Both sizes are clamped to between 1 and 4096 on large screens, or 2048 on others, and an
     * empty field keeps the current size. Example: on an 800 x 600 image, typing width 1000 gives
     * a 1000 x 600 white canvas with the old image at top left and a white strip 200 pixels wide
     * on the right.
     */
    public void initializeCanvas(View panelView) { // Initialize the canvas panel.
        final EditText widthEditText = (EditText) panelView.findViewById(AppIds.canvas_width_input);
        final EditText heightEditText = (EditText) panelView.findViewById(AppIds.canvas_height_input);
        Button okButton = (Button) panelView.findViewById(AppIds.canvas_ok_button);
        Button cancelButton = (Button) panelView.findViewById(AppIds.canvas_cancel_button);
        widthEditText.setHint(String.valueOf(currentBitmap.getWidth()));
        heightEditText.setHint(String.valueOf(currentBitmap.getHeight()));
        okButton.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                String widthString = widthEditText.getText().toString();
                String heightString = heightEditText.getText().toString();
                int width = !widthString.equals("") ? Integer.parseInt(widthString) : currentBitmap.getWidth();
                int height = !heightString.equals("") ? Integer.parseInt(heightString) : currentBitmap.getHeight();
                com.quaravel.roseslibrary.ImageEdit.ScreenSizeHelper screenSizeHelper = new ScreenSizeHelper();
                int maxSize = screenSizeHelper.isLarge(getApplicationContext()) == true ? 4096 : 2048;
                width = Math.max(1, Math.min(maxSize, width));
                height = Math.max(1, Math.min(maxSize, height));
                // Only the part of the current image that fits inside the new size is copied, so
                // shrinking the canvas trims the right and bottom edges.
                Bitmap original = Bitmap.createBitmap(currentBitmap, 0, 0, Math.min(width, currentBitmap.getWidth()), Math.min(height, currentBitmap.getHeight()));
                zoomView.reset();
                originalBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(originalBitmap);
                canvas.drawColor(Color.WHITE);
                canvas.drawBitmap(original, 0.0f, 0.0f, null);
                baseBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight());
                currentBitmap = Bitmap.createBitmap(baseBitmap, 0, 0, baseBitmap.getWidth(), baseBitmap.getHeight());
                undoBaseBitmap = Bitmap.createBitmap(baseBitmap, 0, 0, baseBitmap.getWidth(), baseBitmap.getHeight());
                undoCurrentBitmap = Bitmap.createBitmap(currentBitmap, 0, 0, currentBitmap.getWidth(), currentBitmap.getHeight());
                // The undo copies equal the new canvas and the progress returns to maximum, so
                // undo cannot bring back the previous image.
                undoProgress = maxProgress;
                zoomView.setBitmapFit(currentBitmap, viewWidth, viewHeight);
                zoomView.setImageBitmap(currentBitmap);
                closeOpenPanels();
                int progress = maxProgress;
                seekBar.setProgress(progress);
                toolContent.removeAllViews();
                drawerLayout.closeDrawers();
            }
        });
        cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                toolContent.removeAllViews();
                drawerLayout.closeDrawers();
            }
        });
    }

    @Override
    public void onCropEnd() {
        saveUndoState();
        Bitmap bitmap = Bitmap.createScaledBitmap(overlayView.editBitmap, baseBitmap.getWidth(), baseBitmap.getHeight(), true);
        BitmapUtils bitmapUtils = new BitmapUtils();
        currentBitmap = bitmapUtils.overlay(currentBitmap, overlayView.editBitmap, 0.0f, 0.0f);
        baseBitmap = bitmapUtils.overlay(baseBitmap, bitmap, 0.0f, 0.0f);
        zoomView.setBitmap(currentBitmap);
        zoomView.setImageBitmap(currentBitmap);
        onImageMetricsChanged(currentBitmap.getWidth(), currentBitmap.getHeight(), zoomView.matrixValues[0]);
    }

    @Override
    public void onCropResized(int width, int height) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(AppLayouts.activity_image_edit);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            imagePath = extras.getString("imagePath");
            features = extras.getString("features");
            values = extras.getString("values");
            destinationPath = extras.getString("destinationPath");
            outputFileName = extras.getString("outputFileName");
        }
        // Load layout/classes
        topBar = (LinearLayout) findViewById(AppIds.top_bar);

        applyButton = (ImageView) findViewById(AppIds.apply_button);
        cancelButton = (ImageView) findViewById(AppIds.cancel_button); // GONE BY DEFAULT
        applyButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                cancelEdit();
            }
        });

        resizeControls = (LinearLayout)findViewById(AppIds.resize_controls);
        resizeControls.setVisibility(View.GONE);
        seekBar = (SeekBar)findViewById(AppIds.seek_bar);
        // A maximum of 10000 gives scale steps of 0.01%.
        seekBar.setMax(10000);
        sizeLabel = (TextView) findViewById(AppIds.size_label);
        sketchPanel = (RelativeLayout) findViewById(AppIds.sketch_panel);
        sketchPanel.setVisibility(View.GONE);

        drawerLayout = (DrawerLayout) findViewById(AppIds.drawer_layout);
        toolContent = (FrameLayout) findViewById(AppIds.tool_content);
        toolGrid = (GridView) findViewById(AppIds.tool_grid);
        drawerLayout.addDrawerListener(drawerListener);

        widthInput = (CustomEditText) findViewById(AppIds.width_input);
        heightInput = (CustomEditText) findViewById(AppIds.height_input);
        percentInput = (CustomEditText) findViewById(AppIds.percent_input);

        dimensionPanel = (RelativeLayout)findViewById(AppIds.dimension_panel);
        doneButton = (Button) findViewById(AppIds.done_button);
        doneButton.setVisibility(View.GONE);
        editContainer = (RelativeLayout)findViewById(AppIds.edit_container);

        menuButton = (ImageView) findViewById(AppIds.menu_button);
        menuButton.setOnClickListener(openDrawerListener);

        imageArea = (RelativeLayout)findViewById(AppIds.image_area);

        bottomBar = (RelativeLayout)findViewById(AppIds.bottom_bar);

        zoomView = (ZoomImageView) findViewById(AppIds.zoom_view);
        zoomView.setListener(this);
        overlayView = (OverlayView) findViewById(AppIds.overlay_view);
        overlayView.setCropListener(this);

        displayMetrics = new android.util.DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Must run before the overlay setup below, because resizeBox, the box options and hasCrop
        // are read from the parsed strings.
        initTools(features, values);

        // Initialize the overlay view with values.
        overlayView.setResizableCropBox(resizeBox);
        overlayView.setBoxAspectRatio(boxAspectRatio);
        overlayView.initImageSize(boxWidth, boxHeight, 1.0f);
        overlayView.setCropBoxAuto(cropBoxAuto);
        overlayView.setCroppable(hasCrop);
        maxProgress = seekBar.getMax();
        int defaultProgress = maxProgress;
        seekBar.setProgress(defaultProgress);
        // The starting progress of 100% is saved, so setupSeekBar in refreshLayout restores it.
        savedProgress = seekBar.getProgress();
        refreshLayout();
    }

    /**
     * Layout parameters are set now, while sizing and image loading wait 300 ms in a posted
     * runnable, because the image area reports a size of 0 before layout. After a configuration
     * change the runnable refits the current bitmap, recentres the crop box or reapplies the
     * matrix for sketching.
     */
    public void refreshLayout() { // initialize the editor with a delay for the screen to load
        RelativeLayout.LayoutParams zoomParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageArea.setLayoutParams(zoomParams);
        imageArea.setGravity(Gravity.CENTER);
        // bottomBar
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomBar.setLayoutParams(bottomParams);
        setupSeekBar();
        int delay = 300; // ms
        editContainer.postDelayed(new Runnable() {
            public void run() {
                // width, height
                viewWidth = imageArea.getWidth();
                viewHeight = imageArea.getHeight();

                // set view sizes
                RelativeLayout.LayoutParams overlayParams = new RelativeLayout.LayoutParams(viewWidth, viewHeight);
                zoomView.setLayoutParams(overlayParams);
                RelativeLayout.LayoutParams overlayParams2 = new RelativeLayout.LayoutParams(viewWidth, viewHeight);
                overlayView.setLayoutParams(overlayParams2);
                overlayView.updateViewSize(viewWidth, viewHeight);

                if (firstLoad) {
                    resetEditor();
                    loadImage(imagePath);
                    firstLoad = false;
                }
                else {
                    if (baseBitmap != null && currentBitmap != null) {
                        zoomView.setBitmapFit(currentBitmap, viewWidth, viewHeight);
                        zoomView.setViewSize(viewWidth, viewHeight);
                        zoomView.matrix.getValues(zoomView.matrixValues);
                        overlayView.configureImage(currentBitmap.getWidth(), currentBitmap.getHeight(), zoomView.matrixValues[0], viewWidth, viewHeight, overlayView.mode);
                        if (overlayView.mode == overlayView.MODE_CROP) {
                            overlayView.centerCropRect();
                        }
                        else if (overlayView.mode == overlayView.MODE_EDIT) {
                            overlayView.setMatrix(zoomView.matrix);
                            overlayView.invalidate();
                        }
                    }
                    zoomView.setOnOrientationChange(false);
                }
            }

        }, delay);
    }

    // Applies the width, height or percent entered in the resize inputs.
    @Override
    public void onEditTextBackPressed() {
        // An empty field falls back to its hint, which the watchers keep at the derived value, so
        // whichever field was typed last decides the result.
        CustomEditText widthEditText = (CustomEditText) findViewById(AppIds.width_input);
        CustomEditText heightEditText = (CustomEditText) findViewById(AppIds.height_input);
        CustomEditText percentEditText = (CustomEditText) findViewById(AppIds.percent_input);
        String widthString = !widthEditText.getText().toString().equals("") ? widthEditText.getText().toString() : widthEditText.getHint().toString();
        String heightString = !heightEditText.getText().toString().equals("") ? heightEditText.getText().toString() : heightEditText.getHint().toString();
        String percentString = !percentEditText.getText().toString().equals("") ? percentEditText.getText().toString() : percentEditText.getHint().toString();
        int width = Integer.parseInt(widthString);
        int height = Integer.parseInt(heightString);
        float percent = Float.parseFloat(percentString.replace(',', '.'));
        // A snapshot is taken only when the requested scale differs from the current progress, so
        // confirming the same size does not overwrite the undo step.
        if (Math.round(maxProgress * percent / 100) != seekBar.getProgress()) {
            saveUndoState();
        }
        // Anything larger than the base size is reset to 100%. A scale below 10% in any measure is
        // raised to progress 1000. Otherwise progress becomes round(maxProgress * percent / 100).
        // Example: 37.5 gives progress 3750 and the text "37.50".
        if (width > baseBitmap.getWidth() || height > baseBitmap.getHeight() || percent > 100) { // larger than the original: back to 100%
            // Resizing is switched on around setProgress, so the zoom view handles the rescale the
            // same way as during a drag.
            zoomView.setResizingOn(true);
            seekBar.setProgress(maxProgress);
            zoomView.setResizingOn(false);
            percentEditText.setText(String.format("%.2f", 100.0f));
        }
        else {
            if (width < baseBitmap.getWidth() / 10.0f || height < baseBitmap.getHeight() / 10.0f || percent < 10) { // below 10%: clamp to 10%
                zoomView.setResizingOn(true);
                seekBar.setProgress(Math.round(maxProgress / 10.0f));
                zoomView.setResizingOn(false);
                percentEditText.setText(String.format("%.2f", 100 * seekBar.getProgress() / (float) maxProgress));
            }
            else {
                zoomView.setResizingOn(true);
                seekBar.setProgress(Math.round(maxProgress * percent / 100));
                zoomView.setResizingOn(false);
                percentEditText.setText(String.format("%.2f", 100 * seekBar.getProgress() / (float) maxProgress));
            }
        }
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the current progress, tells the zoom view an orientation change is under way, and
        // re-measures through refreshLayout. firstLoad is false by then, so the image is refitted
        // rather than reloaded.
        savedProgress = seekBar.getProgress();
        zoomView.setOnOrientationChange(true);
        refreshLayout();
    }
}
