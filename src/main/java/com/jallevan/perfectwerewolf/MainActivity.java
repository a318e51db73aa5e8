/*
 * Runs a photo-editing flow with a start menu, a paged catalog of overlay images, an embedded
 * image editor and a result screen that saves or shares the edited picture. Every screen change
 * goes through setGameState, which switches view visibility and the editor mode and records the
 * state in gameState; editor callbacks, button clicks and activity results all feed back into it.
 * The catalog is built once, on the first window focus, because it needs the measured list width.
 * Catalog items past a threshold stay locked until a rewarded video reports back through
 * OnVideoWatched, which stores a preference flag and hides the lock overlays. Returning to the
 * menu may show an ad from one of several networks, limited to one every ten seconds for all
 * networks but one.
 */
package com.jallevan.perfectwerewolf;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallevan.editor.ImageEditor;
import com.jallevan.editor.ImageEditorFragment;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.viewpagerindicator.IconPageIndicator;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKScope;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKSdkListener;
import com.vk.sdk.VKUIHelper;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.photo.VKImageParameters;
import com.vk.sdk.api.photo.VKUploadImage;
import com.vk.sdk.dialogs.VKShareDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.wazzapps.sdk.WazzAdvertising;
import org.wazzapps.sdk.WazzTrackedActivity;

public class MainActivity extends ActionBarActivity implements UnityAdsLoader.UnityAdsLoaderCallback,WazzTrackedActivity,ImageEditorFragment.ImageEditorCallback {

    /**
     * Replaced in onCreate by a string resource before it is passed to VKSdk.initialize.
     */
    private String VK_APP = "";
    /**
     * Replaced in onCreate by a string resource, then used as the log tag.
     */
    private String TAG = "perfectt";

    private AdColonyInterstitialWrapper adcolony;


    /**
     * Request codes that tell gallery and camera results apart in onActivityResult, which routes
     * other request codes differently.
     */
    private static final int SELECT_PICTURE = 1;
    private static final int GET_PIC_FROMCAMERA = 2;

    /**
     * Screen state: 0 menu, 1 camera launched, 2 catalog shown over the editor, 3 catalog hidden,
     * 4 editing, 5 final result with save menu; onBackPressed reads it.
     */
    private int gameState = 0;
    /**
     * Item index inside the current category; set to -1 when the editor image came from the
     * gallery or the camera.
     */
    private int choosed = 0;
    private ViewPager viewPager = null;
    /**
     * Outer index is the category and inner index the item; holds full-size drawable ids handed to
     * the editor. bgs_small must keep the same shape, because thumbnail j of category i opens bgs
     * entry j of category i.
     */
    private ArrayList<ArrayList<Integer>> bgs = new ArrayList<ArrayList<Integer>>();
    private ArrayList<ArrayList<Integer>> bgs_small = new ArrayList<ArrayList<Integer>>();
    private int counter			= 0;
    private int MAX_AD = 7;
    private boolean screenshot = false;
    /**
     * Category of the chosen item; together with choosed it selects the resource loaded on
     * entering state 4 with reset.
     */
    private int category = 0;

    /**
     * Editor fragment found in onCreate; it must be set before the first setGameState call,
     * because every state uses it.
     */
    private ImageEditorFragment bg=null;

    public InterstitialAd interstitial;

    /**
     * Starts at launch time, so AdColony and AdMob interstitials are held back for the first ten
     * seconds.
     */
    private long lastTimeAdShown = 0;

    /**
     * Edited result captured on entering state 5; the save, Instagram and share buttons do nothing
     * while it is null.
     */
    private Bitmap bitmap;
    /**
     * Image, text and title read by postVKWall. They are kept in fields because posting may first
     * pass through a VK login and resume later from the token callback.
     */
    private Bitmap vk_bitmap;
	private String vk_text 	= "";
	private String vk_title = "";
	private String vk_link 	= "";

    /**
     * Guards CreateChooser so the catalog is built only on the first focus change.
     */
    private boolean catalogCreated = false;
    private int ON_PAGE = 9;
    /**
     * Column count of the catalog grid; each tile is a square of list width divided by this value.
     */
    private int IN_ROW = 3;

    private int width,height;
    private int currentpage	 = -1;

    /**
     * Last JPEG written by a save or share button; each click replaces it with a new timestamped
     * file.
     */
    private File imageFile;
    /**
     * Reassigned on every getVar and setVar call rather than opened once.
     */
    private SharedPreferences sPref;

    private UnityAdsLoader unityAds;

    /**
     * Checked first when returning to the menu; when it has an ad ready, that ad is shown whatever
     * the ten-second limit says.
     */
    public WazzAdvertising wazzAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        lastTimeAdShown = System.currentTimeMillis();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_main);


        VK_APP = getString(R.string.vk_id);
        TAG = getString(R.string.tag);

        VKUIHelper.onCreate(this);
        // The listener passed here receives new tokens, and onReceiveNewToken uses them to resume
        // a pending wall post.
        VKSdk.initialize(sdkListener, VK_APP);

        vk_link = "https://play.google.com/store/apps/details?id="+getPackageName();

        wazzAd = new WazzAdvertising(this);
        wazzAd.loadAd();

        // This activity is passed as the callback, so finished videos arrive in OnVideoWatched.
        unityAds = new UnityAdsLoader(this, false, "UNITY_GAME_ID", this);

        adcolony = new AdColonyInterstitialWrapper();
        adcolony.onCreate(this);


        //AD
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.banner_inter));
        final AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        // Each configured tester id is added to both the interstitial and the banner request, so
        // those devices receive test ads.
        String[] testers = getResources().getStringArray(R.array.testersId);
        int i;
        for(i=0;i<testers.length;i++){
            adRequestBuilder.addTestDevice(testers[i]);
        }
        final AdRequest adRequest = adRequestBuilder.build();
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            // Reloads with the same request after each close, so the next menu return can find a
            // loaded interstitial.
            @Override
            public void onAdClosed() {
                interstitial.loadAd(adRequest);
            }
        });
        interstitial.loadAd(adRequest);

        final AdView adView = (AdView) findViewById(R.id.adVi);
        AdRequest.Builder adRequestBannerBuilder = new AdRequest.Builder();
        for(i=0;i<testers.length;i++){
            adRequestBannerBuilder.addTestDevice(testers[i]);
        }
        AdRequest adRequestBanner = adRequestBannerBuilder.build();
        adView.loadAd(adRequestBanner);


        // Only one category list is added, and both image groups go into it, so bgs[0] holds 35
        // full images and bgs_small[0] holds 35 thumbnails in matching order (13 followed by 22).
        bgs.add(new ArrayList<Integer>());
        bgs_small.add(new ArrayList<Integer>());
        bgs.get(bgs.size() - 1).add( R.drawable.im_1);
        bgs.get(bgs.size() - 1).add( R.drawable.im_2);
        bgs.get(bgs.size() - 1).add(R.drawable.im_3);
        bgs.get(bgs.size() - 1).add(R.drawable.im_5);
        bgs.get(bgs.size() - 1).add( R.drawable.im_6);
        bgs.get(bgs.size() - 1).add( R.drawable.im_8);
        bgs.get(bgs.size() - 1).add( R.drawable.im_9);
        bgs.get(bgs.size() - 1).add( R.drawable.im_10);
        bgs.get(bgs.size() - 1).add( R.drawable.im_11);
        bgs.get(bgs.size() - 1).add(R.drawable.im_12);
        bgs.get(bgs.size() - 1).add( R.drawable.im_13);
        bgs.get(bgs.size() - 1).add( R.drawable.im_14);
        bgs.get(bgs.size() - 1).add(R.drawable.im_15);

        bgs_small.get(bgs_small.size() - 1).add( R.drawable.ic_1);
        bgs_small.get(bgs_small.size() - 1).add(R.drawable.ic_2);
        bgs_small.get(bgs_small.size() - 1).add( R.drawable.ic_3);
        bgs_small.get(bgs_small.size() - 1).add(R.drawable.ic_5);
        bgs_small.get(bgs_small.size() - 1).add(R.drawable.ic_6);
        bgs_small.get(bgs_small.size() - 1).add(R.drawable.ic_8);
        bgs_small.get(bgs_small.size() - 1).add(R.drawable.ic_9);
        bgs_small.get(bgs_small.size() - 1).add(R.drawable.ic_10);
        bgs_small.get(bgs_small.size() - 1).add(R.drawable.ic_11);
        bgs_small.get(bgs_small.size() - 1).add(R.drawable.ic_12);
        bgs_small.get(bgs_small.size() - 1).add(R.drawable.ic_13);
        bgs_small.get(bgs_small.size() - 1).add(R.drawable.ic_14);
        bgs_small.get(bgs_small.size() - 1).add(R.drawable.ic_15);

        bgs.get(bgs.size()-1).add( R.drawable.vampire_staff_01);
        bgs.get(bgs.size()-1).add( R.drawable.vampire_staff_02);
        bgs.get(bgs.size()-1).add( R.drawable.vampire_staff_03);
        bgs.get(bgs.size()-1).add( R.drawable.vampire_staff_04);
        bgs.get(bgs.size()-1).add( R.drawable.vampire_staff_05);
        bgs.get(bgs.size()-1).add( R.drawable.vampire_staff_06);
        bgs.get(bgs.size()-1).add( R.drawable.vampire_staff_07);
        bgs.get(bgs.size()-1).add( R.drawable.vampire_staff_08);
        bgs.get(bgs.size()-1).add( R.drawable.vampire_staff_09);
        bgs.get(bgs.size()-1).add( R.drawable.vampire_staff_10);
        bgs.get(bgs.size()-1).add( R.drawable.vampire_staff_11);
        bgs.get(bgs.size()-1).add( R.drawable.vampire_staff_12);
        bgs.get(bgs.size() - 1).add(R.drawable.vampire_staff_13);
        bgs.get(bgs.size() - 1).add(R.drawable.vampire_staff_14);
        bgs.get(bgs.size() - 1).add(R.drawable.vampire_staff_15);
        bgs.get(bgs.size() - 1).add(R.drawable.vampire_staff_16);
        bgs.get(bgs.size() - 1).add(R.drawable.vampire_staff_17);
        bgs.get(bgs.size() - 1).add(R.drawable.vampire_staff_18);
        bgs.get(bgs.size() - 1).add(R.drawable.vampire_staff_19);
        bgs.get(bgs.size() - 1).add(R.drawable.vampire_staff_20);
        bgs.get(bgs.size() - 1).add(R.drawable.vampire_staff_21);
        bgs.get(bgs.size() - 1).add(R.drawable.vampire_staff_22);

        bgs_small.get(bgs_small.size()-1).add(R.drawable.vimpire_parts_but_01);
        bgs_small.get(bgs_small.size()-1).add(R.drawable.vimpire_parts_but_02);
        bgs_small.get(bgs_small.size()-1).add(R.drawable.vimpire_parts_but_03);
        bgs_small.get(bgs_small.size()-1).add(R.drawable.vimpire_parts_but_04);
        bgs_small.get(bgs_small.size()-1).add(R.drawable.vimpire_parts_but_05);
        bgs_small.get(bgs_small.size()-1).add(R.drawable.vimpire_parts_but_06);
        bgs_small.get(bgs_small.size()-1).add(R.drawable.vimpire_parts_but_07);
        bgs_small.get(bgs_small.size()-1).add(R.drawable.vimpire_parts_but_08);
        bgs_small.get(bgs_small.size() - 1).add(R.drawable.vimpire_parts_but_09);
        bgs_small.get(bgs_small.size() - 1).add(R.drawable.vimpire_parts_but_10);
        bgs_small.get(bgs_small.size() - 1).add(R.drawable.vimpire_parts_but_11);
        bgs_small.get(bgs_small.size() - 1).add(R.drawable.vimpire_parts_but_12);
        bgs_small.get(bgs_small.size() - 1).add(R.drawable.vimpire_parts_but_13);
        bgs_small.get(bgs_small.size() - 1).add(R.drawable.vimpire_parts_but_14);
        bgs_small.get(bgs_small.size() - 1).add(R.drawable.vimpire_parts_but_15);
        bgs_small.get(bgs_small.size() - 1).add(R.drawable.vimpire_parts_but_16);
        bgs_small.get(bgs_small.size() - 1).add(R.drawable.vimpire_parts_but_17);
        bgs_small.get(bgs_small.size() - 1).add(R.drawable.vimpire_parts_but_18);
        bgs_small.get(bgs_small.size() - 1).add(R.drawable.vimpire_parts_but_19);
        bgs_small.get(bgs_small.size() - 1).add(R.drawable.vimpire_parts_but_20);
        bgs_small.get(bgs_small.size() - 1).add(R.drawable.vimpire_parts_but_21);
        bgs_small.get(bgs_small.size() - 1).add(R.drawable.vimpire_parts_but_22);




        Typeface TitleTypeface = Typeface.createFromAsset(this.getAssets(), "fonts/ARIALN.TTF");
        ((TextView)findViewById(R.id.choose_text)).setTypeface(TitleTypeface);

        // State 1 opens ChooserCameraActivity; its picture returns through onActivityResult with
        // GET_PIC_FROMCAMERA.
        findViewById(R.id.start_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setGameState(1);

            }
        });
        findViewById(R.id.gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system image picker; onActivityResult turns the chosen content URI
                // into a file path and decodes it.
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), SELECT_PICTURE);
            }
        });
        // Returning true consumes every touch on the menu overlay, so touches do not fall through
        // to the catalog or editor underneath.
        findViewById(R.id.menu).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        ImageView repeat = (ImageView) findViewById(R.id.repeat);
        repeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // State 0 resets the editor and may show an ad.
                setGameState(0);
            }
        });

        bg = (ImageEditorFragment)getSupportFragmentManager().findFragmentById(R.id.editor);
        bg.setCallback(this);


        ImageView save = (ImageView) findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkWritePermission only asks for the permission and returns false when it is
                // missing, so on a fresh install the first tap shows the prompt and the user must
                // tap again. bitmap stays null until state 5 has been reached.
                if (checkWritePermission() && bitmap!=null) {


                    // Writes into a subfolder of the shared public Pictures directory; mkdirs also
                    // returns false when the folder already exists, so its result is not checked.
                    File wallpaperDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/perfectwerewolf/");
                    wallpaperDirectory.mkdirs();
                    // Millisecond timestamp names, e.g. "t_" + 1500 + ".jpg", so repeated saves
                    // never overwrite each other.
                    String mPath = "t_"+String.valueOf(System.currentTimeMillis())+".jpg";


                    imageFile = new File(wallpaperDirectory, mPath);
                    try {

                        OutputStream fout = new FileOutputStream(imageFile);
                        try {
                            // JPEG quality 80; the finally block closes the stream even if
                            // compress or flush throws.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fout);
                            fout.flush();
                        } finally {
                            fout.close();
                        }

                        // The media scanner broadcast makes the new file visible to gallery apps
                        // without a rescan of storage.
                        Intent mediaScanIntent = new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri contentUri = Uri.fromFile( imageFile );
                        mediaScanIntent.setData( contentUri );
                        sendBroadcast(mediaScanIntent);



                        AlertDialog.Builder builder1 = new AlertDialog.Builder(MainActivity.this);
                        builder1.setMessage(getString(R.string.saved));
                        builder1.setCancelable(true);
                        builder1.setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                        AlertDialog alert11 = builder1.create();
                        alert11.show();

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(MainActivity.this, getString(R.string.save_fail), Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(MainActivity.this, getString(R.string.save_fail), Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });



        findViewById(R.id.instagram).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkWritePermission() && bitmap!=null) {

                    // Uses the app-specific external files directory, not the public Pictures
                    // folder; the file is only handed to another app through its file URI.
                    File wallpaperDirectory = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/perfectwerewolf/");
                    wallpaperDirectory.mkdirs();
                    String mPath = "t_"+String.valueOf(System.currentTimeMillis())+".jpg";


                    imageFile = new File(wallpaperDirectory, mPath);
                    try {
                        OutputStream fout = new FileOutputStream(imageFile);
                        try {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fout);
                            fout.flush();
                        } finally {
                            fout.close();
                        }

                        // Caption is four string resources joined by single spaces.
                        createInstagramIntent(Uri.fromFile(imageFile), getString(R.string.post_title)+" "+getString(R.string.post_desc)+" "+getString(R.string.hash)+" "+getString(R.string.url));

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(MainActivity.this, getString(R.string.save_fail), Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(MainActivity.this, getString(R.string.save_fail), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        ImageView vk = (ImageView) findViewById(R.id.vk);
        vk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkWritePermission()) {
                    // No null check here: postVKWall attaches the logo drawable when bitmap is
                    // still null.
                    vk_bitmap = bitmap;
                    vk_text = getString(R.string.post_desc) + " " + getString(R.string.hash) + " " + getString(R.string.url);
                    vk_title = getString(R.string.post_title);
                    postVKWall();
                }
            }
        });




        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkWritePermission() && bitmap!=null) {

                    File wallpaperDirectory = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/perfectwerewolf/");
                    wallpaperDirectory.mkdirs();
                    String mPath = "t_"+String.valueOf(System.currentTimeMillis())+".jpg";


                    imageFile = new File(wallpaperDirectory, mPath);
                    try {
                        OutputStream fout = new FileOutputStream(imageFile);
                        try {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fout);
                            fout.flush();
                        } finally {
                            fout.close();
                        }


                        createShareIntent(Uri.fromFile(imageFile), getString(R.string.post_title)+" "+getString(R.string.post_desc)+" "+getString(R.string.hash)+" "+getString(R.string.url));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(MainActivity.this, getString(R.string.save_fail), Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(MainActivity.this, getString(R.string.save_fail), Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });
        findViewById(R.id.other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    moreTests();
            }
        });

        findViewById(R.id.back2cat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // reset false keeps the current editor content and only goes back to edit mode.
                setGameState(4, false);
            }
        });


        // Keeps the display awake while the catalog list is part of the visible layout.
        findViewById(R.id.catlist).setKeepScreenOn(true);
        // Starting in state 0 also runs the ad logic; since lastTimeAdShown was just set, only the
        // Wazz ad can appear at launch.
        setGameState(0);
    }


    /**
     * Returns true only when the permission is already granted. Otherwise it starts the
     * asynchronous system prompt with request code 1000 and returns false, so the caller skips its
     * work this time.
     */
    private boolean checkWritePermission(){
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1000);
            return false;
        } else {
            return true;
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Acts only on request code 108: when the first result is a grant, the activity is
        // recreated, which rebuilds it from onCreate in state 0.
        switch (requestCode) {
            case 108: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.recreate();
                }
            }
        }
    }

    private void moreTests() {
        try {
            // Opens the store app's publisher search; when no activity handles the market scheme,
            // ActivityNotFoundException triggers the web fallback.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Sample+Studio")));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:Sample+Studio")));
        }
    }

    @SuppressLint("NewApi")
    private void setGameState(int state) {
        setGameState(state, true);
    }


    @SuppressLint("NewApi")
    private void setGameState(int state, boolean reset) {
        Log.d(TAG, "Set state " + state);
        switch (state) {
            // Handles state 0 and any unknown value, which is normalised to 0. Ad order: Wazz
            // whenever it is ready; otherwise AdColony, then the AdMob interstitial, only if more
            // than 10000 ms passed since the last of those two. Example: last shown at 100000, now
            // 105000, so 100000 < 95000 is false and no ad shows; at 111000 the test passes.
            default:
                findViewById(R.id.editor_layout).setVisibility(View.INVISIBLE);
                findViewById(R.id.catlist).setVisibility(View.VISIBLE);
                findViewById(R.id.menu).setVisibility(View.VISIBLE);
                state = 0;
                // Clears the editor so the next session starts empty.
                bg.reset();
                if(wazzAd.isAdReady())
                    wazzAd.showAd();
                else if(lastTimeAdShown<System.currentTimeMillis()-10000){

                    if(adcolony!=null && adcolony.isLoaded()) {
                        // Only AdColony and AdMob shows restart the ten-second window; Wazz shows
                        // do not touch it.
                        lastTimeAdShown = System.currentTimeMillis();
                        adcolony.show();
                    }
                    else if (interstitial != null && interstitial.isLoaded()) {
                        lastTimeAdShown = System.currentTimeMillis();
                        interstitial.show();
                    }

                }
                break;


            // Starts the camera chooser and records gameState 1 while it is open; the result path
            // moves on to state 4 or back to 0.
            case 1://Camera
                Intent myIntent = new Intent(this, ChooserCameraActivity.class);
                startActivityForResult(myIntent, GET_PIC_FROMCAMERA);
                break;
            // Shows the catalog over the editor after the editor asks to add an image; the editor
            // stays visible beneath it.
            case 2:
                findViewById(R.id.catlist).setVisibility(View.VISIBLE);
                break;
            case 3:
                findViewById(R.id.catlist).setVisibility(View.INVISIBLE);
                break;
            case 4:
                // With reset the chosen catalog item is added to the editor, and category 5 passes
                // an extra false flag. Without reset the editor content stays as it is, which the
                // gallery and camera paths rely on after adding their own bitmap.
                if(reset) {
                    if (category == 5)
                        bg.addImageResource(bgs.get(category).get(choosed), false);
                    else
                        bg.addImageResource(bgs.get(category).get(choosed));
                }
                findViewById(R.id.editor_layout).setVisibility(View.VISIBLE);

                findViewById(R.id.menu).setVisibility(View.INVISIBLE);
                findViewById(R.id.catlist).setVisibility(View.INVISIBLE);
                findViewById(R.id.saveMenu).setVisibility(View.INVISIBLE);
                bg.setEditorMode(ImageEditor.Mode.EDIT);
                break;
            // Switches the editor to FINAL before reading its result; the captured bitmap is what
            // the save and share buttons write.
            case 5:
                findViewById(R.id.saveMenu).setVisibility(View.VISIBLE);
                bg.setEditorMode(ImageEditor.Mode.FINAL);
                bitmap = bg.getResult();
                break;
        }
        // Stored after the switch, so the default branch records 0 whatever value came in.
        gameState = state;
    }

    /**
     * Editor callbacks: add shows the catalog (2), done shows the result (5), undone returns to
     * editing without reloading (4, false).
     */
    public void ImageEditorAdd(){
        setGameState(2);
    }
    public void ImageEditorDone(){
        setGameState(5);
    }
    public void ImageEditorUnDone(){
        setGameState(4,false);
    }
    /**
     * Asks for confirmation first, and only Yes returns to the menu and resets the editor; No just
     * closes the dialog.
     */
    public void ImageEditorBack(){
        new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle("")
                .setMessage(R.string.really_quit)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        setGameState(0);
                    }
                })
                .setNegativeButton(R.string.no, null).show();
    }


    /**
     * Reads a string from the preference file "var_" plus the package name (mode 0, private). A
     * missing key or any exception yields "", which the catalog treats as locked.
     */
    private String getVar(String var) {
        String r = "";
        try {
            sPref = this.getSharedPreferences("var_" + getPackageName(), 0);
            r = sPref.getString(var, "");
        } catch (Exception e) {
        }
        return r;
    }

    /**
     * commit writes synchronously before returning; any exception is swallowed, so a failed write
     * just leaves the item locked.
     */
    private void setVar(String var, String s) {
        try {
            sPref = this.getSharedPreferences("var_" + getPackageName(), 0);
            SharedPreferences.Editor ed = sPref.edit();
            ed.putString(var, s);
            ed.commit();
        } catch (Exception e) {

        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        // v.getWidth() is 0 before the first layout, so the catalog waits for window focus; the
        // flag keeps later focus changes from rebuilding it.
        if(!catalogCreated) {
            catalogCreated = true;
            CreateChooser(bgs,bgs_small, (RelativeLayout) findViewById(R.id.tlist));
        }
    }
    /**
     * Static list of lock overlays, cleared at the start of each catalog build, so OnVideoWatched
     * can hide the matching lock by its tag.
     */
    private static List<View> lockers =  new ArrayList<View>();
    /**
     * Builds one pager page per category: a ScrollView wrapping a RelativeLayout whose tiles are
     * placed by absolute margins in an IN_ROW-column grid. It then adds an icon indicator for the
     * pager.
     */
    private void CreateChooser(ArrayList<ArrayList<Integer>> items, ArrayList<ArrayList<Integer>> sitems, RelativeLayout v) {
        v.removeAllViews();
        List<View> pages = new ArrayList<View>();
        int left, top;
        int width = v.getWidth();
        int cnt=-1;
        int offset = 0;
        lockers.clear();
        for (int i = 0; i < items.size(); i++) {
            RelativeLayout boxesRLayout = new RelativeLayout(this);
            ScrollView boxesLayout = new ScrollView(this);
            cnt = 0;
            for (int j = 0; j < items.get(i).size(); j++) {
                try{
                    HImageView boxView = new HImageView(this);
                // Tile position from its running count cnt. Example: width 1080, cnt 4 gives a 360
                // px square, left = (4 % 3) * 1080 / 3 = 360, top = floor(4 / 3) * 360 = 360, i.e.
                // second row, second column.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width / IN_ROW, width / IN_ROW);
                left = (int) (((float) (cnt % IN_ROW) * width / IN_ROW));
                top = (int) ((Math.floor(cnt / IN_ROW) * (float) width / IN_ROW))+offset;
                lp.topMargin = top;
                lp.leftMargin = left;
                boxView.setPadding(15, 15, 15, 15);
                boxView.setLayoutParams(lp);
                cnt++;
                final int cindex = i;
                final int index = j;
                boxView.setImageResource(sitems.get(i).get(j));
                boxesRLayout.addView(boxView);
                // Key "unlocked_<category>_<item>" is the preference name, the lock view tag and
                // the id sent to the video loader, and OnVideoWatched matches all three.
                final String key = "unlocked_"+i+"_"+j;
                // the first six items of a category are free, the rest need a watched video
                boolean isUnlocked = !(j>=6 && getVar("unlocked_"+i+"_"+j)=="");
                    if (!isUnlocked) {
                        // The lock reuses the thumbnail's LayoutParams object, so it sits exactly
                        // on top of the tile.
                        HImageView lockView = new HImageView(this);
                        lp.topMargin = top;
                        lp.leftMargin = left;
                        lockView.setPadding(0, 0, 0, 0);
                        lockView.setLayoutParams(lp);
                        lockView.setImageResource(R.drawable.lock);
                        lockView.setTag(key);

                        lockView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Tapping the lock offers a rewarded video for this item's key.
                                showOffer(getString(R.string.unlock), getString(R.string.yes), getString(R.string.no), key);

                            }
                        });
                        lockers.add(lockView);
                        boxesRLayout.addView(lockView);
                    }


                boxView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Re-reads the preference at tap time, so an item unlocked after the
                        // catalog was built opens without a rebuild; indexes below 9 open with no
                        // check.
                        boolean isUnlocked = !(index>=9 && getVar("unlocked_"+cindex+"_"+index)=="");
                        if(isUnlocked) {
                            choosed = index;
                            category = cindex;
                            setGameState(4, true);
                        }
                        else
                            showOffer(getString(R.string.unlock), getString(R.string.yes), getString(R.string.no), key);
                    }
                });
                } catch(Exception e){}
            }
            boxesLayout.addView(boxesRLayout);
            pages.add(boxesLayout);
        }


        // The same single drawable is registered as both the normal and the selected indicator
        // icon.
        MainPagerAdapter pagerAdapter = new MainPagerAdapter(this, pages);
        pagerAdapter.addIcon(R.drawable.back_but_01);
        pagerAdapter.addSelIcon(R.drawable.back_but_01);
        viewPager = new ViewPager(this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);

        IconPageIndicator iconPageIndicator = new IconPageIndicator(this);
        iconPageIndicator.setViewPager(viewPager);
        // The indicator is 50 px tall across the full list width and goes into the separate
        // thumbs_cat container, not the pager's parent.
        RelativeLayout.LayoutParams cplp = new RelativeLayout.LayoutParams(width, 50);
        cplp.topMargin = 0;
        cplp.leftMargin = 0;
        iconPageIndicator.setLayoutParams(cplp);
        ((RelativeLayout) findViewById(R.id.thumbs_cat)).addView(iconPageIndicator);
        v.addView(viewPager);
    }

    /**
     * Shows a Yes/No dialog. Yes plays a rewarded video for itemId when the loader can show one,
     * otherwise, or on any exception, it shows a toast; No does nothing.
     */
    private void showOffer(String msg, String yes, String no, final String itemId) {

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:

                        try {
                            if (unityAds.canShow()) {
                                Log.d("Unity","Start "+itemId);
                                // Completion comes back through OnVideoWatched with this same
                                // itemId.
                                unityAds.ShowVideoForItem(itemId);
                            } else
                                showVideoError();
                        } catch (Exception e) {
                            showVideoError();
                        }
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg).setPositiveButton(yes, dialogClickListener).setNegativeButton(no, dialogClickListener).show();
    }
    private void showVideoError(){
        Toast.makeText(this, getString(R.string.notdownload), Toast.LENGTH_SHORT).show();
    }

    /**
     * With no saved session it only starts VK authorisation; the resulting new token makes
     * sdkListener post vkRunnable after 200 ms, which calls this method again, now with a session.
     */
    private void postVKWall() {
        if (!VKSdk.wakeUpSession()) {
            VKSdk.authorize(sMyScope);
        } else {
            VKShareDialog sh = new VKShareDialog();
            // Attaches the stored bitmap as PNG, or the app logo when none was captured.
            if (vk_bitmap != null) {
                sh.setAttachmentImages(new VKUploadImage[]{
                        new VKUploadImage(vk_bitmap, VKImageParameters.pngImage())
                });
            } else {
                sh.setAttachmentImages(new VKUploadImage[]{
                        new VKUploadImage(android.graphics.BitmapFactory.decodeResource(getResources(), R.drawable.logo), VKImageParameters.pngImage())
                });
            }
            sh.setText(vk_text).setAttachmentLink(vk_title, getString(R.string.url)).setShareDialogListener(new VKShareDialog.VKShareDialogListener() {
                @Override
                public void onVkShareComplete(int postId) {
                }

                @Override
                public void onVkShareCancel() {
                }
            }).show(getSupportFragmentManager(), "VK_SHARE_DIALOG");
        }
    }

    /**
     * Sends the image and caption as ACTION_SEND with an image type. The intent is pinned to the
     * first resolving activity whose package starts with com.instagram.android; when none matches,
     * a chooser is shown.
     */
    private void createInstagramIntent(Uri uri, String caption) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.putExtra(Intent.EXTRA_TEXT, caption);
        boolean sel = false;
        List<ResolveInfo> matches = getPackageManager().queryIntentActivities(share, 0);
        for (final ResolveInfo info : matches) {
            String name=info.activityInfo.packageName.toLowerCase();
            if (name.startsWith("com.instagram.android")) {
                share.setPackage(info.activityInfo.packageName);
                sel = true;
                break;
            }
        }
        if (!sel) startActivity(Intent.createChooser(share, "Share to"));
        else startActivity(share);
    }

    /**
     * Same payload as the Instagram path but never pinned, so the system picks the target or shows
     * its own resolver.
     */
    private void createShareIntent(Uri uri, String caption) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.putExtra(Intent.EXTRA_TEXT, caption);
        startActivity(share);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // VK results are passed on first, so its login flow completes whatever request code
        // arrives.
        VKUIHelper.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {

            if (requestCode == SELECT_PICTURE) {

                // Looks up the picked image's file path through the DATA column and decodes that
                // file. When the query returns no cursor, nothing happens and the state stays as
                // it was.
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                Cursor cursor = getContentResolver().query(
                        selectedImage, filePathColumn, null, null, null);
                if (cursor != null) {
                    cursor.moveToFirst();

                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String picturePath = cursor.getString(columnIndex);
                    cursor.close();
                    try {

                        Bitmap bm = BitmapFactory.decodeFile(picturePath);

                        bg.addImageBitmap(bm,false);
                        findViewById(R.id.menu).setVisibility(View.INVISIBLE);
                        findViewById(R.id.catlist).setVisibility(View.VISIBLE);
                        // -1 marks a non-catalog image, and state 4 without reset keeps the bitmap
                        // just added instead of loading a catalog resource.
                        choosed = -1;
                        setGameState(4, false);
                    } catch (Exception e) {
                        Toast.makeText(this, getString(R.string.gallery_fail), Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (requestCode == GET_PIC_FROMCAMERA) {

                if (data == null) {
                    setGameState(0);
                } else {

                    // The camera chooser returns encoded image bytes under the "bitmap" extra;
                    // missing bytes or a failed decode return to the menu.
                    byte[] byteArray = data.getExtras().getByteArray("bitmap");
                    if (byteArray == null) {
                        setGameState(0);
                    } else {
                        try {
                            Bitmap bmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                            if (bmp == null) {


                                setGameState(0);
                            } else {
                                bg.addImageBitmap(bmp,false);
                                findViewById(R.id.menu).setVisibility(View.INVISIBLE);
                                findViewById(R.id.catlist).setVisibility(View.VISIBLE);
                                choosed = -1;
                                setGameState(4, false);
                            }
                        } catch (Exception e) {
                            Toast.makeText(this, getString(R.string.gallery_fail), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        } else if (requestCode == SELECT_PICTURE || requestCode == GET_PIC_FROMCAMERA) {
            setGameState(0);
        } else {
           setGameState(5);
        }
    }
    /**
     * SHA-1 of the UTF-8 bytes as 40 lowercase hex characters, built by convertToHex.
     */
    public static String getHash(String text) {
        MessageDigest md;
        byte[] byteHash = null;
        try
        {
            md = MessageDigest.getInstance("SHA-1");
            md.reset();
            byteHash = md.digest(text.getBytes("UTF-8"));
        }
        catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return convertToHex(byteHash);
    }

    /**
     * Same SHA-1 hex digest, taken directly over raw bytes.
     */
    public static String getHash(byte[] src)
    {
        MessageDigest md;
        byte[] byteHash = null;
        try
        {
            md = MessageDigest.getInstance("SHA-1");
            md.reset();
            byteHash = md.digest(src);
        }
        catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        }
        return convertToHex(byteHash);
    }
    /**
     * Emits two lowercase hex digits per byte, high nibble first; the do-while runs twice because
     * two_halfs goes 0 then 1.
     */
    private static String convertToHex(byte[] data) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            // The & 0x0F is needed because bytes are sign-extended: for -1 (0xFF), >>> 4 on the
            // promoted int gives 0x0FFFFFFF, masked to 15, which produces 'f', and the low nibble
            // gives another 'f'.
            int halfbyte = (data[i] >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                if ((0 <= halfbyte) && (halfbyte <= 9))
                    buf.append((char) ('0' + halfbyte));
                else
                    buf.append((char) ('a' + (halfbyte - 10)));
                halfbyte = data[i] & 0x0F;
            } while(two_halfs++ < 1);
        }
        return buf.toString();
    }

    @Override
    public void onBackPressed() {
        // In the menu (0) back behaves as usual; from the result screen (5) it returns to the
        // menu; in every other state the press is swallowed.
        if (gameState > 0) {
            if(gameState==5)
                setGameState(0);
        } else {
            super.onBackPressed();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        if(unityAds!=null)
            unityAds.onResume();
        if(adcolony!=null)
            adcolony.onResume();
        VKUIHelper.onResume(this);
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        if(adcolony!=null)
            adcolony.onDestroy();
        VKUIHelper.onDestroy(this);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware menu key is consumed and never opens an options menu.
        if (keyCode == KeyEvent.KEYCODE_MENU)
            return true;
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Expired tokens start authorisation again; a new token resumes the pending wall post after a
     * short delay; the remaining callbacks do nothing.
     */
    private final VKSdkListener sdkListener = new VKSdkListener() {
        @Override
        public void onCaptchaError(VKError captchaError) {
        }

        @Override
        public void onTokenExpired(VKAccessToken expiredToken) {
            VKSdk.authorize(sMyScope);
        }

        @Override
        public void onAccessDenied(VKError authorizationError) {

        }

        @Override
        public void onReceiveNewToken(VKAccessToken newToken) {
            vkHandler.postDelayed(vkRunnable, 200);
        }

        @Override
        public void onAcceptUserToken(VKAccessToken token) {

        }
    };

    /**
     * Permissions requested at VK login: wall posting, photos and the no-HTTPS option.
     */
    private static final String[] sMyScope = new String[] {
            VKScope.WALL,
            VKScope.PHOTOS,
            VKScope.NOHTTPS
    };

    /**
     * Created when the activity is constructed on the main thread, so the delayed postVKWall runs
     * on the UI thread.
     */
    private Handler vkHandler = new Handler();

    private Runnable vkRunnable = new Runnable() {
        @Override
        public void run() {
            postVKWall();
        }
    };

    @Override
    public String getActivityName() {
        // Fixed name returned for the WazzTrackedActivity interface.
        return "MainActivity";
    }

    @Override
    public void OnVideoWatched(String item) {
        // Stores "1" under the item key, so later getVar reads are non-empty and the item stays
        // unlocked after restarts.
        Log.d("Unity","Unlock "+item);
        setVar(item,"1");

        // Hides every tracked lock whose tag matches; the tag lookup below searches the live list
        // too, in case the static list does not hold the current view.
        for(int i=0;i<lockers.size();i++)
            if(lockers.get(i)!=null && item.equals(lockers.get(i).getTag())) {
                lockers.get(i).setVisibility(View.INVISIBLE);
                Log.d("Unity","Unlock found");
            }

        View v = findViewById(R.id.tlist).findViewWithTag(item);
        if(v!=null) {
            v.setVisibility(View.INVISIBLE);
            Log.d("Unity", "Unlock found");
        }
    }
}
