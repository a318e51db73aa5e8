/*
 * Helpers and tests for MainActivity under Robolectric with native graphics. The helpers launch
 * the activity, click views and drain the main looper, read private fields by reflection, locate
 * the catalog grid and feed camera results back. The other test classes import these helpers
 * statically. The tests here check the start layout and catalog grid, camera and gallery input,
 * back and menu keys, and the hash.
 */
package com.jallevan.perfectwerewolf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jallevan.editor.ImageEditorFragment;
import com.viewpagerindicator.IconPageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /** Starts the app as Android does: created, shown, then given the window focus. */
    static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling runs posted work, such as a dialog answer, so assertions see its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int state(MainActivity activity) {
        // gameState is private and read by reflection; tests compare it with the values 0, 2, 4
        // and 5 as observed after each step.
        return ReflectionHelpers.<Integer>getField(activity, "gameState");
    }

    /** What the editor draws now. */
    static Bitmap result(MainActivity activity) {
        // bg holds the ImageEditorFragment, and getResult renders its current layers anew on every
        // call, unlike the activity's bitmap field, which keeps the render made at Done.
        return ReflectionHelpers.<ImageEditorFragment>getField(activity, "bg").getResult();
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The catalog page: thumbnails, each locked one followed by its lock overlay. */
    static ViewGroup grid(Activity activity) {
        ViewPager pager = (ViewPager) ((ViewGroup) activity.findViewById(R.id.tlist)).getChildAt(0);
        // tlist's first child is the ViewPager, the pager's first child is the only page, and that
        // page's first child is the grid.
        return (ViewGroup) ((ViewGroup) pager.getChildAt(0)).getChildAt(0);
    }

    static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // A solid colour saved as PNG, which is lossless, so the decoded pixels equal the colour
        // exactly.
        bitmap.eraseColor(color);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }

    /** start_btn, then the camera's picture coming back from ChooserCameraActivity. */
    static void takePhoto(MainActivity activity, Intent result) {
        click(activity, R.id.start_btn);
        // Checks that start_btn launches ChooserCameraActivity, then answers for it with RESULT_OK
        // and the given intent without running it.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ChooserCameraActivity.class.getName(), request.getComponent().getClassName());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsMenuOverCatalog() {
        MainActivity activity = launch();
        assertTrue(shown(activity, R.id.menu));
        assertTrue(shown(activity, R.id.catlist));
        assertFalse(shown(activity, R.id.editor_layout));
        assertFalse(ShadowLog.getLogsForTag("AdView").isEmpty());
        assertTrue(((ViewGroup) activity.findViewById(R.id.thumbs_cat)).getChildAt(0) instanceof IconPageIndicator);

        ViewGroup tlist = (ViewGroup) activity.findViewById(R.id.tlist);
        assertEquals(1, ((ViewPager) tlist.getChildAt(0)).getAdapter().getCount());
        ViewGroup grid = grid(activity);
        // 35 thumbnails and a lock over each from the seventh on.
        assertEquals(35 + 29, grid.getChildCount());
        // With three cells per row, item 4 falls in row 1, column 1, so its left and top margins
        // are each one cell.
        int cell = tlist.getWidth() / 3;
        RelativeLayout.LayoutParams fifth = (RelativeLayout.LayoutParams) grid.getChildAt(4).getLayoutParams();
        assertEquals(cell, fifth.width);
        assertEquals(cell, fifth.leftMargin);
        assertEquals(cell, fifth.topMargin);
        // Item 6 sits at index 6 and its lock at 7. Each lock is tagged "unlocked_0_" plus its
        // item's number, up to item 34's lock at index 63.
        assertEquals("unlocked_0_6", grid.getChildAt(7).getTag());
        assertEquals("unlocked_0_34", grid.getChildAt(63).getTag());
    }

    @Test
    public void freeThumbnailOpensItsItemInEditor() {
        MainActivity activity = launch();
        // Index 0 is a free thumbnail with no lock over it.
        grid(activity).getChildAt(0).performClick();
        assertEquals(4, state(activity));
        assertTrue(shown(activity, R.id.editor_layout));
        assertFalse(shown(activity, R.id.catlist));
        assertFalse(shown(activity, R.id.menu));
    }

    @Test
    public void cameraPhotoOpensEditorAndBadOrCancelledPhotoReturnsToMenu() {
        MainActivity activity = launch();
        takePhoto(activity, new Intent().putExtra("bitmap", png(Color.GREEN)));
        assertEquals(4, state(activity));
        assertTrue(shown(activity, R.id.editor_layout));

        activity = launch();
        // Three bytes do not decode as an image, so the activity returns to state 0 with the menu
        // shown.
        takePhoto(activity, new Intent().putExtra("bitmap", new byte[] {1, 2, 3}));
        assertEquals(0, state(activity));
        assertTrue(shown(activity, R.id.menu));

        activity = launch();
        // A result with no "bitmap" extra at all also ends in state 0.
        takePhoto(activity, new Intent().putExtra("other", 1));
        assertEquals(0, state(activity));

        // Cancelled in the chooser: back to the menu, not to the save menu.
        activity = launch();
        click(activity, R.id.start_btn);
        // A cancelled result with null data. No idle follows, and the state stays 0 without the
        // save menu appearing.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(0, state(activity));
        assertFalse(shown(activity, R.id.saveMenu));
    }

    @Test
    public void chooserCameraReturnsCameraPictureAsBytes() {
        ChooserCameraActivity chooser = Robolectric.buildActivity(ChooserCameraActivity.class).setup().get();
        Intent capture = shadowOf(chooser).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Bitmap photo = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        // ChooserCameraActivity reads the Bitmap from the "data" extra and compresses it to PNG
        // bytes. A decoded width of 8 shows the same picture came back.
        shadowOf(chooser).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", photo));

        // The activity finishes itself right after setting its result.
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        byte[] bytes = shadowOf(chooser).getResultIntent().getByteArrayExtra("bitmap");
        assertEquals(8, android.graphics.BitmapFactory.decodeByteArray(bytes, 0, bytes.length).getWidth());
    }

    /** The gallery's provider: the DATA column holds the path of the picked URI. */
    public static class Gallery extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One row holding the URI's path, so a URI whose path is a file's path resolves to
            // that file. The row has one value, so it fits a one-column projection.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {uri.getPath()});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void galleryPictureOpensEditorAndUnreadableOneShowsToast() throws Exception {
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        File picture = File.createTempFile("picked", ".png");
        FileOutputStream out = new FileOutputStream(picture);
        out.write(png(Color.BLUE));
        out.close();

        MainActivity activity = launch();
        click(activity, R.id.gallery);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery" + picture)));
        assertEquals(4, state(activity));
        assertNull(ShadowToast.getLatestToast());

        activity = launch();
        click(activity, R.id.gallery);
        pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // No such file exists, so the picture cannot be read; the activity shows the gallery_fail
        // toast and stays at state 0.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/missing.png")));
        assertEquals(activity.getString(R.string.gallery_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(0, state(activity));
    }

    @Test
    public void navigationAndKeys() {
        MainActivity activity = launch();
        takePhoto(activity, new Intent().putExtra("bitmap", png(Color.GREEN)));
        // Back while editing leaves the state at 4, and the menu key is reported as handled.
        activity.onBackPressed();
        assertEquals(4, state(activity));
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));

        click(activity, R.id.editor_done);
        assertEquals(5, state(activity));
        // back2cat returns from the save menu to editing with the layers kept, so the result is
        // still green.
        click(activity, R.id.back2cat);
        assertEquals(4, state(activity));
        assertEquals(Color.GREEN, result(activity).getPixel(0, 0));

        click(activity, R.id.editor_done);
        // Back from the save menu goes straight to state 0 with the menu shown.
        activity.onBackPressed();
        assertEquals(0, state(activity));
        assertTrue(shown(activity, R.id.menu));

        click(activity, R.id.editor_done);
        click(activity, R.id.repeat);
        assertEquals(0, state(activity));
        // repeat clears the editor, so the render is transparent: 0.
        assertEquals(0, result(activity).getPixel(0, 0));

        // Back at the menu in state 0 finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void hashIsSha1InLowercaseHex() {
        String expected = "a9993e364706816aba3e25717850c26c9cd0d89d";
        // The String form and the byte-array form must give the same digest for the UTF-8 bytes of
        // "abc".
        assertEquals(expected, MainActivity.getHash("abc"));
        assertEquals(expected, MainActivity.getHash("abc".getBytes(StandardCharsets.UTF_8)));
    }
}
