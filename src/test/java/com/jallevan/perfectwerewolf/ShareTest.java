/*
 * Tests each action in the save menu after a green camera photo has been finished: saving to the
 * public pictures folder, Instagram or a chooser, the plain share, the more-apps link and the VK
 * dialog. Saves and shares hand over a JPEG named t_ plus digits, whose decoded size must match
 * the activity's bitmap. finished decides whether the storage permission is granted, and
 * activityOf makes an intent resolvable in the shadow package manager.
 */
package com.jallevan.perfectwerewolf;

import static com.jallevan.perfectwerewolf.MainActivityTest.click;
import static com.jallevan.perfectwerewolf.MainActivityTest.launch;
import static com.jallevan.perfectwerewolf.MainActivityTest.png;
import static com.jallevan.perfectwerewolf.MainActivityTest.takePhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.vk.sdk.api.photo.VKUploadImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

    /** The save menu over a finished photo, with the storage permission granted or not. */
    private static MainActivity finished(boolean granted) {
        MainActivity activity = launch();
        takePhoto(activity, new Intent().putExtra("bitmap", png(Color.GREEN)));
        click(activity, R.id.editor_done);
        // The permission is granted after Done, before any save-menu button is clicked.
        if (granted)
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return activity;
    }

    private static String caption(MainActivity activity) {
        // Title, description, hash and url, in that order, joined by single spaces. The VK text
        // leaves out the title.
        return activity.getString(R.string.post_title) + " " + activity.getString(R.string.post_desc) + " "
                + activity.getString(R.string.hash) + " " + activity.getString(R.string.url);
    }

    /** The JPEG handed over decodes to the result's size. */
    private static void assertResultJpeg(MainActivity activity, File file, String folder) {
        Bitmap result = ReflectionHelpers.getField(activity, "bitmap");
        assertEquals(folder, file.getParent());
        // For example t_123.jpg. The name must hold one or more digits.
        assertTrue(file.getName().matches("t_\\d+\\.jpg"));
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        // Only the size is compared, since JPEG is lossy and pixels can shift.
        assertEquals(result.getWidth(), saved.getWidth());
        assertEquals(result.getHeight(), saved.getHeight());
    }

    private static ResolveInfo activityOf(String packageName) {
        // A package and an activity name are enough for the shadow package manager to list this
        // entry as a match for an intent.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        return info;
    }

    @Test
    public void saveWritesJpegToPicturesOnlyWithPermission() {
        String folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/perfectwerewolf";
        MainActivity activity = finished(false);
        click(activity, R.id.save);
        // Without the permission the activity asks for it with request code 1000 and writes
        // nothing.
        assertEquals(1000, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(new File(folder).exists());

        activity = finished(true);
        click(activity, R.id.save);
        File[] files = new File(folder).listFiles();
        // Exactly one file in the folder after a single save.
        assertEquals(1, files.length);
        assertResultJpeg(activity, files[0], folder);
        // The first broadcast asks the media scanner to scan the saved file.
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(files[0]), scan.getData());
        assertEquals(activity.getString(R.string.saved), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void instagramGetsJpegDirectlyWhenInstalledElseChooser() {
        MainActivity activity = finished(true);
        // Shares go to the app's own external pictures folder, not the public one that save writes
        // to.
        String folder = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/perfectwerewolf";
        click(activity, R.id.instagram);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertEquals(caption(activity), send.getStringExtra(Intent.EXTRA_TEXT));
        assertResultJpeg(activity, new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()), folder);

        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("image/*"), activityOf("com.instagram.android"));
        click(activity, R.id.instagram);
        send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.instagram.android", send.getPackage());
    }

    @Test
    public void shareSendsJpegWithCaption() {
        MainActivity activity = finished(true);
        click(activity, R.id.share);
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(caption(activity), send.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a file: URI pointing straight at the JPEG.
        assertEquals("file", stream.getScheme());
        assertResultJpeg(activity, new File(stream.getPath()),
                activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/perfectwerewolf");
    }

    @Test
    public void moreAppsOpensMarketElseWeb() {
        MainActivity activity = finished(false);
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Sample+Studio"));
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:Sample+Studio"));
        // With checkActivities on, starting an intent that nothing resolves throws. Only the web
        // search resolves at first, so the web intent is the one started.
        shadowOf(activity.getApplication()).checkActivities(true);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, activityOf("browser"));
        click(activity, R.id.other);
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());

        // With the market intent resolvable as well, the market search is the one opened.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, activityOf("store"));
        click(activity, R.id.other);
        assertEquals(market.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void vkSignsInThenShowsShareDialog() {
        MainActivity activity = finished(true);
        click(activity, R.id.vk);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("VK_SHARE_DIALOG"));

        // The share dialog appears only after a delay; 200 ms of idling brings it up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Object dialog = activity.getSupportFragmentManager().findFragmentByTag("VK_SHARE_DIALOG");
        String text = activity.getString(R.string.post_desc) + " " + activity.getString(R.string.hash) + " " + activity.getString(R.string.url);
        // The message starts with the VK text and may go on past it.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith(text));
        VKUploadImage image = ReflectionHelpers.<VKUploadImage[]>getField(dialog, "images")[0];
        // The upload holds the very Bitmap object the activity keeps, not a copy, and sends it as
        // PNG.
        assertSame(ReflectionHelpers.getField(activity, "bitmap"), image.image);
        assertEquals(Bitmap.CompressFormat.PNG, image.parameters.format);
    }
}
