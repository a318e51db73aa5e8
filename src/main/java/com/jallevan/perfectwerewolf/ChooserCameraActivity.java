package com.jallevan.perfectwerewolf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;

/**
 * Asks the device's camera app for a picture and hands it back to MainActivity as PNG bytes under
 * "bitmap". A cancelled camera app gives RESULT_CANCELED.
 */
public class ChooserCameraActivity extends Activity {

    private static final int TAKE_PICTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.PNG, 100, bytes);
            setResult(RESULT_OK, new Intent().putExtra("bitmap", bytes.toByteArray()));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
