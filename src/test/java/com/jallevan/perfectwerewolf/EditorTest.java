/*
 * Drives MainActivity's editing flow through its buttons. A camera photo becomes the fixed
 * background, a catalog item goes over it, Done renders the picture, and drags are checked both
 * after finishing and after going back to editing. Native graphics mode makes pixel reads return
 * what was actually drawn.
 */
package com.jallevan.perfectwerewolf;

import static com.jallevan.perfectwerewolf.MainActivityTest.click;
import static com.jallevan.perfectwerewolf.MainActivityTest.grid;
import static com.jallevan.perfectwerewolf.MainActivityTest.launch;
import static com.jallevan.perfectwerewolf.MainActivityTest.png;
import static com.jallevan.perfectwerewolf.MainActivityTest.result;
import static com.jallevan.perfectwerewolf.MainActivityTest.shown;
import static com.jallevan.perfectwerewolf.MainActivityTest.state;
import static com.jallevan.perfectwerewolf.MainActivityTest.takePhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {

    /**
     * One down, one move and one up. ImageEditor adds the move's delta to the item under the
     * finger, so the item's offset changes by (toX - x, toY - y).
     */
    private static void drag(View view, float x, float y, float toX, float toY) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void photoWithItemIsEditedAndFinished() {
        MainActivity activity = launch();
        // A solid green 40x30 PNG. The photo fills the whole editor as the fixed layer, so every
        // pixel the item does not cover stays green.
        takePhoto(activity, new Intent().putExtra("bitmap", png(Color.GREEN)));
        click(activity, R.id.editor_add);
        assertEquals(2, state(activity));
        assertTrue(shown(activity, R.id.catlist));
        grid(activity).getChildAt(0).performClick();
        // The item is drawn centred at its own size, and the test expects its top-left pixel
        // colour at the editor's centre.
        int item = BitmapFactory.decodeResource(activity.getResources(), R.drawable.im_1).getPixel(0, 0);

        click(activity, R.id.editor_done);
        assertEquals(5, state(activity));
        assertTrue(shown(activity, R.id.saveMenu));
        View editor = activity.findViewById(R.id.image_editor);
        // After Done, the activity's bitmap field holds the render, sized like the editor.
        Bitmap bitmap = ReflectionHelpers.getField(activity, "bitmap");
        assertEquals(editor.getWidth(), bitmap.getWidth());
        assertEquals(editor.getHeight(), bitmap.getHeight());
        int cx = editor.getWidth() / 2, cy = editor.getHeight() / 2;
        assertEquals(Color.GREEN, bitmap.getPixel(0, 0));
        assertEquals(item, bitmap.getPixel(cx, cy));

        // Finished: a drag changes nothing.
        drag(editor, cx, cy, cx, cy + 100);
        // In FINAL mode ImageEditor.onTouchEvent returns false before touching any offset, so the
        // centre still shows the item.
        assertEquals(item, result(activity).getPixel(cx, cy));

        // Back to editing with the layers kept; now the drag moves the item.
        click(activity, R.id.editor_undone);
        assertEquals(4, state(activity));
        // Undone restores EDIT mode with the layers kept, and the 100 px drag moves the item down
        // 100 px. The centre turns green and the item's colour appears at (cx, cy + 100).
        drag(editor, cx, cy, cx, cy + 100);
        assertEquals(Color.GREEN, result(activity).getPixel(cx, cy));
        assertEquals(item, result(activity).getPixel(cx, cy + 100));

        click(activity, R.id.editor_back);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.really_quit), shadowOf(dialog).getMessage());
        // The answer takes effect only once the main looper idles.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, state(activity));
        // The layers are cleared, and a fresh ARGB_8888 bitmap with nothing drawn on it reads 0 at
        // every pixel.
        assertEquals(0, result(activity).getPixel(cx, cy));
    }
}
