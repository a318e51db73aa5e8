package com.jallevan.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the added images as layers, in the order they were added. A fixed layer is fitted to the
 * whole editor; an item starts in the middle at its own size and, in EDIT mode, is moved by a
 * finger dragging on it.
 */
public class ImageEditor extends View {

    public enum Mode { EDIT, FINAL }

    private static class Layer {
        Bitmap bitmap;
        boolean movable;
        int width, height;
        // The item's offset from the middle of the editor.
        float dx = 0, dy = 0;
    }

    private List<Layer> layers = new ArrayList<Layer>();
    private Mode mode = Mode.EDIT;
    private Layer dragged = null;
    private float lastX, lastY;

    public ImageEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The size is read here, so a null bitmap throws before anything is added.
     */
    public void addImage(Bitmap bitmap, boolean movable) {
        Layer layer = new Layer();
        layer.width = bitmap.getWidth();
        layer.height = bitmap.getHeight();
        layer.bitmap = bitmap;
        layer.movable = movable;
        layers.add(layer);
        invalidate();
    }

    public void reset() {
        layers.clear();
        dragged = null;
        invalidate();
    }

    public void setMode(Mode mode) {
        this.mode = mode;
        dragged = null;
    }

    private Rect bounds(Layer layer) {
        if (!layer.movable)
            return new Rect(0, 0, getWidth(), getHeight());
        int left = (int) ((getWidth() - layer.width) / 2 + layer.dx);
        int top = (int) ((getHeight() - layer.height) / 2 + layer.dy);
        return new Rect(left, top, left + layer.width, top + layer.height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Layer layer : layers)
            canvas.drawBitmap(layer.bitmap, null, bounds(layer), null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode != Mode.EDIT)
            return false;
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The topmost item under the finger is the one that moves.
                dragged = null;
                for (int i = layers.size() - 1; i >= 0 && dragged == null; i--)
                    if (layers.get(i).movable && bounds(layers.get(i)).contains((int) x, (int) y))
                        dragged = layers.get(i);
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragged != null) {
                    dragged.dx += x - lastX;
                    dragged.dy += y - lastY;
                    invalidate();
                }
                break;
            default:
                dragged = null;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    /**
     * Draws the layers, as shown, into a new bitmap of the editor's size.
     */
    public Bitmap getResult() {
        Bitmap result = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        onDraw(new Canvas(result));
        return result;
    }
}
