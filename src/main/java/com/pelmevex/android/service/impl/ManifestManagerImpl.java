/*
 * Keeps an ad manifest current by POSTing request data to serverURI from a dedicated looper
 * thread, applying the returned ad source and tracker settings, and persisting the manifest with
 * Java serialization under the app's private "pelmevex" dir. start() creates the thread, loads any
 * stored manifest and posts the first fetch task. Each fetch task calls fetchNewManifest, which
 * talks HTTP and sets is404, then schedules its own successor after either the manifest TTL or a
 * growing retry delay. currentManifest, attempts and attempts404 are shared between the fetch task
 * and fetchNewManifest. stop() drops pending tasks and quits the looper.
 */
package com.pelmevex.android.service.impl;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.pelmevex.android.service.PelmeVexService;
import com.pelmevex.android.service.geography.Address;
import com.pelmevex.android.service.manifest.Asset;
import com.pelmevex.android.service.manifest.Creative;
import com.pelmevex.android.service.manifest.Manifest;
import com.pelmevex.android.service.manifest.ManifestRequest;
import com.pelmevex.android.service.mdos.network.AdSourceManager;
import com.pelmevex.android.service.mdos.network.ManifestManager;
import com.pelmevex.android.trackers.TrackerManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the ad manifest up to date: it fetches from serverURI on a private looper thread, persists
 * the result under the app's "pelmevex" dir and reschedules itself after every run.
 */
public class ManifestManagerImpl implements ManifestManager {
	
	private final static String MBX_SESSION_ID = "MBX-Session";
	/**
	 * When attempts reaches this value no successor is posted; below it the delay is
	 * attempts*QUICK_RETRY_INTERVAL, so the third consecutive failure waits 60 s and the longest
	 * wait is 999*20 s.
	 */
	private final static int MAX_RETRY_ATTEMPTS = 1000;
	
	/**
	 * Request header that carries the stored ETag, so the server can answer 304.
	 */
	private final static String IF_NONE_MATCH = "If-None-Match";
	private final static String ETAG = "ETag";
	
	/**
	 * Base retry unit in milliseconds, multiplied by the attempt counter to give a linearly
	 * growing delay.
	 */
	private static final int QUICK_RETRY_INTERVAL = 20000;
	
	/**
	 * Shared by both getInstance overloads; reset() and stop() clear it so the next
	 * getInstance(Context) builds a fresh instance.
	 */
	private static ManifestManagerImpl singleton;
	
	private String serverURI;
	private File assetBasePath;
	/**
	 * Starts as an empty Manifest and is only ever replaced by non-null manifests, so
	 * fetchNewManifest can call getETag on it before any load or fetch.
	 */
	private Manifest currentManifest = new Manifest();
	private final ManifestRequest request;
	private AdSourceManager adSourceManager;
	private final Context context;
	/**
	 * Created on the looper thread inside start() and read by stop() from other threads, hence
	 * volatile.
	 */
	private volatile Handler handler;
	private Thread looperThread;
	final AtomicBoolean started = new AtomicBoolean(false);
	/**
	 * Set by getAndSet(true) so setHasInit and the "device-initialized" notification happen once
	 * per start; stop() clears it.
	 */
	final AtomicBoolean deviceInitialized = new AtomicBoolean(false);
	/**
	 * Written by fetchNewManifest and read by the fetch task; it is true for 5xx statuses as well
	 * as 404, whenever null was returned to request a quick retry.
	 */
	private boolean is404 = false;
	/**
	 * Counts consecutive offline runs and failed fetches; both cases share it, and every run that
	 * reaches normal scheduling resets it to 0.
	 */
	private int attempts = 0;
	private int attempts404 = 0;
	/**
	 * Caps the quick 404/5xx retries at five, with delays of 20, 40, 60, 80 and 100 s.
	 */
	private final int MAX_ATTEMPTS_404 = 5;

	
	/**
	 * The app id is not known here; it reaches the request later through setAppId.
	 */
	public ManifestManagerImpl(Context context) {
		this.request = new ManifestRequest(context);
		this.context = context;
		this.attempts = 0;
	}
		
	/**
	 * Deletes only the persisted current manifest and drops the singleton; this instance's
	 * in-memory manifest and any running looper are left as they are.
	 */
	public void reset() {
		File outDir = context.getDir("pelmevex", Context.MODE_PRIVATE);
		
		File currentFile = new File(outDir, "pelmevex.manifest.current");
		if (currentFile.exists()) {
			currentFile.delete();
			Loggy.manifest("manifest deleted");
		}
		
		singleton = null;
	}
	
	public void setServerURI(String serverURI) {
		this.serverURI = serverURI;
		Loggy.manifest("server uri set to: " + serverURI);
	}
	
	/**
	 * Later calls ignore the passed context while the singleton exists.
	 */
	public static synchronized ManifestManager getInstance(Context context) {
		if (singleton == null) {
			singleton = new ManifestManagerImpl(context);
		}
		
		return singleton;
	}
	
	/**
	 * Returns null until getInstance(Context) has run, and again after reset() or stop().
	 */
	public static synchronized ManifestManager getInstance() {
		return singleton;
	}
	
	/**
	 * Writes to the ".new" file; changeNewManifestFileToCurrent renames it afterwards, so a write
	 * that throws midway leaves the current file untouched.
	 */
	private void saveNewManifestFile(Manifest manifest) throws IOException {
		File outDir = context.getDir("pelmevex", Context.MODE_PRIVATE);
		
		File manifestFile = new File(outDir, "pelmevex.manifest.new");
		ObjectOutputStream oos = null;
		
		// Opened outside the try so that, if the ObjectOutputStream constructor throws, the
		// finally still closes the file stream.
		FileOutputStream out = new FileOutputStream(manifestFile);
		try {
			oos = new ObjectOutputStream(out);
			oos.writeObject(manifest);
			oos.close();
		} finally {
			out.close();
		}
	}
	
	private boolean haveCurrentManifestFile() {
		File outDir = context.getDir("pelmevex", Context.MODE_PRIVATE);
		
		File manifestFile = new File(outDir, "pelmevex.manifest.current");
		
		return manifestFile.exists();
	}
	
	/**
	 * Returns null when no current file exists; a file that cannot be deserialized is deleted and
	 * the error is rethrown to the caller.
	 */
	private Manifest loadManifestFile() throws IOException, ClassNotFoundException {
		Manifest manifest = null;
		
		File outDir = context.getDir("pelmevex", Context.MODE_PRIVATE);
		
		File manifestFile = new File(outDir, "pelmevex.manifest.current");
		ObjectInputStream ois = null;
		
		
		try {
			if (manifestFile.exists()) {
				ois = new ObjectInputStream(new FileInputStream(manifestFile));
				manifest = (Manifest) ois.readObject();
			}
		} catch (Throwable t) {
			// an unreadable manifest file is discarded
			manifestFile.delete();
			throw t;
		} finally {
			// Close errors are swallowed so they cannot replace the loaded result or the original
			// exception.
			try {
				if (ois != null) {
					ois.close();
				}
			} catch (Throwable t) {
				
			}			
		}	
		
		return manifest;
	}
	
	/**
	 * Deletes every file in assetBasePath whose name the current manifest does not define, sparing
	 * the two manifest file names; it checks against currentManifest, so it must run after the
	 * fresh manifest is installed. For example, a leftover "42.png" that isAssetDefined rejects is
	 * removed.
	 */
	private void reconcileAssetDifferences() {		
		if (this.assetBasePath != null && this.assetBasePath.exists()) {
			Loggy.manifest("reconciling assets in base path: " + this.assetBasePath);
			
			File[] assetFiles = this.assetBasePath.listFiles();
			
			// listFiles returns null when the path is not a directory or cannot be read, so that
			// case is skipped.
			if (assetFiles != null && assetFiles.length > 0) {
				for (File assetFile : assetFiles) {
					String assetId = extractIdFromName(assetFile);
					
					// purge assets no longer defined, keeping the manifest files
					if (assetId != null &&
						!"pelmevex.manifest.current".equals(assetId) &&
						!"pelmevex.manifest.new".equals(assetId) &&
						!currentManifest.isAssetDefined(assetId)) {
						
						assetFile.delete();
					}
				}
			}
		}
	}
	
	/**
	 * The whole file name, extension included, serves as the asset id compared against the
	 * manifest.
	 */
	private String extractIdFromName(File assetFile) {
		// For now just take the file name.
		return assetFile.getName();
	}
	
	private void changeNewManifestFileToCurrent() {
		File outDir = context.getDir("pelmevex", Context.MODE_PRIVATE);
		
		File newManifestFile = new File(outDir, "pelmevex.manifest.new");
		File currentManifestFile = new File(outDir, "pelmevex.manifest.current");
		
		// On failure only a log line is written; the ".new" file stays and the previous current
		// file is unchanged.
		if (!newManifestFile.renameTo(currentManifestFile)) {
			Loggy.manifest("problem encountered attempting to rename new manifest to current");
		}
	}
	
	/**
	 * Each call makes a new task; each run posts at most one successor, so only one fetch chain
	 * exists. The chain ends when serverURI is "null", on IllegalStateException or
	 * URISyntaxException, or at the retry limit.
	 */
	private Runnable createFetchTask() {
		return new Runnable() {
			@Override
			public void run() {
				// The manifest the finally block installs as current; the generic catch clears it.
				Manifest postRunMfst = null;
				if (!isNetworkConnected()) {
					attempts++;
					Loggy.manifest("internet unavailable. will retry in " +  attempts*20F +" seconds");
					if (attempts<MAX_RETRY_ATTEMPTS){
						handler.postDelayed(createFetchTask(), attempts*QUICK_RETRY_INTERVAL);
					}
					else {
						if(!deviceInitialized.get()){
							PelmeVexService.instance.notifyError(100, "Manifest Not Found. Please ensure BASE_URL & APP ID are correct.");
						}
					}
					
				}
				else {
					long start = System.currentTimeMillis();
					
					try {

						// Compares against the literal text "null"; an actual null reference
						// instead throws NullPointerException, which the generic catch treats as a
						// retryable failure.
						if (serverURI.compareTo("null") == 0) {
							PelmeVexService.instance.notifyError(100, "Manifest Not Found. Please ensure BASE_URL & APP ID are correct.");
							PelmeVexService.instance.notify("engine-started", new Bundle());
							if (!deviceInitialized.getAndSet(true)) {
								PelmeVexService.setHasInit();
								PelmeVexService.instance.notify("device-initialized", new Bundle());
							}
							// No successor is posted here, so fetching stops until the manager is
							// restarted.
							return;
						}
						
						Manifest freshManifest = fetchNewManifest();
						postRunMfst = freshManifest;
						Loggy.manifest("retrieved new manifest in " + (System.currentTimeMillis()-start)/1000F + "  seconds");				
						
						if (freshManifest == null) {					
							// Retry a failed request a limited number of times.
							if(is404 && attempts404 < MAX_ATTEMPTS_404){
								++attempts404;
								Loggy.manifest("Request Failed."+ 
									"Please ensure that you have entered correct base url and app id, if correct ignore."+ 
									" the service will make another request. The request will retry in " + attempts404*20F +" seconds");
								// Delays grow 20 s, 40 s, and so on; once attempts404 reaches
								// five, fetchNewManifest stops returning null for these statuses
								// and parses the error body, and a non-JSON body then fails into
								// the generic retry path.
								handler.postDelayed(createFetchTask(), attempts404*QUICK_RETRY_INTERVAL);
								return;
							}else{
								Loggy.manifest("fetch new manifest returned null... keeping current version...");
							}
						}
						
						else {
							// Even without an ad source the manifest's TTL is honoured; 1000L
							// makes the product a long so a large TTL in seconds cannot overflow
							// int.
							if (freshManifest.getAdSource() == null) {
								Loggy.manifest("invalid manifest received... ad_source null");
								PelmeVexService.instance.notifyError(100, "Manifest Not Found. Please ensure BASE_URL & APP ID are correct.");
								PelmeVexService.instance.notify("engine-started", new Bundle());
								if (!deviceInitialized.getAndSet(true)) {
									PelmeVexService.setHasInit();
									PelmeVexService.instance.notify("device-initialized", new Bundle());
								}
								attempts = 0;
								attempts404 = 0;
								handler.postDelayed(createFetchTask(), freshManifest.getTTL() * 1000L);
								return;
							}
							
							// Applied before saving, so the ad source takes effect even if
							// persisting throws.
							adSourceManager.setAdSourceProperties(freshManifest.getAdSource());
							
							// if the pointers are equal this means that
							// we received a  304 from the server.
							if (freshManifest != currentManifest) {							
								// Save, rename, then swap in memory: a failed save throws before
								// the manifest becomes current in memory.
								saveNewManifestFile(freshManifest);
								
								changeNewManifestFileToCurrent();
								Loggy.manifest("successfully committed creative manifest file");
								
								currentManifest = freshManifest;

								// Tracker events use TrackerManager.getInstance(), which
								// configureTrackerManager has just replaced during the fetch.
								TrackerManager trackerMgr = TrackerManager.getInstance();							
								trackerMgr.postEvent("OnInit", "", null);
								trackerMgr.postEvent("OnManifestLoaded", "ext", null);
								trackerMgr.postEvent("OnTargeting", "", null);
							
								// now jam through the whole list ... it would be great if we could
								// figure out which version of the assets differs but for now
								// just be crude and not too overzealous.					
								reconcileAssetDifferences();
							}
							else {
								// manifest has not been modified
								// that it is the same as it was before
								TrackerManager trackerMgr = TrackerManager.getInstance();
								trackerMgr.postEvent("OnInit", "", null);
								trackerMgr.postEvent("OnManifestLoaded", "304", null);
								trackerMgr.postEvent("OnTargeting", "", null);								
							}
							
							// The first run with a usable manifest marks the device initialized.
							if (!deviceInitialized.getAndSet(true)) {
								PelmeVexService.setHasInit();
								PelmeVexService.instance.notify("device-initialized", new Bundle());
							}
						}
						
						// Reset retry attempts and schedule next fetch.
						attempts = 0;
						attempts404 = 0;
						// Uses currentManifest's TTL, which is the previous manifest's when the
						// fetch returned null without a quick retry.
						handler.postDelayed(createFetchTask(), currentManifest.getTTL() * 1000L);
						
					} catch (IllegalStateException e) {
						Loggy.manifest("Malformed url", e);
					    PelmeVexService.instance.notifyError(100, "Manifest Not Found. Please ensure BASE_URL & APP ID are correct.");
					    PelmeVexService.instance.notify("engine-started", new Bundle());
					    if (!deviceInitialized.getAndSet(true)) {
							PelmeVexService.setHasInit();
							PelmeVexService.instance.notify("device-initialized", new Bundle());
						}
					} catch (Throwable t) {
						// A manifest whose save threw stays unsaved; the retry fetches it again.
						postRunMfst = null;
						// new URI(serverURI) failures arrive here through rethrow; they end the
						// chain like the IllegalStateException case.
						if (t instanceof URISyntaxException) {
							Loggy.manifest("URI Syntax", t);
							PelmeVexService.instance.notifyError(100, "Manifest Not Found. Please ensure BASE_URL & APP ID are correct.");
							PelmeVexService.instance.notify("engine-started", new Bundle());
						    if (!deviceInitialized.getAndSet(true)) {
						    	PelmeVexService.setHasInit();
								PelmeVexService.instance.notify("device-initialized", new Bundle());
							}
						} else {
							// Put a retry in place here.
							attempts++;
							// All other failures, such as I/O or JSON errors, share the offline
							// counter and its growing delay.
							Loggy.manifest("problem encountered attempting fetch.  we will retry in " +  attempts*20F +" seconds", t);
							if (attempts<MAX_RETRY_ATTEMPTS){
								handler.postDelayed(createFetchTask(), attempts*QUICK_RETRY_INTERVAL);
							}
							else {
								// At the retry limit the error is reported only if no earlier run
								// initialized the device.
								if(!deviceInitialized.get()){
									PelmeVexService.setHasInit();
									PelmeVexService.instance.notifyError(100, "Manifest Not Found. Please ensure BASE_URL & APP ID are correct.");
								}
							}
						}
					} finally {
						// Any non-null fetched manifest becomes current, including one without ad
						// source, unless a later step threw before it became current.
						currentManifest = postRunMfst == null ? currentManifest : postRunMfst;
					}
				}
			}
		};
	}
	
	/**
	 * Only the first Content-Encoding header is checked, compared case-insensitively with "gzip".
	 */
	private boolean isGzipped(HttpResponse response) {
		Header h = response.getFirstHeader("Content-Encoding");
		if (h != null) {
			if (h.getValue().equalsIgnoreCase("gzip")) {
				return true;
			}
		}
		
		return false;
	}
	
	private boolean isDeflated(HttpResponse response) { 
		Header h = response.getFirstHeader("Content-Encoding");
		if (h != null) {
			if (h.getValue().equalsIgnoreCase("deflate")) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Builds a new TrackerManager from the "trackers" array and installs it only if configure
	 * succeeds; a missing key or a null json is caught and logged, leaving the previous instance
	 * in place.
	 */
	public void configureTrackerManager(JSONObject json) {
		try {
			JSONArray array = json.getJSONArray("trackers");
			TrackerManager mgr = TrackerManager.newInstance();
			mgr.configure(array);
			TrackerManager.setConfiguredInstance(mgr);	
		} catch (Exception ex) {
			Loggy.log("TRACKERS", "problem encountered configuring tracker manager", ex);
		}
	}
	
	/**
	 * Returns a freshly parsed manifest, the currentManifest object itself on 304 or a 404/5xx
	 * with a stored file under 30 minutes old, or null with is404 set while attempts404 is below
	 * five. Checked exceptions escape unchecked through rethrow.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public Manifest fetchNewManifest() {
		HttpClient httpClient = null;
		try {
			Manifest fetchedManifest = null;
			
			HttpParams httpParams = new BasicHttpParams();
	 		// Two-minute connect timeout and one-minute read timeout, in milliseconds.
	 		HttpConnectionParams.setConnectionTimeout(httpParams, 2*60*1000);
	 		HttpConnectionParams.setSoTimeout(httpParams, 1*60*1000);
	 		httpClient = new DefaultHttpClient(httpParams);
			HttpPost post = new HttpPost();
					
			post.setHeader("Accept","application/json; charset=UTF-8");
			post.setHeader("Accept-Encoding","gzip, deflate");
			post.setHeader("Accept-Language","en-US,en;q=0.8");
			post.setHeader("User-Agent", PelmeVexService.getUserAgent());
			
			String eTag = currentManifest.getETag();
			if (eTag != null) {
				post.setHeader(IF_NONE_MATCH, eTag);
			}
			
			// serverURI text is parsed here; a syntax error surfaces to the fetch task as
			// URISyntaxException.
			post.setURI(new URI(serverURI));
			post.setEntity(new StringEntity(getPostData()));
			
			HttpResponse response = httpClient.execute(post);
			
			// Read before the status check so it can be attached to a manifest parsed below.
			Header eTagHeader = response.getLastHeader(ETAG);		
			
			setGeoLocation(response); 		/* Read the headers regardless of the HTTP response code.*/
			
			// 304: the body is ignored and the current manifest object is returned.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_MODIFIED) {
				// this means that the manifest has not been updated on the
				// server since we last pulled it.  Ignore the
				// manifest that we build from it and simply return
				// the one we currently have.
				Loggy.manifest("manifest not modified - returning current...");
				is404=false;
				fetchedManifest = currentManifest;
			}
			else {
				// Server errors (500 and above) are handled exactly like 404.
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_FOUND || response.getStatusLine().getStatusCode() >= 500 ){
					File outDir = context.getDir("pelmevex", Context.MODE_PRIVATE);
					
					File currentFile = new File(outDir, "pelmevex.manifest.current");
					if (currentFile.exists()) {
						// keep a stored manifest younger than 30 minutes
						if (System.currentTimeMillis() - currentFile.lastModified() < 30*60*1000L) {
							is404=false;
							// The same object is returned, so the fetch task treats this like a
							// 304 and keeps the stored manifest.
							return currentManifest;
						}else{
							// With attempts404 at five or more this falls through to reading the
							// error body.
							if(attempts404<MAX_ATTEMPTS_404){
								is404=true;
								return fetchedManifest;
							}
						}
					}else {
						if(attempts404<MAX_ATTEMPTS_404){
							is404=true;
							return fetchedManifest;
						}
					}
				}
				// Every path reaching the body parse clears is404.
				is404 = false;
				HttpEntity entity = response.getEntity();
				InputStream in = null;
				// Only gzip and deflate are decoded, matching the Accept-Encoding header sent
				// above.
				if (isGzipped(response)) {
					in = new GZIPInputStream(entity.getContent());
				}
				else if (isDeflated(response)) {
					in = new InflaterInputStream(entity.getContent());
				}
				else {
					in = entity.getContent();
				}
				
				Loggy.manifest("using server manifest");
				
				// InputStreamReader without a charset decodes with the platform default charset.
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));			
				StringWriter writer = new StringWriter();
				char chars[] = new char[4*1024];
				// read returns -1 at end of stream, which ends the copy loop.
				int read = reader.read(chars);
				while (read >= 0) {
					writer.write(chars, 0, read);
					read = reader.read(chars);
				}
				reader.close();
				String jstring = writer.toString();
				Loggy.manifest("retrieved manifest - " + jstring);
					
				fetchedManifest = new Manifest();
				JSONObject json = new JSONObject(jstring);
				fetchedManifest.read(json);
				// The ETag is stored on the manifest and sent as If-None-Match on the next fetch.
				if (eTagHeader != null) {
					fetchedManifest.setETag(eTagHeader.getValue());
				}
				
				// Trackers are reconfigured from every full response, never from a 304.
				configureTrackerManager(json);
			}
			return fetchedManifest;
		} catch (Throwable t) {
			// pass checked exceptions on to the caller without declaring them
			throw ManifestManagerImpl.<RuntimeException>rethrow(t);
		} finally {
			// Releases the connection of an answer whose body was not read, such as a 304 or 404.
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
	}
	
	/**
	 * Since currentManifest is never null, the session id is refreshed on every call before the
	 * request is serialized.
	 */
	private String getPostData(){
		if(currentManifest != null){
			request.setSessionId(PelmeVexService.getSessionId());
		}
		Loggy.manifest("getPostData - data ="+request.toString());
		return request.toString();
	}
	
	public Manifest getCurrentManifest() {
		return currentManifest;
	}
	
	// started ensures that start only launches the looper thread once.
	
	@Override
	public void stop() {
		this.started.set(false);
		deviceInitialized.set(false);
		
		// Quitting the looper ends the looper thread, and a fetch still running can post no successor.
		if (handler != null) {
			// Removing callbacks drops any scheduled fetch task before the looper is quit.
			handler.removeCallbacksAndMessages(null);
			handler.getLooper().quit();
		}
		
		// After this getInstance() returns null until getInstance(Context) builds a new instance.
		singleton = null;
		attempts = 0;
		attempts404 = 0;
	}

	@Override
	public void start() {
		// compareAndSet lets only one of several concurrent start calls create the looper thread.
		if (started.compareAndSet(false, true)) {
			looperThread = new Thread(new Runnable() {
				public void run() {
					Looper.prepare();
					
					// Looper.prepare ran first, so this Handler is bound to this thread and every
					// fetch task runs here.
					handler = new Handler();
					
					// load current manifest file if one
					// exists.  it could be null as it could
					// not exist or there could have been
					// a problem reading it
					Manifest filemanifest = null;
					if (haveCurrentManifestFile()) {
						try {
							filemanifest = loadManifestFile();
							// The stored ad source and trackers are applied before any network fetch.
							adSourceManager.setAdSourceProperties(filemanifest.getAdSource());
							configureTrackerManager(filemanifest.getTrackerConfig());
						} catch (Throwable t) {
							Loggy.manifest("problem encountered loading stored manifest file", t);
						}
					}
					
					
					if (filemanifest == null) {
						Loggy.manifest("no former manifest to load or could not be read");
					} else {
						// A manifest that deserialized but whose ad source or tracker step then
						// threw is still adopted.
						currentManifest = filemanifest;
						Loggy.manifest("persisted current manifest file read...");
					}
					
					// execute first request
					handler.post(createFetchTask());
					
					// A stop() that came before the handler existed could not quit the looper.
					if (started.get()) {
						// Blocks this thread, running fetch tasks until stop() quits the looper.
						Looper.loop();
					}
				}
			});
			
			// As a daemon the thread does not keep the process alive; minimum priority keeps
			// fetching behind other work.
			looperThread.setDaemon(true);
			looperThread.setPriority(Thread.MIN_PRIORITY);
			looperThread.start();
		}
	}
	
	/**
	 * Runs for every response, whatever its status, publishing an Address built from its headers.
	 */
	private void setGeoLocation(HttpResponse response) {
		Address address = new Address();
		address.parseHeaders(response);	
		PelmeVexService.setAddress(address);
	}

	@Override
	public void setAppId(String appId) {
		request.setApplicationId(appId);
		Loggy.manifest("app id set to: " + appId);
	}
	
	@Override
	public void setAssetBasePath(File assetBasePath) {
		this.assetBasePath = assetBasePath;
	}

	@Override
	public void setAdSourceManager(AdSourceManager adSourceManager) {
		this.adSourceManager = adSourceManager;
	}
	
	@Override
	public Map<String, Asset> getAssetsForCreativeId(String creativeId) {
		Map<String, Asset> assets = null;
		
		try {
			// Long.decode also accepts "0x" or "#" hex and leading-zero octal, so "010" looks up
			// creative 8; a malformed id or an unknown creative yields null.
			Long id = Long.decode(creativeId);
			Creative creative = currentManifest.getCreative(id);
			if (creative == null) {
				Loggy.manifest("could not find creative with id " + id + " in manifest");
			} else {
				assets = creative.getAssets(currentManifest);
			}
		} catch (NumberFormatException ex) {
			Loggy.manifest("invalid id format", ex);
		}
		
		return assets;
	}
	
	public boolean isNetworkConnected(){
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no default network exists, which counts as
		// disconnected.
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return (activeNetworkInfo != null) &&
				(activeNetworkInfo.isConnected());
	}

	@Override
	public Manifest getManifest() {
		return currentManifest;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
