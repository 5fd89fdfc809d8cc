/*
 * Exposes device facts, app launching, sharing and alert dialogs as static methods that mostly
 * reach the running activity through PlatformActivity.getActivity(). Mail and SMS requests report
 * their outcome as small JSON strings through PlatformActivity.postNotificationJava instead of
 * return values. Alerts follow a fixed call order: createAlert builds a DeviceDialog into
 * mCreatingDialog, addAlertButton adds to it, and showAlert hands it to the UI thread, hiding any
 * dialog already on screen into mShowingDialogs. When a shown dialog is dismissed, the shared
 * listener calls showPreAlert to bring back the oldest hidden one, and each button press reaches
 * the native onAlertView on the UI thread.
 */
package com.galritra;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.provider.Telephony;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Vector;

import org.cocos2dx.plugin.PluginLifeCycleListeners;

public class Device
{
	 private static final String TAG = "Device";

	 /**
	  * Alert under construction between createAlert and showAlert; null at any other time, which
	  * makes addAlertButton and showAlert do nothing.
	  */
	 private static DeviceDialog mCreatingDialog = null;
     /**
      * Dialog most recently put on screen by showAlert or showPreAlert; written on the UI thread,
      * though cancelAlert checks it from the caller's thread first.
      */
     private static DeviceDialog mShowingDialog = null;
     /**
      * Dialogs hidden because a newer alert was shown; created on the first createAlert and
      * drained from the front by showPreAlert, so the earliest hidden dialog comes back first.
      */
     private static Vector<DeviceDialog> mShowingDialogs = null;
    
	 
	 /**
	  * Runs cat as a child process and returns its whole output, each line of /proc/cpuinfo ending
	  * in "\n"; an IOException from starting the process yields an empty string.
	  */
	 public static String getCpuInfo() {
			String command = "cat /proc/cpuinfo";
			String info = "";
			try {
				Process process = Runtime.getRuntime().exec(command);
				InputStream inputstream = process.getInputStream();
				info = getStringFromInputStream(inputstream);

			} catch (IOException e) {
				Log.e(TAG, "------ getCpuInfo " + e.getMessage());
			}
			return info;
			
		}
	 
		/**
		 * Same approach as getCpuInfo, for /proc/meminfo; empty string when the command can't
		 * start.
		 */
		public static String getMemoryInfo() {
			String command = "cat /proc/meminfo";
			String info = "";
			try {
				Process process = Runtime.getRuntime().exec(command);
				InputStream inputstream = process.getInputStream();
				info = getStringFromInputStream(inputstream);

			} catch (IOException e) {
				Log.e(TAG, "------ getMemoryInfo " + e.getMessage());
			}
			return info;
			
		}
		
		/**
		 * Reads to end of stream and re-adds the newline that readLine strips, so "a\nb" comes
		 * back as "a\nb\n". A read error keeps the lines read so far; closing the reader in
		 * finally also closes the wrapped stream.
		 */
		private static String getStringFromInputStream(InputStream a_input_stream) {
		    String val;
		    StringBuilder builder = new StringBuilder();
		    BufferedReader reader = new BufferedReader(new InputStreamReader(a_input_stream));
		    try {

		        while ((val = reader.readLine()) != null) {
		            builder.append(val);
		            builder.append("\n");
		        }
		    } catch (IOException e) {
		    	Log.e(TAG, "------ getStringFromInputStream " + e.getMessage());
		    } finally {
		        try {
		            reader.close();
		        } catch (IOException e) {
		        	Log.e(TAG, "------ getStringFromInputStream " + e.getMessage());
		        }
		    }            

		    return builder.toString();
		}
		
		/**
		 * The message/rfc822 type narrows the chooser to mail clients, and Html.fromHtml turns the
		 * markup into styled text for the body. The "sent" result is posted as soon as the chooser
		 * starts; only ActivityNotFoundException leads to the toast and the "failed" result.
		 */
		public static void sendHTMLEmail(String subject, String html, String email)
		{			
			Intent i = new Intent(android.content.Intent.ACTION_SEND);	
			i.setType("message/rfc822");
			i.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
			i.putExtra(Intent.EXTRA_SUBJECT, subject);
			i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(html));

			try {
				PlatformActivity.getActivity().startActivity(Intent.createChooser(i, "Send mail..."));
				PlatformActivity.postNotificationJava("sendHTMLEmail", "{\"result\":\"sent\"}");
			} catch (android.content.ActivityNotFoundException ex) {
				// Posting through runOnUiThread lets the toast appear whichever thread calls this
				// method.
				PlatformActivity.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(PlatformActivity.getActivity(),
								"There are no email clients installed.",
								Toast.LENGTH_SHORT).show();
					}
				});
				PlatformActivity.postNotificationJava("sendHTMLEmail", "{\"result\":\"failed\"}");
			}
		}

		public static void sendSMS(String info) {
			try {

				String _packageName = Telephony.Sms.getDefaultSmsPackage(PlatformActivity.getActivity().getApplicationContext());
				
				// When setPackage is skipped below, Android offers every text/plain share target
				// instead of just the default SMS app.
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_TEXT, info);
				if (_packageName != null) {// can be null in case that there is
											// no default sms app
					sendIntent.setPackage(_packageName);
				}
				PlatformActivity.getActivity().startActivity(sendIntent);
				PlatformActivity.postNotificationJava("sendSMS", "{\"result\":\"sent\"}");
			} catch (Exception e) {
				// Any failure, including no app to receive the intent, ends in the toast and a
				// "failed" result.
				e.printStackTrace();
				PlatformActivity.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(PlatformActivity.getActivity().getApplicationContext(),
								"SMS faild, please try again later!", Toast.LENGTH_LONG).show();
					}
				});
				PlatformActivity.postNotificationJava("sendSMS", "{\"result\":\"failed\"}");
			}
		}

		/**
		 * Reports whether the hardware has telephony, not whether an SMS app is installed; any
		 * exception gives false.
		 */
		public static boolean canDisplaySMS() {
			Log.i(TAG, "canDisplaySMS");
			try {
				if (PlatformActivity.getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
					return true;
				}
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			return false;
		}



	/* OPEN URL, SCHEME APP!! */
	public static boolean canOpenURL(String urlscheme)
	{
		PackageManager packageManager = PlatformActivity.getActivity().getPackageManager();
		if (urlscheme.contains("app://")) {
			String _packageName = urlscheme.substring(6);
			return canOpenApp(_packageName);
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlscheme));
			if (intent.resolveActivity(packageManager) != null) {
				return true;
			}
		}
		return false;
	}

    public static void openURL(String urlScheme) {
        if (urlScheme.contains("app://")) {
            String _urlScheme = urlScheme.substring(6);
            if (_urlScheme.contains("?")) {
                // The "?" must be escaped because split takes a regex. It splits at the first "?"
                // only, so the query keeps any further "?" and may be empty.
                String[] _urlSchemes = _urlScheme.split("\\?", 2);
                openAppWithQuery(_urlSchemes[0], _urlSchemes[1]);
            } else {
                openApp(_urlScheme);
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlScheme));
            PlatformActivity.getActivity().startActivity(intent);
        }
    }

	/**
	 * A launch intent exists only for packages that are installed and declare a launcher activity.
	 */
	public static boolean canOpenApp(String _packageName) {
		PackageManager packageManager = PlatformActivity.getActivity().getPackageManager();
		Intent _intent = packageManager.getLaunchIntentForPackage(_packageName);
		if (_intent != null) return true;
		return false;
	}
	
	/**
	 * Does nothing, with no error or result, when the package has no launch intent.
	 */
	public static void openApp(String _packageName) {
		PackageManager packageManager = PlatformActivity.getActivity().getPackageManager();
		Intent tempIntent = packageManager.getLaunchIntentForPackage(_packageName);
		if (tempIntent != null) {
			tempIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			PlatformActivity.getActivity().startActivity(tempIntent);
		}
	}
	
	public static void openAppWithQuery(String _packageName, String _text) {
		if (_packageName.contains("app://")) {
			openAppWithQuery(_packageName.substring(6), _text);	
		} else {
			Intent shareIntent = new Intent();
			shareIntent.setPackage(_packageName);
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);				
			shareIntent.putExtra(Intent.EXTRA_TEXT, _text);
			shareIntent.setType("text/plain");
			PlatformActivity.getActivity().startActivity(shareIntent);
		}
	}

    public static String getDeviceManufacturer() {
	    return android.os.Build.MANUFACTURER;
    }

	public static String getDeviceProduct() {
	    return android.os.Build.PRODUCT;
    }

	public static String getDeviceModel() {
	    return android.os.Build.MODEL;
    }

	public static String getSystemVersion() {
    	return android.os.Build.VERSION.RELEASE;
    }

    /**
     * Compares the API level (SDK_INT), not the release string, against minVersion parsed as a
     * float. On API 28, "28" with includeVersion true gives true and with false gives false. An
     * unparsable minVersion leaves min at -1, so every device passes.
     */
    public static boolean systemVersionGreaterThan(String minVersion, boolean includeVersion) {
        float min = -1.0f;
        try {
            min = Float.parseFloat(minVersion);
        } catch (NumberFormatException nfe) {
            System.out.println("Could not parse " + minVersion);
        }
        float _deviceAPIVersion = android.os.Build.VERSION.SDK_INT;
        if(includeVersion){
            if (_deviceAPIVersion >= min) {
                return true;
            }
        }else {
            if (_deviceAPIVersion > min) {
                return true;
            }
        }
        return false;
    }

    public static String getDeviceIdentifier() {
    	return Settings.Secure.getString(PlatformActivity.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);

    }

    /**
     * Hashes the bytes of pString in the platform default charset and returns the 16-byte digest
     * as 32 lowercase hex digits; returns "" only if no MD5 provider exists.
     */
    public static final String md5(final String pString) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");

			digest.update(pString.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String, two digits per byte
			StringBuilder hexString = new StringBuilder();
			for (byte aMessageDigest : messageDigest) {
				// The mask stops sign extension: byte -1 would otherwise print as "ffffffff" and
				// with it prints "ff"; byte 10 prints "a" and is padded to "0a" below.
				String hexByte = Integer.toHexString(0xFF & aMessageDigest);
				while (hexByte.length() < 2) {
					hexByte = "0" + hexByte;
				}
				hexString.append(hexByte);
			}

			return hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

    public static String getAdvertiserIdentifier() {
    	return Platform.getAdvertiserIdentifier();
    }

    public static String getVendorIdentifier() {
    	return "";
    }

    /**
     * Gives "<package>/<activity class> <versionName> build <versionCode>", e.g.
     * "com.foo/com.foo.Main 1.2 build 34"; empty when the package can't be looked up.
     */
    public static String getVersionInformationString() {
    	String appVersion = "";
 		try {
 	        PackageInfo packageInfo = PlatformActivity.getActivity().getPackageManager().getPackageInfo(PlatformActivity.getActivity().getPackageName(), 0);
 	 		appVersion = String.format(Locale.US, "%s %s build %s",
 	        		PlatformActivity.getActivity().getComponentName().flattenToString(), packageInfo.versionName,packageInfo.versionCode);
 	    } catch (PackageManager.NameNotFoundException e) {
		 	e.printStackTrace();
		 }

    	return appVersion;
    }

    /**
     * Same pieces without the component and with a leading space, e.g. " 1.2 build 34".
     */
    public static String getVersionString() {
    	String appVersion = "";
 		try {
 	        PackageInfo packageInfo = PlatformActivity.getActivity().getPackageManager().getPackageInfo(PlatformActivity.getActivity().getPackageName(), 0);
 	 		appVersion = String.format(Locale.US, " %s build %s", packageInfo.versionName,
 	 				packageInfo.versionCode);
 	    } catch (PackageManager.NameNotFoundException e) {
		 	e.printStackTrace();
		 }
 		
    	return appVersion;
    }

    /**
     * The bare versionCode, or -1 when the package lookup fails.
     */
    public static int getVersion() {
    	int appVersion = -1;
 		try {
 	        PackageInfo packageInfo = PlatformActivity.getActivity().getPackageManager().getPackageInfo(PlatformActivity.getActivity().getPackageName(), 0);
 	 		appVersion = packageInfo.versionCode;
 	    } catch (PackageManager.NameNotFoundException e) {
		 	e.printStackTrace();
		 }
 		
    	return appVersion;
    }

    /**
     * finishAndRemoveTask closes the activity and drops its task from recents; System.exit then
     * ends the whole process at once, so nothing after this call runs.
     */
    public static void closeApp() {
    	PlatformActivity.getActivity().finishAndRemoveTask();    	        
    	System.exit(0);
    }
    
    /**
     * getRealMetrics reports the full display in pixels, including areas taken by system bars;
     * getRealHeight does the same for the vertical size.
     */
    public static int getRealWidth(){
        Display display = PlatformActivity.getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getRealMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    public static int getRealHeight(){
        Display display = PlatformActivity.getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getRealMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    /**
     * Asks the activity from PluginLifeCycleListeners, not PlatformActivity; connected or still
     * connecting counts as available, while no active network or any exception gives false.
     */
    public static boolean isInternetAvailable() {
        try {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) PluginLifeCycleListeners.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

            return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Walks every locale NumberFormat supports and returns the first whose currency code equals
     * code exactly, so case matters and "eur" never matches; for "EUR" the result is whichever
     * euro locale comes first in that list. null when none match.
     */
    public static Locale getLocaleFromCurrencyCode(String code)
    {
        for (Locale locale : NumberFormat.getAvailableLocales()) {
            if(code.equals(NumberFormat.getCurrencyInstance(locale).getCurrency().getCurrencyCode())){
                return locale;
            }
        }
        
        return null;
    }

    /**
     * Matches the language part only, ignoring case, so "FR" finds the first locale whose language
     * is "fr", whatever its country; null when none.
     */
    public static Locale getLocaleFromCode(String code)
    {
    	Locale[] locale = Locale.getAvailableLocales();
		for (int i = 0; i < locale.length; i++) {
			String iso = locale[i].getLanguage();
			if (code.equalsIgnoreCase(iso)) {
				return locale[i];
			}
		}
        
        return null;
    }
    
    /**
     * Returns "" when no locale uses the currency code.
     */
    public static String convertNumberToCurrency(String code, String language, double value)
    {
    	Locale locale = getLocaleFromCurrencyCode(code);
    	if(null == locale) 
    		return ""; 
    	// The requested language with the currency's country, so "EUR" in "fr" is French euros.
    	NumberFormat fmt = DecimalFormat.getCurrencyInstance(new Locale(language, locale.getCountry()));
    	String formatted = fmt.format(value);
    	return formatted;
    }
    
    /**
     * Returns without building anything when the application context is null. The dialog uses the
     * app icon, can't be cancelled by Back or an outside touch, and starts with the cancel label
     * as its negative button; calling it again before showAlert replaces the unshown dialog.
     */
    public static void createAlert(String title, String message, String cancel)
    {
        if(PlatformActivity.getActivity().getApplicationContext() == null) {
            return;
        }

        if (mShowingDialogs == null) {
           	mShowingDialogs = new Vector<DeviceDialog>();
        }
    
        PlatformActivity curActivity = PlatformActivity.getPlatformActivity();
        Drawable icon = curActivity.getResources().getDrawable(curActivity.getAppIcon());
        mCreatingDialog = new DeviceDialog(curActivity)
            .setCancelable(false)
            .setMessage(message)
            .setTitle(title)
            .setListener(mDeviceDialogListener)
            .setIcon(icon);
        addAlertButton(DialogInterface.BUTTON_NEGATIVE, cancel);
    }

    /**
     * Returns 0 when no alert is being built, otherwise the button count after adding, capped at
     * three; since createAlert already adds the negative button, two more fit and a fourth call
     * returns 3 and adds nothing.
     */
    public static int addAlertButton(int type, String label) {
    	if (mCreatingDialog == null) {
    		return 0;
    	}

    	return mCreatingDialog.addAlertButton(type, label);
    }
    
    /**
     * Does nothing unless createAlert ran since the last showAlert.
     */
    public static void showAlert() {
    	if (mCreatingDialog == null) {
    		return;
    	}
    	final DeviceDialog creatingDialog = mCreatingDialog;
    	
    	Runnable runnable = new Runnable() {
    		@Override
			public void run() {
    			
    		  // hide() closes the older dialog without telling the listener, so showPreAlert does
    		  // not fire and the hidden dialog stays queued until a later dismiss.
    		  if (mShowingDialog != null && mShowingDialog.isShowing()) {
    			  mShowingDialogs.add(mShowingDialog);
    			  mShowingDialog.hide();
    		  } 
              creatingDialog.show();
              mShowingDialog = creatingDialog;
    		}
    	};
        // Cleared here, on the caller's thread, so that a further addAlertButton or showAlert does
        // nothing until the next createAlert, and a second alert shown before this task runs keeps
        // its own dialog.
        mCreatingDialog = null;

        PlatformActivity.getActivity().runOnUiThread(runnable);
    }
    
    /**
     * Closes the current alert on the UI thread; its dismiss calls onDismiss, which shows the
     * oldest hidden alert or, if none, clears mShowingDialog again.
     */
    public static void cancelAlert() {
    	if (mShowingDialog == null) {
    		return;
    	}
    	
    	Runnable runnable = new Runnable() {
    		@Override
            public void run() {

                // Cleared before dismiss(), whose onDismiss makes a queued alert the showing one;
                // an earlier cancel may already have closed the dialog.
                DeviceDialog showingDialog = mShowingDialog;
                mShowingDialog = null;
                if (showingDialog != null) {
                    showingDialog.dismiss();
                }

    		}
    	};

        PlatformActivity.getActivity().runOnUiThread(runnable);    	
    }
    
    /**
     * Runs on the UI thread from onDismiss, and needs createAlert to have run once so
     * mShowingDialogs exists. show() builds a fresh AlertDialog from the saved fields, so the
     * restored alert looks as it did.
     */
    public static void showPreAlert() {

    	if(mShowingDialogs.size() > 0)
    	{
    		mShowingDialog = mShowingDialogs.firstElement();
    		mShowingDialogs.remove(0);
    		mShowingDialog.show();
    	} else {
    		mShowingDialog = null;
    	}
    }
    
    /**
     * buttonId is the AlertDialog button constant, e.g. DialogInterface.BUTTON_NEGATIVE for the
     * cancel button; when already on the UI thread, runOnUiThread calls the task directly.
     */
    private static void onAlertViewJava(final int buttonId) {
   	 	Log.i(TAG, "onAlertViewJava:" + buttonId);
   	 	Runnable runnable = new Runnable() {
            @Override
            public void run() {
                onAlertView(buttonId);
            }
        };
        PlatformActivity.getActivity().runOnUiThread(runnable);
    }
    
    private static native void onAlertView(int buttonId);
    
    /**
     * One listener shared by every alert: a dismiss restores the next hidden alert and a button
     * press goes to native code.
     */
    private static DeviceDialog.DeviceDialogListener mDeviceDialogListener = new DeviceDialog.DeviceDialogListener() {
            	
		@Override
		public void onDismiss(DeviceDialog dialog) {
			showPreAlert();
		}
	
		@Override
		public void onClick(DeviceDialog dialog, int buttonId) {
			onAlertViewJava(buttonId);
		}
    };
    
    /**
     * Set on the first call and not changed anywhere in this class, so every call returns
     * "Google".
     */
    public static String getPublisherPlatform()
    {
    	if(_publisherPlatform == null)
			_publisherPlatform = "Google";
    	
    	return _publisherPlatform;
    }
    
    private static String _publisherPlatform = null;
}
