package com.quaravel.roseslibrary.ImageEdit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.synetra.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class ClsImageEditActivityTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** Opens the editor on a picture whose left half is red and right half blue, or with no picture on a blank canvas. */
    private ClsImageEditActivity open(String features, String values, int width, int height) throws Exception {
        Intent intent = new Intent()
                .putExtra("features", features)
                .putExtra("values", values)
                .putExtra("destinationPath", temp.getRoot().getAbsolutePath())
                .putExtra("outputFileName", "edited.jpg");
        if (width > 0) {
            File input = new File(temp.getRoot(), "picture.png");
            write(input, width, height);
            intent.putExtra("imagePath", input.getAbsolutePath());
        }
        ClsImageEditActivity editor = Robolectric.buildActivity(ClsImageEditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return editor;
    }

    private static void write(File file, int width, int height) throws Exception {
        BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                picture.setRGB(x, y, x < width / 2 ? 0xFF0000 : 0x0000FF);
            }
        }
        ImageIO.write(picture, "png", file);
    }

    private static java.util.List<Object> tags(ClsImageEditActivity editor) {
        GridView grid = editor.findViewById(R.id.tool_grid);
        java.util.List<Object> tags = new java.util.ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            tags.add(grid.getAdapter().getView(i, null, grid).getTag());
        }
        return tags;
    }

    private static void tool(ClsImageEditActivity editor, String tag) {
        GridView grid = editor.findViewById(R.id.tool_grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (tag.equals(cell.getTag())) {
                grid.performItemClick(cell, i, i);
                return;
            }
        }
        throw new AssertionError("no tool " + tag);
    }

    @Test
    public void editAnImageAndSaveIt() throws Exception {
        ClsImageEditActivity editor = open("resize,crop,rotate,greyscale,flip,draw", "resizeimage=1", 40, 20);
        tool(editor, "rotate");
        tool(editor, "fliph");
        tool(editor, "greyscale");
        tool(editor, "save");

        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        String saved = shadowOf(editor).getResultIntent().getStringExtra("strFilePath");
        assertEquals(new File(temp.getRoot(), "edited.jpg").getAbsolutePath(), saved);
        Bitmap result = BitmapFactory.decodeFile(saved);
        assertEquals(20, result.getWidth());
        assertEquals(40, result.getHeight());
    }

    @Test
    public void cropCutsTheBoxAndUndoRedoSwapItBack() throws Exception {
        ClsImageEditActivity editor = open("crop", "boxwidth=40,boxheight=30", 80, 60);
        tool(editor, "crop");
        editor.findViewById(R.id.apply_button).performClick();
        assertEquals(40, editor.currentBitmap.getWidth());
        assertEquals(30, editor.currentBitmap.getHeight());

        tool(editor, "undo");
        assertEquals(80, editor.currentBitmap.getWidth());
        tool(editor, "redo");
        assertEquals(40, editor.currentBitmap.getWidth());
    }

    @Test
    public void onlyTheListedToolsAndTheirValuesTakeEffect() throws Exception {
        ClsImageEditActivity editor = open("rotate", "cropwithresize=1", 40, 20);
        assertEquals(java.util.List.of("rotate", "onex", "fit", "restart", "undo", "redo", "save"), tags(editor));
        assertEquals(0, editor.cropWithResize);
    }

    @Test
    public void withNoValuesTheToolsStillShow() throws Exception {
        ClsImageEditActivity editor = open("crop", "", 80, 60);
        assertTrue(tags(editor).contains("crop"));
    }

    /** A decimal comma, as typed where the locale writes one, gives the size as a dot would. */
    @Test
    public void aPercentWithADecimalCommaSetsTheSize() throws Exception {
        ClsImageEditActivity editor = open("resize", "resizeimage=1", 40, 20);
        tool(editor, "resize");
        editor.percentInput.setText("12,5");
        assertEquals("5", editor.widthInput.getHint().toString());
    }

    /** Pixels are real only in native graphics, whose file reading this JVM refuses, hence no picture. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aStrokeIsDrawnThenFlippedAndGreyed() throws Exception {
        ClsImageEditActivity editor = open("flip,greyscale,draw", "resizeimage=0", 0, 0);
        int width = editor.currentBitmap.getWidth();
        assertEquals(Color.WHITE, editor.currentBitmap.getPixel(20, 50));
        tool(editor, "sketch");
        OverlayView overlay = editor.findViewById(R.id.overlay_view);
        float[] m = editor.zoomView.matrixValues;
        float x = m[2] + 20 * m[0];
        long now = SystemClock.uptimeMillis();
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, m[5] + 20 * m[4], 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, m[5] + 100 * m[4], 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, m[5] + 100 * m[4], 0));
        assertEquals(Color.BLUE, editor.currentBitmap.getPixel(20, 50));

        tool(editor, "fliph");
        assertEquals(Color.WHITE, editor.currentBitmap.getPixel(20, 50));
        assertEquals(Color.BLUE, editor.currentBitmap.getPixel(width - 1 - 20, 50));

        tool(editor, "greyscale");
        int grey = editor.currentBitmap.getPixel(width - 1 - 20, 50);
        assertNotEquals(Color.WHITE, grey);
        assertEquals(Color.red(grey), Color.blue(grey));
        assertEquals(Color.green(grey), Color.blue(grey));
    }
}
