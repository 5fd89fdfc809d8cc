package com.galritra;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.ReceiverCallNotAllowedException;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.galritra.utils.CapturePhotoUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
	All platform specific code goes in here.
	
	These functions should be simple static wrappers and be as simple as possible.
	
*/
public class Platform {
	
	private static final String TAG = "Platform";
	
	/**
		Returns the Google advertising id, or an empty string if it cannot be retrieved.
	*/
	public static String getAdvertiserIdentifier() {
		try {
			AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(PlatformActivity.getActivity());
			if (null != adInfo) {
				return adInfo.getId();
			}
		} catch(GooglePlayServicesRepairableException recoverableException) {
			Log.i(TAG, "Google Play services is not currently available.");
		} catch (GooglePlayServicesNotAvailableException e) {
			Log.i(TAG, "Google Play services is not available.");
		} catch(IOException e) {
			Log.i(TAG, "Google Play services is not supported.");
		} catch(ReceiverCallNotAllowedException e) {
			Log.i(TAG, "Google Play services is not supported from a Receiver");
		} catch (Exception e) {
			Log.i(TAG, "Unexpected error while retrieving AIF.");
		}
	    return "";
	}
	
	/**
		Saves the image at the given path to the photo library and reports the
		result through "onSavePhotoToLibraryResult".
	*/
	public static boolean savePhotoToLibrary(final String imagePath) {
		// Kick off process to write permissions if necessary, then execute other subprocess from
		// activity result
		Log.i(TAG, "savePhotoToLibrary");
		Log.i(TAG, imagePath);

		String permission = "android.permission.WRITE_EXTERNAL_STORAGE";
		// The handler runs once the permission is settled and checks the permission again itself,
		// so a denial is handled here as well.
		PlatformActivity.checkAndRequestPermission(permission, new PlatformActivity.PermissionResultHandler() {
			@Override
			public void onResult() {
				String resultUrl = "";
				int permissionResult = ContextCompat.checkSelfPermission(
						PlatformActivity.getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE");

				Log.i(TAG, "savePhotoToLibrary Platform Java Callback permissionStatus = "
						+ String.valueOf(permissionResult));

				// PERMISSION GRANTED
				if (permissionResult == PackageManager.PERMISSION_GRANTED) {
					Bitmap newBitmap = BitmapFactory.decodeFile(imagePath);

					ContentResolver cr = PlatformActivity.getActivity().getContentResolver();

					UUID uuid = UUID.randomUUID();

					// A random UUID makes each saved file name unique, so repeated saves never
					// collide.
					resultUrl = CapturePhotoUtils.insertImage(cr, newBitmap, "Splash-" + uuid.toString() + ".png", "A Splashcam Snapshot.");
				}

				// Permission result
				int result = 1;
				if (permissionResult == PackageManager.PERMISSION_GRANTED) {
					result = 0;
				}

				// Send callback
				JSONObject json = new JSONObject();
				try {
					// "result" holds JSON text as a string value, so the receiver has to parse it
					// a second time.
					json.put("result", "{\"code\": "
							+ String.valueOf(result) + ", \"imagePath\": \""
							+ imagePath + "\", \"resultUrl\": \""
							+ resultUrl + "\"}");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				PlatformActivity.postNotificationJava("onSavePhotoToLibraryResult", json.toString());
			}
		});

		// Returns at once; the real outcome arrives later through the "onSavePhotoToLibraryResult"
		// notification.
		return true;
	}

	/**
		Share Image
	*/
	public static boolean shareImage(final String imagePath, final String imageText) {
		// Kick off process to write permissions if necessary, then execute other subprocess from
		// activity result
		Log.i(TAG, "shareImage");


		String permission = "android.permission.WRITE_EXTERNAL_STORAGE";
		PlatformActivity.checkAndRequestPermission(permission, new PlatformActivity.PermissionResultHandler() {
			@Override
			public void onResult() {
				int permissionResult = ContextCompat.checkSelfPermission(
						PlatformActivity.getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE");

				// PERMISSION GRANTED
				if (permissionResult == PackageManager.PERMISSION_GRANTED) {
					try {
						// Copies the file into MediaStore and shares the resulting content URI
						// rather than the file path. The read-URI grant lets the receiving app
						// open it.
						String savedImageURL = MediaStore.Images.Media.insertImage(
								PlatformActivity.getActivity().getContentResolver(),
								imagePath,
								"",
								"");
						// null when the media store could not store the image: nothing to share.
						if (savedImageURL == null) {
							return;
						}

						// Send it off!
						Uri imageUri = Uri.parse(savedImageURL);
						Intent share = new Intent(Intent.ACTION_SEND);
						share.setType("image/*");
						share.putExtra(Intent.EXTRA_TEXT, imageText);
						share.putExtra(Intent.EXTRA_STREAM, imageUri);
						share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						// If the permission is denied, nothing is shared and no result is
						// reported.
						PlatformActivity.getActivity().startActivityForResult(Intent.createChooser(share, "Share Image"), 600001);
					} catch (FileNotFoundException e) {
						Log.i(TAG, e.toString());
					}
				}
			}
		});

		return true;
	}
	
	/**
		Always false in this build.
		
		@return bool
	*/
	public static boolean isAmazon() {		
		return false;
	}
}
