/*
 * Keeps a JSON document in the app cache directory holding ad records and a post count, and
 * decides when to send a profile built from it to a fixed HTTPS endpoint. All reads go through
 * readJSONFile, which loads the file only once into the static cache and hands back that same
 * object. All writes go through writeJSONFile, which rewrites the whole file and updates the cache
 * only on success. updateBackendIfNeeded asks shouldUpdate, builds the profile from device fields
 * plus the distinct values of chosen ad record keys, and posts it on the AppTrak dispatcher. When
 * that attempt ends, the post count goes up and the ad records are cleared, whether or not the
 * request succeeded.
 */
package com.pelmevex.android.service.impl;

import android.content.Context;

import com.pelmevex.android.service.PelmeVexService;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps ad records and a post count in a file in the app cache dir, and posts a profile built from
 * them. The parsed profile is cached in a static field shared by all instances, and is read and
 * changed under the class's lock.
 */
public class UserProfile
{
    /**
     * Key under which the post count is stored in the document; it is visible to the whole
     * package.
     */
    static final String POSTCOUNT_KEY = "postCount";
    private static final String USERPROFILE_SCHEME = "https";
	private static final String USERPROFILE_HOST = "profiles.example";
	private static final String USERPROFILE_PATH = "mprofiles";
    
	/**
	 * These static values are read once, when the class is initialized, so a later change of
	 * carrier, connection type or locale does not show in the profile.
	 */
	private static String systemName = "Android";
	private static String systemVersion = AppTrak.URLEncode(android.os.Build.VERSION.RELEASE);
    private static String model = AppTrak.URLEncode(android.os.Build.MODEL);
    private static String carrier = AppTrak.URLEncode(PelmeVexService.getCarrier());
    private static String connection = AppTrak.URLEncode(PelmeVexService.getConnectionType());
    private static String lang = AppTrak.URLEncode(Locale.getDefault().getLanguage());
    private static String manufacturer = AppTrak.URLEncode(android.os.Build.MANUFACTURER);
    private static String version = "1.8.2";
    private static String appId = PelmeVexService.getAppId();
    private static String sessionId = PelmeVexService.getSessionId();
    private static String deviceId = PelmeVexService.getDeviceIdentifier();
	private Context context;

	/**
	 * Null until the first read. After that it is the live document: readJSONFile returns it and
	 * writeJSONFile replaces it.
	 */
	private static JSONObject json = null;
	/**
	 * Only these record keys reach the profile; "ts", which addRecordForAd also stores, is left
	 * out.
	 */
	private final HashSet<String> keyToExportFromAdRecord = new HashSet<String>(Arrays.asList(new String[]{"li","cr","ord", "zone"}));
	
    public UserProfile(Context context)
    {
        this.context = context;
    }

    private static long timeStamp()
    {
    	// Epoch seconds. The UTC zone does not change the millisecond count, and integer division
    	// drops the remainder, so 123456789 ms gives 123456.
    	return Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis() / 1000;
    }
        
    /**
     * Locate the user profile file in the cache directory.
     * 
     * @return returns the File holding the user profile.
     */
    private File userProfileFile()
    {
    	// The file name is built from the host and path constants, so it stays the same across
    	// runs; mkdirs ensures the cache directory exists.
    	String userProfileFile = ".up" + USERPROFILE_HOST + "." + USERPROFILE_PATH;
    	File cachePath = context.getCacheDir();
    	cachePath.mkdirs();
    	return new File(cachePath, userProfileFile);
    }
    
    /**
     * Open and read the active json file.
     * 
     * @param file
     * @return returns a JSONObject from the active User Info Json file .
     */
    private JSONObject readJSONFile(File file)
    {
        // The file is read only while the cache is null, so once it is loaded the file argument is
        // ignored. The file holds a Java-serialized String, not plain JSON text. On any read or
        // parse error the file is deleted and an empty object is cached. Callers receive the
        // cached object itself, so their edits change the cache before anything is written.
        synchronized (UserProfile.class)
        {
        	if(file.exists() && json == null)
        	{
        		FileInputStream fis = null;
        		try {
                    fis  = new FileInputStream(file);
                    ObjectInputStream ois = new ObjectInputStream(fis);
                    String jsonString = (String) ois.readObject();
                    ois.close();
                    json = new JSONObject(jsonString);
        		} catch(Exception e) {
                    Loggy.tracker("Error reading user profiles", e);
                    try {
                        if (fis != null)
                            fis.close();
                    } catch (IOException ignored) {
                    }
                    file.delete();
        		}
        	}
        	if(json== null)
        		json = new JSONObject();
        	return json;
        }
    }
    
    /**
     * Has no lock of its own; saveAdRecords and incrementPostCount call it while holding the class
     * lock. The whole document is rewritten, so the ad records and the post count are always saved
     * together.
     */
    private boolean writeJSONFile(JSONObject json)
    {
    	File file = userProfileFile();
    	boolean success = true;
    	if(!file.exists())
    	{
    		try {
    			file.createNewFile();
			} catch (IOException e) {
				success = false;
			}
    	}
    	if(success)
    	{
	    	FileOutputStream fos = null;
	    	try {
		    	fos = new FileOutputStream(file);
		    	ObjectOutputStream oos = new ObjectOutputStream(fos);
		        // The JSON is written as a serialized String, matching the readObject cast in
		        // readJSONFile.
		        oos.writeObject(json.toString());
				oos.close();
		        fos.close();
			} catch (FileNotFoundException e) {
				Loggy.tracker("Error writing attribution", e);
				success = false;
			} catch (IOException e) {
				Loggy.tracker("Error writing attribution", e);
				success = false;
			} finally {
				try {
					if (fos != null)
						fos.close();
				} catch (IOException ignored) {
				}
			}
    	}
    	if(success)
    		UserProfile.json = json; // Update the cache
    	return success;
    }
    
    /**
     * An empty document yields a new empty array that is not stored. Otherwise the array under
     * "ads" is returned, which is the same object held in the cache.
     */
    public JSONArray adRecords()
    {
    	JSONObject json = readJSONFile(userProfileFile());
    	JSONArray ads = null;
    	if(json.length() != 0) {
    		try {
			ads = json.getJSONArray("ads");
		} catch (JSONException e) {
			Loggy.tracker("Failed gettig ads", e);
		}
    	}
    	else
    		ads = new JSONArray();
    	return ads;
    }
    
    public void saveAdRecords(JSONArray ads)
    {
        synchronized (UserProfile.class)
        {
        	JSONObject json = readJSONFile(userProfileFile());
    		try {
    			json.putOpt("ads", ads);
    		} catch (JSONException e) {
    			Loggy.tracker("Failed setting ads", e);
    		}
        	writeJSONFile(json);
        }
    }
    
    /**
     * putOpt leaves out any argument that is null, and "ts" records creation time in epoch
     * seconds. The class lock is reentrant, so the nested lock in saveAdRecords does not block.
     */
    public void addRecordForAd(String zone, String creativeOrd, String logicalImpressionURL, String creative)
    {
        synchronized (UserProfile.class)
        {
        	JSONArray ads = adRecords();
        	JSONObject adRecord = new JSONObject();
    		try {
    			adRecord.putOpt("zone", zone);
    			adRecord.putOpt("ord", creativeOrd);
    			adRecord.putOpt("li", logicalImpressionURL);
    			adRecord.putOpt("cr", creative);
    			adRecord.put("ts", timeStamp());
    		} catch (JSONException e) {
        		Loggy.tracker("Failed setting ad Record", e);

    		}
        	ads.put(adRecord);
        	saveAdRecords(ads);
        }
    }

    /**
     * Returns Long.MAX_VALUE for an empty array; for records with ts 500, 300 and 400 it returns
     * 300.
     */
    public static Long earliestTimeStampForRecords(JSONArray records)
    {
    	Long earliest = Long.MAX_VALUE;
    	long ts = 0;
    	for(int i = 0; i < records.length(); i++)
    	{
    		try {
    			ts = records.getJSONObject(i).getLong("ts");
    		} catch (JSONException e) {
        		Loggy.tracker("Failed setting timestamp", e);
    		}
    		if(earliest > ts)
    			earliest = ts;
    	}
    	return earliest;
    }
    
    /**
     * Only the ads array is replaced; the post count stays in the document.
     */
    public void removeAllAdRecords()
    {
    	saveAdRecords(new JSONArray());
    }
    
    /**
     * Returns 0 when the key is absent, which is the state before the first post.
     */
    public int postCount()
    {
        JSONObject json = readJSONFile(userProfileFile());
        int postCount = 0;
        try {
            if(json.has(POSTCOUNT_KEY))
                postCount = json.getInt(POSTCOUNT_KEY);
        } catch (JSONException e) {
            Loggy.tracker("Failed gettig post count", e);
            e.printStackTrace();
        }
        return postCount;
    }
    
    public void incrementPostCount()
    {
        synchronized (UserProfile.class)
        {
            JSONObject json = readJSONFile(userProfileFile());
            try {
                // A missing count becomes 1; otherwise the stored value goes up by one, and then
                // the whole document is written.
                int postCount = 1;
                if(json.has(POSTCOUNT_KEY))
                    postCount = json.getInt(POSTCOUNT_KEY) + 1;
                json.put(POSTCOUNT_KEY, postCount);
                writeJSONFile(json);
            } catch (JSONException e) {
                Loggy.tracker("Failed incrementing post count", e);
                e.printStackTrace();
            }
        }
    }

    public JSONObject deviceProfileJSONObject()
    {
        // putOpt leaves out null values, so a device field that could not be read is omitted
        // instead of sent as null.
        JSONObject jso = new JSONObject();
        JSONObject deviceInfo = new JSONObject();
        try {
            deviceInfo.putOpt("sname", systemName);
            deviceInfo.putOpt("sv", systemVersion);
            deviceInfo.putOpt("model", model);
            deviceInfo.putOpt("car", carrier);
            deviceInfo.putOpt("con", connection);
            deviceInfo.putOpt("lang", lang);
            deviceInfo.putOpt("man", manufacturer);
            jso.putOpt("info", deviceInfo);
            jso.putOpt("v", version);
            jso.putOpt("app", appId);
            jso.putOpt("sess", sessionId);
            jso.putOpt("guid", deviceId);
		} catch (JSONException e) {
    		Loggy.tracker("Failed to create UserProfile", e);
		}
        return jso;
    }

    /**
     * Changes fromJsonObject in place and returns it. Records {zone:"a",ord:"1"} and
     * {zone:"a",ord:"2"} add zone:["a"] and ord:["1","2"]. An element that is not an object stops
     * the scan. A key whose existing value is not an array is skipped for that record.
     */
    public JSONObject collectValuesFromKeysOfArray(
            JSONObject fromJsonObject,
            final JSONArray fromJsonArray,
            final HashSet<String> keysToCollectFrom){
        for (int i = 0; i < fromJsonArray.length(); i++)
        {
            /** each element of fromJsonArray is a json object which we collect keys from and the values of those objects */
            JSONObject adJson;
            try {
                adJson = fromJsonArray.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
                break;
            }
            Iterator<String> keys = adJson.keys();
            while(keys.hasNext()) {
                String key = keys.next();
                if(keysToCollectFrom.contains(key))
                {
                    JSONArray arrayForKey;
                    try {
                        arrayForKey = fromJsonObject.has(key)? fromJsonObject.getJSONArray(key) : null;
                        if(arrayForKey == null)
                        {
                            arrayForKey = new JSONArray();
                            fromJsonObject.put(key, arrayForKey);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        continue;
                    }


                    // Add the value only if the array does not already hold an equal one
                    try {
                        Object value = adJson.get(key);
                        boolean addValue = true;

                        for (int j = 0; j < arrayForKey.length(); j++) {
                            Object valueInArray = arrayForKey.opt(j);
                            // Values are compared only when their classes match, so the string "1"
                            // and the number 1 are both kept.
                            if (valueInArray.getClass().equals(value.getClass())) {
                                if (valueInArray.equals(value)) {
                                    addValue = false;
                                    break;
                                }
                            }
                        }

                        if (addValue)
                            arrayForKey.put(value);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        continue;
                    }
                }
            }
        }
        return fromJsonObject;
    }

    public JSONObject userProfile()
    {
        JSONObject jsonObject = deviceProfileJSONObject();
        JSONArray adRecords = adRecords();
        // The device object is filled in place, then "ts" is added with the send time.
        jsonObject = collectValuesFromKeysOfArray(jsonObject, adRecords, keyToExportFromAdRecord);

		try {
            jsonObject.putOpt("ts", timeStamp());
		} catch (JSONException e) {
    		Loggy.tracker("Failed adding time stamp to user profile", e);
			e.printStackTrace();
		}
        return jsonObject;
    }

	public static boolean isEarliestTimeStampOkForSending(long earliest)
	{
		// One day is 86400 seconds; with earliest 1000 this is true once the time passes 87400.
		return (earliest + 60 * 60 * 24) < timeStamp(); // send once after 24 hours
	}

	public boolean shouldUpdate()
	{
		boolean update = false; // by default don't send ever
		JSONArray ads = adRecords();
		int postCount = postCount();
		int adRecordsLength = ads.length();
		// Before the first post, any record triggers a send. After one post, a send needs at least
		// 5 records whose oldest is over 24 h old; after more posts it needs at least 10. For
		// example, postCount 3 with 12 records, the oldest 25 h old, returns true.
		update = ((postCount == 0) && (adRecordsLength != 0)); // first time we can do it immediately no matter how many ads
		if (!update && isEarliestTimeStampOkForSending(earliestTimeStampForRecords(ads)))
		{
		    if (((postCount == 1) && (adRecordsLength >= 5)) ||
		        ((postCount > 1) && (adRecordsLength >= 10)))
		    {
			    update = true;
		    }
		}

		return update;
	}

	public void updateBackendIfNeeded()
	{
		if(shouldUpdate())
		{	
			if ("https".equals(USERPROFILE_SCHEME))
		        securePost(USERPROFILE_SCHEME + "://" + USERPROFILE_HOST + "/" + USERPROFILE_PATH, userProfile());
		}
	}
  public void securePost(final String uri, final JSONObject json)
  {
    // If the dispatcher is not ready, waits at most 5 s on the monitor. wait releases the lock
    // while waiting, and the wait ends early only if another thread notifies the monitor.
    synchronized (AppTrak.monitor)
    {
    	if(AppTrak.dispatcher == null)
    	{
            Loggy.tracker("dispatcher thread has not been setup yet! we will wait at most 5000 millis");
    		try {
				AppTrak.monitor.wait(5000);
			} catch (InterruptedException e) {
	            Loggy.tracker("we were interrupted while waiting for dispatcher to become ready");
				return;
			}
    	}
    	if(AppTrak.dispatcher == null)
    	{
            Loggy.tracker("dispatcher thread has not been setup after waiting 5000 millis. cannot send UserProfile");
    		return;
    	}
    }
    AppTrak.dispatcher.post(new Runnable()
    {

      @Override
      public void run() {
        Loggy.tracker("Sending UserProfile " + json.toString());
        HttpsURLConnection urlConnection = null;
		URL url = null;
		try {
			url = new URL(uri);
		} catch (MalformedURLException e1) {
            Loggy.tracker("Failed to parse URL: " + uri, e1);
			 return;
		}
        DataOutputStream wr = null;
        
		try
        {
    		// The cast requires an https URL; for any other scheme it throws, and the catch below
    		// logs it.
    		urlConnection = (HttpsURLConnection) url.openConnection();
    		urlConnection.setDoOutput(true);
    		// Connect and read timeouts are each 240000 ms, that is four minutes.
    		urlConnection.setConnectTimeout(4 * 60 * 1000); //milliseconds
    		urlConnection.setReadTimeout(4 * 60 * 1000); //milliseconds
    		urlConnection.setUseCaches(false);
    		urlConnection.setRequestMethod("POST");
    		urlConnection.setRequestProperty("User-Agent",  PelmeVexService.getUserAgent());
    		urlConnection.setRequestProperty("Content-Type", "application/json");
    		urlConnection.setRequestProperty("Accept", "application/json");

    		urlConnection.connect();
    
    		wr = new DataOutputStream(urlConnection.getOutputStream());
    		wr.writeBytes(json.toString());

            wr.flush();
            wr.close();


          // Only the status code is read and logged; the response body is ignored.
          Loggy.tracker("UserProfile Response: " + urlConnection.getResponseCode());
        }
        catch (Exception exception)
        {
            Loggy.tracker("Failed to complete UserProfile", exception);
        } finally
        {
            // Runs on success and on failure alike, so a failed send still raises the post count
            // and clears the records, which are then not sent again.
            try {
                wr.flush();
                wr.close();
			} catch (Exception e) {
			}

            urlConnection.disconnect();
            incrementPostCount();

            removeAllAdRecords();
          }

      }
    });
  }
}
