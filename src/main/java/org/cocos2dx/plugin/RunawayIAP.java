package org.cocos2dx.plugin;

import android.content.Context;

import java.util.Hashtable;

/**
 * IAP plugin that forwards each request to the one shared RunawayWrapper, so every instance drives
 * the same wrapper.
 */
public class RunawayIAP implements InterfaceIAP {

    /**
     * The tag used for logging.
     */
    protected static final String TAG = "RunawayIAP";


    private RunawayWrapper rw;

    /**
     * Constructor
     * @param context the context passed on to the shared Runaway wrapper
     */
    public RunawayIAP(Context context) {
        // The wrapper is shared, so this context and IAP reference go to the same object that
        // every other instance uses.
        this.rw = RunawayWrapper.getSharedWrapper();
        rw.setPluginContext(context);
        rw.setIAPRef(this);
    }

    /**
     * configDeveloperInfo, cancelTransaction and getBalance do nothing here.
     */
    public void configDeveloperInfo(Hashtable<String, String> paramMap) {
        return;
    }

    /**
     * Send a payment request through the Runaway wrapper.
     * @param paramMap the map containing the product information.
     */
    public void payForProduct(Hashtable<String, String> paramMap) {
        rw.payForProduct(paramMap);
    }

    public void getProducts(Hashtable<String, String> params) {
        rw.getProducts(params);
    }

    public void processUnConsumedPurchases() {
        rw.processUnConsumedPurchases();
    }

    public void cancelTransaction(Hashtable<String, String> params) {
        return;
    }

    public void closeTransaction(Hashtable<String, String> params)
    {
        // The params map is forwarded unchanged.
        rw.closeTransaction(params);
    }

    public void getBalance() {
        return;
    }

    /**
     * Set the debug mode.
     * @param debug true for debug mode, false for non-debug mode.
     */
    public void setDebugMode(boolean debug) {
        rw.setDebugMode(debug);
    }

    /**
     * Return the version information for the current SDK in use.
     * @return the version information for the current SDK in use
     */
    public String getSDKVersion() {
        return rw.getSDKVersion();
    }

    /**
     * Return the plugin version information.
     * @return the plugin version information
     */
    public String getPluginVersion() {
        return rw.getPluginVersion();
    }


}
