/*
 * Runs the ad engine as a sticky Android service driven by intents: device-init collects device,
 * app, network and location facts into static fields, then resolves a device id and starts the
 * manifest manager in the background. init-ad loads one ad per request on an AsyncTask, trying
 * mediation first when the manifest asks for it, and otherwise picking a controller by the
 * creative's declared type. Loaded controllers are kept one per zone in a shared map and announced
 * through in-process local broadcasts. Most state is static, so callers read it through static
 * getters once device-init has run.
 */
package com.pelmevex.android.service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.pelmevex.android.AdvertisingIdProvider;
import com.pelmevex.android.DeviceIdReader;
import com.pelmevex.android.tracking.AnalyticsTracker;
import com.pelmevex.android.tracking.EventStore;
import com.pelmevex.android.ads.AdController;
import com.pelmevex.android.ads.AdRequest;
import com.pelmevex.android.ads.AdSourceLoader;
import com.pelmevex.android.ads.AdWorkflow;
import com.pelmevex.android.ads.ControllerFactory;
import com.pelmevex.android.ads.MediationCallback;
import com.pelmevex.android.ads.MediationProcessor;
import com.pelmevex.android.ads.WorkflowRegistry;
import com.pelmevex.android.service.events.EventListener;
import com.pelmevex.android.service.core.EngineFactory;
import com.pelmevex.android.service.core.FirstRunSetup;
import com.pelmevex.android.service.core.Logger;
import com.pelmevex.android.service.core.MediationClient;
import com.pelmevex.android.service.mediation.MediationResponse;
import com.pelmevex.android.service.mediation.MediationType;
import com.pelmevex.android.service.engine.storage.StorageChecker;
import com.pelmevex.android.service.engine.manifest.AdManager;
import com.pelmevex.android.service.engine.manifest.AdResponse;
import com.pelmevex.android.service.engine.manifest.AdSource;
import com.pelmevex.android.service.engine.manifest.EngineProvider;
import com.pelmevex.android.service.engine.manifest.EngineSession;
import com.pelmevex.android.service.bridge.JsBridge;
import com.pelmevex.android.service.geography.Address;
import com.pelmevex.android.workflow.AdState;
import com.pelmevex.android.workflow.Notifier;
import com.rollbar.android.Rollbar;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.conn.util.InetAddressUtils;
import org.json.JSONObject;

/**
 * Bound clients get the running instance through LocalBinder, while most callers use the static
 * getters and sendAction instead.
 */
public class PelmeVexService extends Service {

    /**
     * Holds only the String-valued extras of the last set-social-vars request; the constructor
     * replaces it with a new empty map each time an instance is created.
     */
    private static volatile HashMap<String, String> socialVars;

    /**
     * Points at the most recently constructed service; registerController and getAdManager treat
     * null as "no service yet".
     */
    public static PelmeVexService instance;
    // 1: device id reader, 2: advertising id, 3: android_id
    private static int deviceIdSource;

    /**
     * Stays null until initService stores the application context, so static helpers that read it,
     * such as isTablet and getOrientation, need device-init to have run.
     */
    private static Context appContext;

    public static Context getContext() {
        return appContext;
    }

    public static void setContext(Context context) {
        PelmeVexService.appContext = context;
    }

    /**
     * onBind hands out this one binder for every bind request.
     */
    private final IBinder binder = new LocalBinder();

    /**
     * Builds a session id shaped like a UUID from two random hex chunks and stores it statically,
     * so each new service instance replaces the session id.
     */
    public PelmeVexService() {
        PelmeVexService.instance = this;
        PelmeVexService.socialVars = new HashMap<String, String>();
        // Each chunk uses at least eight hex digits, and a negative value prints as its full
        // 16-digit two's-complement form, so the joined string usually has 32 characters.
        String tempSeesionID = this.createPartialSessionId() + this.createPartialSessionId();
        // Cuts the joined hex into 8-4-4-4-rest groups; for example, "1A2B3C4D5E6F7081" +
        // "99AABBCCDDEEFF00" becomes "1A2B3C4D-5E6F-7081-99AA-BBCCDDEEFF00".
        String sid = tempSeesionID.substring(0, 8) + "-" + tempSeesionID.substring(8, 12)
                + "-" + tempSeesionID.substring(12, 16) + "-" + tempSeesionID.substring(16, 20) + "-" +
                tempSeesionID.substring(20);
        PelmeVexService.sessionId = sid;
        Logger.debug("generated session id: " + tempSeesionID + " mapped to: " + sid);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * getService is package-private, so only code in this package can reach the instance through
     * the binder.
     */
    public class LocalBinder extends Binder {
        PelmeVexService getService() {
            return PelmeVexService.this;
        }
    }

    /**
     * Returns one hex chunk of the session id, drawn from Math.random.
     */
    private String createPartialSessionId() {
        // The range (MAX - MIN) as a double, about 1.8e19, times a draw in [-0.5, 0.5) gives a
        // signed long roughly spread over the whole long range before "%08X" formats it.
        String apart = String.format("%08X",
               (long)(((double) Long.MAX_VALUE - (double) Long.MIN_VALUE)*(Math.random()-0.5d)));
        Logger.debug("partial session id created: " + apart);
        return apart;
    }

    /**
     * Makes sure the start banner is logged on the first onStartCommand only, for as long as the
     * process lives.
     */
    private static boolean startupLogged = false;

    /**
     * Receiver set by the host for controller events; this file only stores and returns it.
     */
    private static EventListener controllerListener;

    private static int screenWidth;
    private static int screenHeight;
    private static String screenSize;

    private static String serverUrl;
    private static String appId;

    private static String carrierName;
    private static String connectionType;

    private static boolean locationAvailable;
    private static double longitude;
    private static double latitude;
    private static boolean cameraAvailable;
    private static boolean vibrateAvailable;
    private static boolean calendarAvailable;

    private static String deviceId;

    private static String appPackageName;
    private static String versionName;
    private static String appLabel;

    private static String userAgent;
    private static String customUserAgent;

    /**
     * Returns "" rather than null before device-init, so the value can go straight into string
     * concatenation such as the Rollbar messages.
     */
    public static String getAppId() {
        return appId != null ? appId : "";
    }
    public static String getSessionId() {
        return sessionId != null ? sessionId : "";
    }

    public static String getCarrierName() {
        return carrierName;
    }
    public static String getConnectionType() {
        return connectionType;
    }
    public static String getScreenSize() {
        return screenSize;
    }
    public static String getAppPackageName() {
        return appPackageName;
    }
    public static String getUserAgent() {
        return userAgent;
    }
    public static String getCustomUserAgent() {
        return customUserAgent;
    }
    public static void setCustomUserAgent(String userAgent) {
        PelmeVexService.customUserAgent = userAgent;
    }
    public static EventListener getEventListener()
    {
        return controllerListener;
    }

    public static void setEventListener(EventListener controllerListener)
    {
        PelmeVexService.controllerListener = controllerListener;
    }
    /**
     * Called from initService, which runs synchronously inside onStartCommand on the service's
     * main thread; the pre-API-17 branch needs that because it builds a WebView.
     */
    @SuppressLint("NewApi")
    public void initUserAgent() {
        // API 17 and later can read the default user agent without creating a view.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            userAgent = WebSettings.getDefaultUserAgent(getApplicationContext());
        }
        else {
            // Older devices get the string from a temporary WebView, which is destroyed right away
            // so it holds no resources.
            WebView wv = new WebView(getApplicationContext());
            userAgent = wv.getSettings().getUserAgentString();
            wv.destroy();
        }
    }

    /**
     * Fills appPackageName, appLabel and versionName, falling back in steps so that every field
     * ends up non-null.
     */
    public void initAppInfo() {
        appPackageName = getApplicationContext().getPackageName();
        try {
            // When the manifest label is a literal string rather than a resource, labelRes is 0
            // and getString throws, which sends control to the PackageManager label lookup.
            int stringId = getApplicationContext().getApplicationInfo().labelRes;
            appLabel = getApplicationContext().getResources().getString(stringId);
            Logger.debug("@string " + appLabel);
        }
        catch (Exception e) {
            // The second attempt asks PackageManager for the label text; if that fails too, a
            // fixed placeholder label is used.
            try
            {
                ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), 0);
                appLabel = getPackageManager().getApplicationLabel(ai).toString();
                Logger.debug("Raw string" + appLabel);
            }
            catch (Exception e1)
            {
                appLabel = "No_Display_Name";
                Logger.debug("label not found");
            }
        }
        try {
             PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
             versionName = pInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException nnfe) {
             Logger.debug("pelmevex", "could not find application version for package name " + getPackageName(), nnfe);
             versionName = "0.0.0.0";
        }
    }
    public static String getVersionName() {
          return versionName;
    }
    public static String getAppLabel() {
         return appLabel;
    }
    /**
     * Counts both LARGE and XLARGE screen-layout sizes as tablets; it reads getContext(), so it
     * needs initService to have set the context.
     */
    public static boolean isTablet()
    {
        Context ctx = getContext();
        boolean xlarge = ((ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }
    /**
     * Gives the device class string that goes into requests, based only on isTablet's screen-size
     * test.
     */
    public static String getDeviceType()
    {
        if (isTablet())
        {
            return "AndroidTablet";
        }
        else
        {
            return "AndroidPhone";
        }
    }


    /**
     * Uses the deprecated Display width and height, which report the app's usable area in its
     * current orientation.
     */
    public void initScreenSize() {
        final WindowManager wm = (WindowManager) PelmeVexService.this.getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();

        // Display size
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        // Height comes first, so a 1080-wide, 1920-tall portrait display gives "1920x1080".
        screenSize = screenHeight + "x" + screenWidth;
    }
    /**
     * Sorts the active network into three labels; any non-WiFi network, not only mobile data,
     * counts as "Carrier".
     */
    public void initNetworkInfo() {
        final TelephonyManager tm = (TelephonyManager) PelmeVexService.this.getSystemService(Context.TELEPHONY_SERVICE);

        // Connection type (WiFi vs. carrier network)
        final ConnectivityManager cm = (ConnectivityManager) PelmeVexService.this.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo ni = cm.getActiveNetworkInfo();
        // No active network (airplane mode or no connection) gives "None".
        if (ni == null) {
            connectionType = "None";
        } else if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
            connectionType = "WiFi";
        } else {
            connectionType = "Carrier";
        }
    }

    //for location
    public void initLocation() {
        // Stores last-known network coordinates when a location permission is granted, else zeros,
        // and sets locationAvailable, which initFeatures reads next.
        Location myLocation = null;

        try
        {
            PackageManager pm = getPackageManager();
            boolean coarse = pm.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, getPackageName()) == PackageManager.PERMISSION_GRANTED;
            boolean fine = pm.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, getPackageName()) == PackageManager.PERMISSION_GRANTED;

            if (coarse || fine)
            {
                // Acquire a reference to the system Location Manager
                LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

                // Only the network provider's cached fix is read; no update is requested. If there
                // is no fix, the null reference throws inside the try, and the catch zeroes the
                // coordinates.
                myLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                setLongitude(myLocation.getLongitude());
                setLatitude(myLocation.getLatitude());
                locationAvailable = true;
            }
            else
            {
                setLongitude(0);
                setLatitude(0);
                locationAvailable = false;
            }

        } catch(Exception e){
            // Any failure, including a missing LocationManager or fix, leaves the location marked
            // unavailable at 0,0.
            setLongitude(0);
            setLatitude(0);
            locationAvailable = false;
        }
    }

    public static double getLongitude() {
        return longitude;
    }
    public static double getLatitude() {
        return latitude;
    }

    /**
     * Must run after initLocation because it reads locationAvailable; initService calls them in
     * that order.
     */
    public void initFeatures() {
        PackageManager pm = getPackageManager();
        vibrateAvailable = pm.checkPermission(Manifest.permission.VIBRATE, getPackageName()) == PackageManager.PERMISSION_GRANTED;
        calendarAvailable = pm.checkPermission(Manifest.permission.WRITE_CALENDAR, getPackageName()) == PackageManager.PERMISSION_GRANTED;

        // A camera counts as present when some activity can handle an image-capture intent, not by
        // checking the hardware.
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (cameraIntent.resolveActivity(pm) != null) {
            cameraAvailable = true;
        } else {
            cameraAvailable = false;
        }

        // Collects short feature codes in the fixed order geo, cal, cam, vib.
        List<String> features = new ArrayList<String>();
        if (locationAvailable)
            features.add("geo");
        if (calendarAvailable)
            features.add("cal");
        if (cameraAvailable)
            features.add("cam");
        if (vibrateAvailable)
            features.add("vib");

        // No features gives a null map, not an empty one, so getFeatures callers must handle null.
        if (features.size() == 0)
            PelmeVexService.features = null;
        else {
            PelmeVexService.features = new HashMap<String, String>();
            if (features.size() == 1)
              PelmeVexService.features.put("feat", features.get(0));
            else {
                // Joins the codes with commas and no trailing comma; location plus camera gives
                // {"feat": "geo,cam"}.
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < features.size() - 1; ++i) {
                    buffer.append(features.get(i));
                    buffer.append(",");
                }
                buffer.append(features.get(features.size() - 1));
                PelmeVexService.features.put("feat", buffer.toString());
            }
        }
    }

    public static boolean isVibrateAvailable() {
        return vibrateAvailable;
    }

    public static boolean isCalendarAvailable() {
        return calendarAvailable;
    }

    /**
     * Returns the first non-loopback IPv4 address found. If none exists, it returns the last
     * non-loopback IPv6 address seen, uppercased and with any zone suffix removed; if there is
     * none of either, it returns "".
     */
    public static String getLocalIpAddress() {
        String ipaddr = "";
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // The address is uppercased before the IPv4 test, which does not change dotted
                    // IPv4 strings.
                    if (!inetAddress.isLoopbackAddress()) {
                        ipaddr = inetAddress.getHostAddress().toUpperCase();
                        if (InetAddressUtils.isIPv4Address(ipaddr))
                            return ipaddr;
                        // Strips the scope id from IPv6 link-local forms; "FE80::1%WLAN0" becomes
                        // "FE80::1".
                        int pos = ipaddr.indexOf('%');
                        if (pos >= 0)
                            ipaddr = ipaddr.substring(0, pos);
                    }
                }
            }
        } catch (Exception ex) {
            Logger.warn("unable to read ip address", ex);
        }
        // On an enumeration error, the best address found so far is still returned.
        return ipaddr;
    }

    /**
     * Builds a new map on each call; carrier, connect and deviceid are null until device-init and
     * InitTask have filled them.
     */
    public static Map<String, String> getDeviceInfo() {
        Map<String, String> m = new HashMap<String, String>();
        m.put("carrier", getCarrierName());
        m.put("device", android.os.Build.MODEL);
        m.put("os", "android" + android.os.Build.VERSION.RELEASE);
        m.put("connect", getConnectionType());
        m.put("manu", android.os.Build.MANUFACTURER);
        m.put("lang", Locale.getDefault().getLanguage());
        m.put("sdk", "1.8.0");
        m.put("deviceid", getDeviceIdentifier());
        return m;
    }


	/*
		One AdController per zone.
	 */

    private static ConcurrentHashMap<String, AdController> controllers =
            new ConcurrentHashMap<String, AdController>();

    public static AdController getAdController(String zone) {
        return getController(zone);
    }

    /**
     * A null zone throws, because ConcurrentHashMap refuses null keys; a zone with no controller
     * gives null.
     */
    public static AdController getController(String zone) {
        synchronized (controllers)
        {
            return controllers.get(zone);
        }
    }

    /**
     * Returns a new list, so callers can go through it while other threads change the map.
     */
    public static ArrayList<AdController> getClosedControllers() {
        Logger.debug("getClosedControllers");
        ArrayList<AdController> adlist = new ArrayList<AdController>();
        synchronized (controllers) {
            for (final AdController ctrl: controllers.values())
            {
                if (ctrl != null && ctrl.isClosed())
                {
                    adlist.add(ctrl);
                }
            }
        }
        return adlist;
    }

    /**
     * Copies the keys first so entries can be removed while looping; ConcurrentHashMap does not
     * hold null values, so only closed controllers are removed in practice.
     */
    public static void purgeClosedControllers() {
        Logger.debug("purgeClosedControllers");
        synchronized (controllers) {
            List<String> list = new ArrayList<String>(controllers.keySet());
            for (String zone: list) {
                AdController ctrl = controllers.get(zone);
                if (ctrl == null)
                {
                    controllers.remove(zone);
                }
                else if (ctrl.isClosed()) {
                    controllers.remove(zone);
                }
            }
        }
    }
    /**
     * Removes the entry without closing or destroying the controller; removeAllControllers is the
     * path that releases them.
     */
    public static void removeControllerByZone(String zone) {
        Logger.debug("removeByZone " + zone);
        synchronized (controllers) {
            controllers.remove(zone);
        }
    }
    /**
     * Runs from stopEngine's background thread; close comes before destroy for each controller,
     * and the map is emptied afterwards.
     */
    public static void removeAllControllers() {
        Logger.debug("removeAll");
        synchronized (controllers) {
            for (final AdController cont: controllers.values())
            {
                cont.close();
                cont.destroy();
            }
            controllers.clear();
        }
    }
    /**
     * Subscribes a receiver to every event this service or its helpers may send locally; an action
     * string has to match the sender's string exactly, including the space in "ad shown".
     */
    public static final void registerLocalReceiver(Context context, BroadcastReceiver receiver) {

        IntentFilter filter = new IntentFilter();
        filter.addAction("device-initialized");
        filter.addAction("engine-started");
        filter.addAction("engine-stopped");
        filter.addAction("ad-initialized");
        filter.addAction("ad-did-load");
        filter.addAction("ad-did-fail");
        filter.addAction("ad-ready");
        filter.addAction("ad-enter-background");
        filter.addAction("ad-enter-foreground");
        filter.addAction("app-paused");
        filter.addAction("app-resumed");
        filter.addAction("error");
        filter.addAction("ad-closed");
        filter.addAction("reward-confirmation");
        filter.addAction("ad shown");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    public static final void unregisterLocalReceiver(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    /**
     * An intent that throws during handling is logged and dropped, so one bad command does not
     * stop the service.
     */
    @Override public int onStartCommand(Intent intent, int flags, int startId) {

        Logger.debug("onStartCommend: " + intent);
        if (!startupLogged) {
            Logger.debug("PelmeVex - Starting Version : " + "1.8.0" + " , Release : " + "021");
            startupLogged = true;
        }
        // A null action, or device-init sent without extras, throws inside handleAction and lands
        // in this catch.
        if (intent != null) {
            try {
                handleAction(intent.getAction(), intent.getExtras());
            } catch (Exception x) {
                Logger.debug("handleAction failed", x);
                x.printStackTrace();
            }
        } else {
            // Android passes a null intent when it restarts a sticky service after killing it;
            // that case restarts only the engine and does not repeat device-init.
            try {
                handleAction("engine-start", null);
            }
            catch (Exception x) {
                Logger.debug("handleAction (re)start failed", x);
                x.printStackTrace();
            }
        }
        // START_STICKY asks Android to recreate the service after a kill, which leads to the
        // null-intent branch above.
        return Service.START_STICKY;
    }

    /**
     * Sends a command by starting the service with an action-only intent; with no context it
     * reports the missing context to Rollbar and sends nothing.
     */
    public static final void sendAction(Context context, String action) {
        if (context != null) {
            Intent intent = new Intent(context, PelmeVexService.class);
            intent.setAction(action);
            context.startService(intent);
        }
        else {
            Rollbar.reportMessage("Context is NULL for " + getSessionId() + " " + getAppId() + " when performing action for service");
        }
    }

    /**
     * Same as sendAction, but the extras travel with the intent, as device-init, set-social-vars
     * and init-ad need.
     */
    public static final void sendActionWithExtras(Context context, String action, Bundle extras) {
        if (context != null) {
            Intent intent = new Intent(context, PelmeVexService.class);
            intent.setAction(action);
            intent.putExtras(extras);
            context.startService(intent);
        }
        else {
            Rollbar.reportMessage("Context is NULL for " + getSessionId() + " " + getAppId() + " when performing action for service");

        }
    }


    /**
     * Dispatches one command; engine-start and engine-stop take no extras, while device-init,
     * set-social-vars and init-ad read the bundle. Unknown actions are ignored.
     */
    private void handleAction(String action, Bundle extras) {
        Logger.debug("handleAction:" + action);
        if (action.equals("device-init")) {
            Logger.debug("ACTION_DEVICE_INIT");
            // Reads the server url, app id and logging flag from the extras; a missing "loggy"
            // means logging stays off.
            initService(extras.getString("server-url"), extras.getString("app-id"),
                    extras.getBoolean("loggy",false));
            // The keys are removed only after initService has read them.
            extras.remove("server-url");
            extras.remove("app-id");
            extras.remove("loggy");

        } else if (action.equals("engine-start")) {
            Logger.debug("ACTION_ENGINE_START");
            startEngine();
        } else if (action.equals("engine-stop")) {
            stopEngine();
        } else if (action.equals("set-social-vars")) {
            storeSocialVars(extras);

        } else if(action.equals("init-ad")) {

            // Each init-ad request runs its own AdLoadTask, and the result is delivered on the
            // main thread in onPostExecute.
            new AdLoadTask().execute(extras);
        }
        else if("app-paused".equals(action)) {
            AnalyticsTracker.getInstance().trackEvent("OnPause", "", null);
        }
        else if("app-resumed".equals(action)) {
            AnalyticsTracker.getInstance().trackEvent("OnResume", "", null);
        }

    }


    /**
     * Alias of sendError.
     */
    public void notifyError(int errorId, String message) {
        sendError(errorId, message);
    }

    public void notify(String action, Bundle extras) {
        broadcast(action, extras);
    }

    /**
     * Error events carry "error-message" and "error-code" extras under the "error" action that
     * registerLocalReceiver listens for.
     */
    public void sendError(int errorId, String message) {
        Bundle extras = new Bundle();
        extras.putString("error-message", message);
        extras.putInt("error-code", errorId);
        broadcast("error", extras);
    }

    /**
     * Sends through LocalBroadcastManager, so only receivers in this process registered with
     * registerLocalReceiver get the event.
     */
    public void broadcast(String action, Bundle extras) {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        Intent intent = new Intent(action);
        intent.putExtras(extras);
        manager.sendBroadcast(intent);
    }

    /**
     * Set by InitTask from whichever id source was used; false whenever android_id was the source.
     */
    private static boolean __adTrackingEnabled;
    private static String sessionId;

    /**
     * Turns logging on or off before anything else, so the storage check and the rest of the setup
     * log according to the new setting.
     */
    private void initService(String url, String appId, boolean enableLoggy) {


        if (enableLoggy)
             Logger.enable();
        else
             Logger.disable();
        // Without mounted storage, the service stops itself and reports error 10 instead of
        // collecting device data.
        if (!StorageChecker.isStorageMounted()) {
            stopEngine();
            sendError(10, "SD card is not mounted");

        }  else {
            PelmeVexService.appId = appId;
            PelmeVexService.serverUrl = url;
            setContext(getApplicationContext());

            // Sets context, carrier and the other device facts before InitTask runs; an empty
            // operator name becomes "no-carrier".
            carrierName = ((TelephonyManager)getSystemService(TELEPHONY_SERVICE)).getNetworkOperatorName();
            if (carrierName.equals("")) carrierName = "no-carrier";
            initNetworkInfo();
            initScreenSize();
            initAppInfo();
            initLocation();
            initFeatures();
            initUserAgent();
            // The engine provider must exist before InitTask finishes, because initManifest skips
            // all manager setup when it is null.
            engineProvider = EngineFactory.create(instance);

            // Device id lookup and manifest loading continue in the background after
            // onStartCommand returns.
            new InitTask().execute();

        }
    }

    /**
     * Null until initManifest has created a manager, and null again after onDestroy.
     */
    public static AdManager getAdManager() {
        return instance == null ? null : instance.adManager ;
    }


    /**
     * Resolves the device id off the main thread, then starts the manifest manager on a plain
     * thread.
     */
    private class InitTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute () {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                DeviceIdReader reader = new DeviceIdReader();

                // The reader's own id comes first; when it fails, the advertising id is tried up
                // to three times.
                if (!reader.read(getApplicationContext())) {
                    // An id counts only when it is non-null and not the text "null"; the first
                    // good one returns at once with source 2.
                    for (int i = 0; i < 3; i++) {
                        AdvertisingIdProvider.AdvertisingIdInfo adInfo = AdvertisingIdProvider.getInfo(getApplicationContext());
                        setDeviceId(adInfo.getId());
                        PelmeVexService.__adTrackingEnabled = adInfo.isTrackingEnabled();
                        if (PelmeVexService.getDeviceIdentifier() != null && !PelmeVexService.getDeviceIdentifier().equals("null")) {
                            deviceIdSource = 2;
                            return null;
                        }
                    }
                    // After three failed advertising-id tries, android_id is used and ad tracking
                    // is marked disabled.
                    setDeviceId(Settings.Secure.getString(PelmeVexService.this.getContentResolver(), "android_id"));
                    PelmeVexService.__adTrackingEnabled = false;
                    deviceIdSource = 3;
                    return null;
                }
                setDeviceId(reader.getDeviceId());
                PelmeVexService.__adTrackingEnabled = reader.isTrackingEnabled();
                deviceIdSource = 1;

            } catch (Exception e) {
                // Any exception during lookup falls back to android_id, the same as exhausting the
                // retries.
                setDeviceId(Settings.Secure.getString(PelmeVexService.this.getContentResolver(), "android_id"));
                PelmeVexService.__adTrackingEnabled = false;
                deviceIdSource = 3;
            }
            return null;
        }

        /**
         * onPostExecute runs on the main thread, so a new thread is started to keep network work
         * and the 3-second sleep off it.
         */
        protected void onPostExecute(final Void result)
        {
            // The manifest work, and the pause before its retry, run off the main thread.
            new Thread(new Runnable() {
                public void run() {
                    finishInit(result);
                }
            }).start();
        }

        /**
         * Tries initManifest twice, with a 3-second pause between tries; only the second failure
         * goes to Rollbar, while the first exception is the one logged.
         */
        protected void finishInit(Void result)
        {
            try {
                initManifest(PelmeVexService.serverUrl, PelmeVexService.appId);
            } catch (Exception first) {
                //retry once
                try {
                    Thread.sleep(3000);
                    initManifest(PelmeVexService.serverUrl, PelmeVexService.appId);

                } catch (Exception second) {
                    Rollbar.reportException(second, "critical", "initManifestManager failed");
                    Logger.debug("initManifestManager failed", first);
                }
            }
        }
    }

    /**
     * Loads one ad per execution: doInBackground builds the controller off the main thread, and
     * onPostExecute hands it to deliverResult on the main thread.
     */
    private class AdLoadTask extends AsyncTask<Bundle, Integer, AdController>
    {
        @Override
        protected AdController doInBackground(Bundle... extras) {
            return loadAd(extras);
        }

        @Override
        protected void onPostExecute(AdController ctrl) {
            deliverResult(ctrl);
        }

        /**
         * Attaching the service is what deliverResult checks before it registers or fails a
         * controller, so unattached controllers are skipped there.
         */
        protected AdController attachService(AdController ctrl) {
            ctrl.setService(instance);
            return ctrl;
        }

        /**
         * Builds the request from the bundle, gets an ad source, records the creative's ids as
         * macros, then either tries POST mediation or goes straight to processCreative; each
         * failure turns into a fallback or a processCreative result rather than an exception.
         */
        protected AdController loadAd(Bundle... extras) {

            final AdRequest request = new AdRequest(extras[0]);
            final AdSourceLoader loader = new AdSourceLoader(engineProvider);

            // Reset at the start of each load; this method never sets it to true.
            adRequestInProgress = false;

            final AdSource source;
            // Without an ad source there is no creative, so an attached fallback controller is
            // returned.
            try {
                source = loader.getAdSource();
            } catch (Exception e)
            {

                Logger.debug("primary workflow failed", e);
                Rollbar.reportException(e, "critical", "Null AdSourceManager");
                AdController ctrl = ControllerFactory.getInstance().createFallback(request);
                return attachService(ctrl);
            }

            // A source with no response also leads to an attached fallback.
            AdResponse response = source.getResponse();
            if (response == null)
            {
                AdController ctrl = ControllerFactory.getInstance().createFallback(request);
                return attachService(ctrl);
            }

            final String property;
            final String url;
            final String type;
            final String creative;
            final Map<String, Object> vars;
            final long start;
            final String crid;
            final String euui;
            final String adid;
            final String advertiserID;
            try {
                property = loader.getSession().getManifest().getProperty().getId();
                // Writes into the shared EventStore macro map, so these values replace those of
                // any earlier request.
                vars = EventStore.getInstance().macros;
                vars.put("%ZONE%", request.getZone());
                vars.put("%PROPERTY%", property);
                url = response.getAdCallUrl(property, request.getZone());
                Logger.debug("ad call url: " + url);
                AnalyticsTracker.getInstance().trackEvent("OnAdRequested", "", null);
                request.setProperty(property);
                // Stores the negated start time so that adding nanoTime later gives the elapsed
                // time directly.
                start = -System.nanoTime();
                creative = source.getResponse().fetchCreative(property, request.getZone());
                // The type comes from an HTML comment such as <!-- type="x" -->. crid, euui, adid
                // and advertiserID stop at the first closing quote.
                type = AdSourceLoader.findMatch(creative, "<!--\\s*type\\s*=\\s*\"(.*)\"\\s*-->", 1);
                crid = AdSourceLoader.findMatch(creative,"crid\"\\s*:\\s*\"(.*?)\"", 1);
                euui = AdSourceLoader.findMatch(creative,"euui\"\\s*:\\s*\"(.*?)\"", 1);
                adid = AdSourceLoader.findMatch(creative,"adid\"\\s*:\\s*\"(.*?)\"", 1);
                advertiserID = AdSourceLoader.findMatch(creative,"advertiserID\"\\s*:\\s*\"(.*?)\"", 1);

                // Any id missing from the creative is written as "0", so macro substitution never
                // sees null.
                if (crid==null)
                {
                    vars.put("%CRID%","0");
                }
                else
                {
                    vars.put("%CRID%", crid);
                }
                if (adid==null)
                {
                    vars.put("%LINE_ITEM_ID%","0");
                }
                else
                {
                    vars.put("%LINE_ITEM_ID%", adid);
                }
                if (euui==null)
                {
                    vars.put("%ORDID%","0");
                }
                else
                {
                    vars.put("%ORDID%", euui);
                }
                if (advertiserID==null)
                {
                    vars.put("%ADVERTISER_ID%","0");
                }
                else
                {
                    vars.put("%ADVERTISER_ID%", advertiserID);
                }
            } catch (Exception ex) {
                Logger.debug("primary workflow failed", ex);
                Rollbar.reportException(ex,"critical","MBS could not get info required for DFP");
                AdController ctnew = ControllerFactory.getInstance().createFallback(request);
                return attachService(ctnew);
            }

            // Mediation is tried only when the manifest names a type whose method is POST; any
            // other method just logs the test URL.
            MediationType mt =  loader.getSession().getManifest().getMediationType();
            if (mt != null)
            {
                if (mt.getMethod().equals("POST"))
                {
                    try
                    {

                        // The mediation controller carries the ids parsed above and the ad call
                        // url, and is registered with EventStore before the request so that
                        // analytics events can refer to it.
                        AdController ctnew = ControllerFactory.getInstance().create(MediationType.MEDIATION, request);
                        ctnew.advertiserId = advertiserID;
                        ctnew.lineItemId = adid;
                        ctnew.orderId = euui;
                        ctnew.creativeId = crid;
                        ctnew.adCallUrl = url;
                        ctnew.setCreative(creative);
                        EventStore.getInstance().addController(ctnew);
                        AnalyticsTracker.getInstance().trackEvent("OnMediationRequested", "", ctnew);
                        // A request failure throws into the outer catch, which reports the error
                        // and falls back to processCreative.
                        MediationResult result = MediationClient.request(mt.getUrl(), mt.getParams(), getContext());
                        InputStream mediationStream = result.getStream();

                        // A null stream means mediation returned nothing; the status goes into the
                        // event label with spaces replaced, so "No Content" becomes "No_Content".
                        if (mediationStream == null) {
                            AnalyticsTracker.getInstance().trackEvent("OnMediationFailed", result.getStatus().replaceAll(" ", "_"), ctnew);
                            return processCreative(type, creative, property, loader, request, source);
                        }
                        else {
                            AnalyticsTracker.getInstance().trackEvent("OnMediationReturned", result.getStatus().replaceAll(" ", "_"), ctnew);
                            MediationResponse mr = new MediationResponse();
                            try {
                                // The response format comes from the manifest's response config;
                                // if it does not parse, the stream is closed and the plain
                                // creative path is used.
                                String resp = mt.getResponseConfig();
                                JSONObject obj = new JSONObject(resp);
                                mr.parseConfig(obj);
                            }
                            catch (Exception e) {
                                Rollbar.reportException(e, "critical", "MBS Mediation failed because of an exception");
                                try {
                                    mediationStream.close();
                                } catch (IOException ignored) {
                                }
                                return processCreative(type, creative, property, loader, request, source);
                            }
                            // The body is read only after the config has parsed, so it is read
                            // with the configured format.
                            mr.readStream(mediationStream);

                            ctnew.setMediationResponse(mr);
                            // Call processor
                            MediationProcessor mp = new MediationProcessor();
                            // When the processor falls back later, that result is delivered
                            // separately through deliverResult, apart from the value this method
                            // returns.
                            mp.setCallback(new MediationCallback() {
                                @Override
                                public void onFallback() {
                                    deliverResult(processCreative(type, creative, property, loader, request, source));

                                }
                            });
                            try {
                                // If the processor throws, the plain creative path replaces
                                // mediation.
                                mp.process(ctnew,loader);
                            }
                            catch (Exception e2) {
                                Rollbar.reportException(e2, "critical", "MBS Mediation failed because of an exception");
                                return processCreative(type, creative, property, loader, request, source);
                            }
                            // The mediation controller is returned without attachService;
                            // deliverResult acts on it only if its service is already set.
                            return ctnew;
                        }
                    }
                    catch (Exception e)
                    {
                        Rollbar.reportException(e, "critical", "MBS Mediation failed useDFPworkflow");

                        return processCreative(type, creative, property, loader, request, source);

                    }

                }
                else
                {
                    // Non-POST mediation only logs the test URL and then goes on to normal
                    // creative processing.
                    mt.getTest();
                    Logger.debug("URL MEDIA Test equals:" + mt.getTestUrl());
                }
            }



            // Elapsed seconds: with start = -5e9 and nanoTime now 6.5e9, the sum is 1.5e9 ns, or
            // 1.5 s. This is logged only on the path that reaches here.
            float responseTime = (System.nanoTime() +  start) / 1E09F;
            Logger.debug("Ad Provider Response Time " + responseTime + " seconds. type="+type);
            return processCreative(type, creative, property, loader, request, source);
        }


        /**
         * Chooses a controller for the creative. No usable type gives a fallback, "default" gives
         * a backfill, and any other type gives that type's controller, passed to its registered
         * workflow when there is one.
         */
        private AdController processCreative(String type, String creative, String property, AdSourceLoader loader, AdRequest request, AdSource source)
        {
            // An untyped creative is treated as an old-style ad when it has an <html id="...">
            // tag. That sets the type to "pelmevex"; otherwise the fallback controller is used.
            if (type == null) {
                //fall back to default backfill...
                Logger.debug("warning... type field is null... will check for id field assuming old style pelmevex ad...");
                String id = AdSourceLoader.findMatch(creative, "<html\\s*id=\"(.*)\"\\s*>", 1);
                if (id != null) {
                    type = "pelmevex";
                    Logger.debug("id found invoking pelmevex workflow for creative: " + id);
                }
            }

            // The fallback and backfill branches attach the service, so deliverResult will show or
            // fail them.
            AdController aControl;
            if (type == null) {
                aControl = ControllerFactory.getInstance().createFallback(request);

                aControl.setCreative(creative);
                aControl = attachService(aControl);
            } else if ("default".equals(type)) {
                // A "default" creative is shown through the backfill controller without a
                // workflow.
                Logger.debug("default ad detected using type field. invoking backfill workflow.");
                aControl = ControllerFactory.getInstance().createBackfill(request);
                aControl.setCreative(creative);
                aControl = attachService(aControl);
            } else {
                // An unknown type gives null from the factory and drops to an attached fallback
                // that holds the creative.
                aControl = ControllerFactory.getInstance().create(type, request);
                if (aControl == null) {
                    Logger.debug("this api does not understand template type="+type);
                    AdController  ctnew = ControllerFactory.getInstance().createFallback(request);
                    ctnew.setCreative(creative);
                    aControl = attachService(ctnew);
                }
                else {
                    // Known types also get the response data for this property and zone before any
                    // workflow sees them.
                    aControl.setResponseData(source.getResponse().getResponseData(property, request.getZone()));
                    aControl.setCreative(creative);

                    // With no registered workflow for the type, the controller is attached so
                    // deliverResult can still show it.
                    AdWorkflow wf = WorkflowRegistry.getInstance().getWorkflow(type);
                    if (wf == null) {
                        Logger.debug("could not find workflow for type="+type);
                        aControl = attachService(aControl);

                    } else {
                        // The listener is cleared before each run, so a listener left from an
                        // earlier ad does not receive this one's events.
                        wf.setListener(null);
                        try {
                            wf.process(aControl, loader);
                        } catch (Exception ex) {
                            Logger.debug("primary workflow failed", ex);
                            Rollbar.reportException(ex,"critical", "MBS wf.process exception");
                            aControl = attachService(aControl);
                        }
                    }
                }
            }

            // A controller whose workflow ran without error is returned unattached, and
            // deliverResult then ignores it.
            return aControl;
        }


        /**
         * A workflow reports the ad it loads. One that ended without a workflow has the service
         * attached: when it holds a creative to show (a backfill or fallback creative) it becomes
         * the zone's ad and is loaded, else it is failed and the zone keeps its ad.
         */
        protected void deliverResult(AdController ctrl)
        {
            if (ctrl != null && ctrl.getService() != null) {
                if (ctrl.getHtml() != null) {
                    registerController(ctrl);
                    Notifier.getInstance().loadHtml(PelmeVexService.this, (AdState) ctrl);
                } else {
                    Notifier.getInstance().notifyFailed(PelmeVexService.this, (AdState) ctrl);
                }
            }
        }

    }

    /**
     * Joins the server url and site id with exactly one slash, so "base" plus "7" and "base/" plus
     * "7" both give "base/7"; an empty url gives just the site id.
     */
    private void initManifest(String siteUrl, String siteId) {

        if (siteUrl.length() > 0 && !siteUrl.substring(siteUrl.length() -1).equals("/")) {
            siteUrl += "/";
        }
        // With no engine provider, or when it creates no manager, nothing is started and
        // getAdManager stays null.
        if ( engineProvider != null )
        {
            adManager = engineProvider.createAdManager();
            if (adManager != null) {
                adManager.setData(engineProvider.getSession().getData());
                adManager.setConfig(engineProvider.getConfig());
                adManager.setManifestUrl(siteUrl + siteId);
                adManager.setSiteId(siteId);
                adManager.start();
            }
        }

    }

    /**
     * Replaces all stored vars with the bundle's String values; values of other types are skipped,
     * not converted.
     */
    private static void storeSocialVars(Bundle extras) {
        socialVars.clear();
        for(String key : extras.keySet()) {
            if (extras.get(key) instanceof String)
                socialVars.put(key, (String) extras.get(key));
        }
    }

    /**
     * Runs the one-time setup if needed, registers the bridge classes, then announces
     * "engine-started"; it always returns true.
     */
    private boolean startEngine() {
        SharedPreferences p = getSharedPreferences("com.pelmevex.android", MODE_PRIVATE);
        // First-run setup happens once per install; the flag lives in the "com.pelmevex.android"
        // preferences. apply() writes it asynchronously.
        if (p.getBoolean("first_time", true)) {
            Logger.debug("First Run");
            new FirstRunSetup().setup();
            SharedPreferences.Editor edit = p.edit();
            edit.putBoolean("first_time", false);
            edit.apply();
        }
        // All three bridge classes are registered under the same "pelmevex" name.
        JsBridge.getInstance().register("pelmevex", BridgeCommands.class);
        JsBridge.getInstance().register("pelmevex", BridgeEvents.class);
        JsBridge.getInstance().register("pelmevex", BridgeUtilities.class);
        AnalyticsTracker.getInstance().trackEvent("OnStarted", "", null);
        // Receivers see "engine-started" only after the bridges are registered.
        broadcast("engine-started", new Bundle());
        return true;
    }

    /**
     * Returns at once; controllers are closed, "engine-stopped" is broadcast and the service is
     * stopped on a separate thread, in that order.
     */
    public void stopEngine() {
        Logger.debug("engineStop()");
        new Thread(new Runnable() {
            public void run() {
                removeAllControllers();
                broadcast("engine-stopped", new Bundle());
                stopSelf();
            }
        }).start();
    }

    /**
     * volatile because these fields are written on the InitTask threads and read from AsyncTask
     * and main-thread code.
     */
    private volatile EngineProvider engineProvider;
    private volatile AdManager adManager;

    /**
     * Shuts down the manager and closes the engine session; a shutdown error is logged and does
     * not stop the session from closing.
     */
    @Override
    public void onDestroy() {
        Logger.debug("onDestroy()");
        AnalyticsTracker.getInstance().trackEvent("OnDestroyed", "", null);
        if (adManager != null) {
            try {
                adManager.shutdown();
            } catch (Exception ex) {
                Logger.debug("error on onDestroy()", ex);
            }
            adManager = null;
        }
        if (engineProvider != null) {
            EngineSession session = engineProvider.getSession();
            if (session != null) session.close();
        }
        engineProvider = null;
    }

    /**
     * Alias of registerController.
     */
    public static void addAdStateForListener(AdController ctrl) {
        registerController(ctrl);
    }

    /**
     * Stores the controller under its zone, replacing any earlier one for that zone; nothing is
     * stored while no service instance exists.
     */
    public static void registerController(AdController ctrl) {
        if (PelmeVexService.instance != null) {
            synchronized (controllers)
            {
                PelmeVexService.controllers.put(ctrl.getZone(), ctrl);
            }
        }
    }

    private static Map<String, String> __targeting = null;
    private static Map<String, String> features = null;

    /**
     * A null map is ignored, so earlier targeting cannot be cleared by passing null.
     */
    public static synchronized void setTargeting(Map<String, String> targetingMap)
    {
        if (targetingMap != null) {
            Logger.debug("TARGETING", "keywords set to " + targetingMap);
            PelmeVexService.__targeting = targetingMap;
        }
    }

    public static synchronized Map<String, String> getTargeting() {
        return PelmeVexService.__targeting;
    }

    public static synchronized Map<String, String> getFeatures() {
        return PelmeVexService.features;
    }

    /**
     * Only loadAd's reset to false touches this flag.
     */
    private static boolean adRequestInProgress;
    // Set once the first manifest run has ended, loaded or not.
    private static volatile boolean hasInit;
    /**
     * Only written through setAddress.
     */
    private static volatile Address address;

    public static void setHasInit() {
        hasInit = true;
    }

    public static void setAddress(Address address) {
        PelmeVexService.address = address;
    }

    // getDeviceId() would hide Context's instance method of that name.
    public static String getDeviceIdentifier()
    {
        return deviceId;
    }

    /**
     * In test mode the given id is ignored and a fixed constant is stored instead.
     */
    public static void setDeviceId(String deviceId)
    {
        if (isTestMode())
        {
            PelmeVexService.deviceId = "00000000-0000-0000-0000-000000000000";

        }
        else
        {
            PelmeVexService.deviceId = deviceId;
        }
    }
    public static boolean isAdTrackingEnabled()
    {
        return __adTrackingEnabled;
    }

    /**
     * In test mode the latitude is forced to 0; setLongitude does the same for longitude.
     */
    public static void setLatitude(double latitude)
    {
        if (isTestMode())
        {
            PelmeVexService.latitude = 0.00d;
        }
        else
        {
            PelmeVexService.latitude = latitude;
        }
    }

    /**
     * Read by the id and coordinate setters at write time, so turning test mode on afterwards does
     * not change values already stored.
     */
    private static boolean __testMode = false;

    public static boolean isTestMode() {
        return __testMode;
    }

    public static void setTestMode(boolean testMode) {
        PelmeVexService.__testMode = testMode;
    }

    public static void setLongitude(double longitude)
    {
        if (isTestMode())
        {
            PelmeVexService.longitude = 0.00d;
        }
        else
        {
            PelmeVexService.longitude = longitude;
        }
    }

    /**
     * Any configuration other than portrait, including square or undefined, is reported as
     * "landscape"; this needs the context set by initService.
     */
    public static String getOrientation() {

        int surfaceOrientation = getContext().getResources().getConfiguration().orientation;
        return surfaceOrientation == Configuration.ORIENTATION_PORTRAIT ? "portrait" : "landscape";

    }

}
