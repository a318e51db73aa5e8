// Stand-in for the VK SDK's share dialog: it shows the text, the link and the first image, and
// Post reports a new post id without reaching VK.
package com.vk.sdk.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.ImageView;

import com.vk.sdk.api.photo.VKUploadImage;

public class VKShareDialog extends DialogFragment {

    public interface VKShareDialogListener {
        void onVkShareComplete(int postId);

        void onVkShareCancel();
    }

    private static int lastPostId = 0;
    private VKUploadImage[] images = new VKUploadImage[0];
    private CharSequence text = "";
    private String linkTitle = "", linkUrl = "";
    private VKShareDialogListener listener;

    public VKShareDialog setAttachmentImages(VKUploadImage[] images) {
        this.images = images;
        return this;
    }

    public VKShareDialog setText(CharSequence text) {
        this.text = text;
        return this;
    }

    public VKShareDialog setAttachmentLink(String title, String url) {
        linkTitle = title;
        linkUrl = url;
        return this;
    }

    public VKShareDialog setShareDialogListener(VKShareDialogListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ImageView preview = new ImageView(getActivity());
        if (images.length > 0)
            preview.setImageBitmap(images[0].image);
        return new AlertDialog.Builder(getActivity())
                .setMessage(text + "\n" + linkTitle + " " + linkUrl)
                .setView(preview)
                .setPositiveButton("Post", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Post ids here are one counter shared by all dialogs, starting at 1 in
                        // each process, not the ids VK gives wall posts.
                        listener.onVkShareComplete(++lastPostId);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onVkShareCancel();
                    }
                })
                .create();
    }
}
