package com.jallevan.perfectwerewolf;

import android.content.Context;
import android.widget.ImageView;

/**
 * A catalog thumbnail or the lock overlay over one.
 */
public class HImageView extends ImageView {

    public HImageView(Context context) {
        super(context);
    }
}
