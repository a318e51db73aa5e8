/*
 * Wraps the ImageEditor view with Back, Add, Done and Undone buttons and forwards each click to
 * the callback the host supplies. setEditorMode changes the editor's mode, which decides whether
 * it takes drags, and shows either the three editing buttons or the Undone button alone. Pictures
 * reach the editor through addImageResource or addImageBitmap, and getResult renders what it
 * shows. reset, the add methods, setEditorMode and getResult all use the editor and button fields
 * that onCreateView assigns, so they need that method to have run first.
 */
package com.jallevan.editor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jallevan.perfectwerewolf.R;

/**
 * Holds the ImageEditor and its buttons: Back, Add and Done while editing, and one button back to
 * editing once the picture is final. Each button is reported to the callback.
 */
public class ImageEditorFragment extends Fragment {

    public interface ImageEditorCallback {
        void ImageEditorAdd();
        void ImageEditorDone();
        void ImageEditorUnDone();
        void ImageEditorBack();
    }

    /**
     * Set through setCallback and used by the click listener with no null check, so it must be set
     * before any button can be clicked.
     */
    private ImageEditorCallback callback;
    private ImageEditor editor;
    private View back, add, done, undone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_editor, container, false);
        editor = (ImageEditor) v.findViewById(R.id.image_editor);
        back = v.findViewById(R.id.editor_back);
        add = v.findViewById(R.id.editor_add);
        done = v.findViewById(R.id.editor_done);
        undone = v.findViewById(R.id.editor_undone);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the four buttons share this listener, so a view that is not back, add or
                // done must be undone.
                if (view == back)
                    callback.ImageEditorBack();
                else if (view == add)
                    callback.ImageEditorAdd();
                else if (view == done)
                    callback.ImageEditorDone();
                else
                    callback.ImageEditorUnDone();
            }
        };
        back.setOnClickListener(listener);
        add.setOnClickListener(listener);
        done.setOnClickListener(listener);
        undone.setOnClickListener(listener);
        // The fragment starts in EDIT: Back, Add and Done show, Undone is gone, and the editor
        // accepts drags.
        setEditorMode(ImageEditor.Mode.EDIT);
        return v;
    }

    public void setCallback(ImageEditorCallback callback) {
        this.callback = callback;
    }

    public void reset() {
        editor.reset();
    }

    /**
     * Adds a catalog item that the user moves.
     */
    public void addImageResource(int resId) {
        // The one-argument form always adds a movable layer.
        addImageResource(resId, true);
    }

    public void addImageResource(int resId, boolean movable) {
        // decodeResource returns null when the resource cannot be decoded, and
        // ImageEditor.addImage then throws when it reads the size.
        addImageBitmap(BitmapFactory.decodeResource(getResources(), resId), movable);
    }

    /**
     * movable false makes the picture a fixed layer fitted to the whole editor.
     */
    public void addImageBitmap(Bitmap bitmap, boolean movable) {
        editor.addImage(bitmap, movable);
    }

    public void setEditorMode(ImageEditor.Mode mode) {
        editor.setMode(mode);
        // Mode has two values, so exactly one group shows: EDIT gives Back, Add and Done VISIBLE
        // and Undone GONE, and FINAL gives the reverse.
        int edit = mode == ImageEditor.Mode.EDIT ? View.VISIBLE : View.GONE;
        back.setVisibility(edit);
        add.setVisibility(edit);
        done.setVisibility(edit);
        undone.setVisibility(mode == ImageEditor.Mode.FINAL ? View.VISIBLE : View.GONE);
    }

    public Bitmap getResult() {
        // Renders at the editor's current size, so the editor must already be laid out;
        // Bitmap.createBitmap rejects a width or height of 0.
        return editor.getResult();
    }
}
