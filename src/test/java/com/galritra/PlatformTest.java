/*
 * Robolectric tests for Platform.savePhotoToLibrary and Platform.shareImage. Before each test the
 * app is launched, a 4 by 4 PNG is written to the cache folder, and the stream that the content
 * resolver hands out for the first stored image is captured. Results reach the game as recorded
 * postNotification calls whose JSON carries a nested JSON string. Permission is granted in some
 * tests and refused in one.
 */
package com.galritra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.cocos2dx.lib.GameNatives;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * Native graphics make Bitmap.compress and decodeByteArray work on real PNG bytes, so the width
 * check can read back 4.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlatformTest {

    private static final String WRITE = "android.permission.WRITE_EXTERNAL_STORAGE";

    /** Where the device's media store keeps the first image stored into it. */
    private static final Uri STORED = Uri.parse("content://media/external/images/media/1");

    private Activity activity;
    private String imagePath;
    /**
     * Collects whatever Platform writes to STORED, so the test can decode the stored image.
     */
    private final ByteArrayOutputStream stored = new ByteArrayOutputStream();

    @Before
    public void launchWithAnImage() throws Exception {
        GameNatives.calls.clear();
        activity = PlatformStartTest.launch().setup().get();
        File image = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A 4 by 4 bitmap, so a correct store decodes to width 4.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        imagePath = image.getPath();
        // From here, opening an output stream on STORED returns the stored buffer instead of a
        // real file.
        shadowOf(activity.getContentResolver()).registerOutputStream(STORED, stored);
    }

    /**
     * Idles the main looper so posted callbacks run, then requires exactly one call. Its payload
     * is like {"result":"{\"code\":0,...}"}, so the result string is parsed a second time.
     */
    private JSONObject savedResult() throws Exception {
        ShadowLooper.idleMainLooper();
        assertEquals(1, GameNatives.calls.size());
        String call = GameNatives.calls.get(0);
        assertTrue(call, call.startsWith("postNotification onSavePhotoToLibraryResult "));
        String json = call.substring("postNotification onSavePhotoToLibraryResult ".length());
        return new JSONObject(new JSONObject(json).getString("result"));
    }

    @Test
    public void savePhotoStoresTheImageAndReportsItsUri() throws Exception {
        // With the permission already granted, no request is made and saving goes straight on.
        shadowOf(activity.getApplication()).grantPermissions(WRITE);
        assertTrue(Platform.savePhotoToLibrary(imagePath));

        JSONObject result = savedResult();
        assertEquals(0, result.getInt("code"));
        assertEquals(imagePath, result.getString("imagePath"));
        assertEquals(STORED.toString(), result.getString("resultUrl"));
        assertEquals(4, BitmapFactory.decodeByteArray(stored.toByteArray(), 0, stored.size()).getWidth());
        // The title comes from the first insert into the media store.
        String title = shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues()
                .getAsString(MediaStore.Images.Media.TITLE);
        // 36 hex digits and dashes is the length of a UUID's text form.
        assertTrue(title, title.matches("Splash-[-0-9a-f]{36}\\.png"));
    }

    @Test
    public void savePhotoAsksForThePermissionAndReportsADenial() throws Exception {
        // Without the permission, Platform asks for it and posts nothing until the answer comes.
        Platform.savePhotoToLibrary(imagePath);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(WRITE, request.requestedPermissions[0]);
        assertTrue(GameNatives.calls.isEmpty());
        // Answers the request as the user would, refusing; the result then has code 1 and an empty
        // resultUrl.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});

        JSONObject result = savedResult();
        assertEquals(1, result.getInt("code"));
        assertEquals("", result.getString("resultUrl"));
    }

    @Test
    public void shareImageStartsTheShareChooserWithTheStoredImage() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(WRITE);
        Platform.shareImage(imagePath, "look");

        // The share goes out as a chooser started for a result; the real share intent is its
        // EXTRA_INTENT.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(600001, started.requestCode);
        Intent share = started.intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("look", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(STORED, share.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
        assertTrue(stored.size() > 0);
    }

    @Test
    public void shareImageThatTheMediaStoreFailsToStoreSharesNothing() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(WRITE);
        // A stream whose close throws stands in for a full disk, so storing the image fails.
        shadowOf(activity.getContentResolver()).registerOutputStream(STORED, new OutputStream() {
            public void write(int b) {
            }

            public void close() throws IOException {
                throw new IOException("storage full");
            }
        });
        // shareImage still returns true, but no chooser is started.
        assertTrue(Platform.shareImage(imagePath, "look"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
