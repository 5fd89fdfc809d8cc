/*
 * Stand-in for the Singular attribution SDK (an analytics service). It sends nothing: each ad
 * revenue is written to the log under the tag "Singular".
 */
package com.singular.sdk;

import android.util.Log;

public class Singular {

    public static void adRevenue(SingularAdData data) {
        Log.i("Singular", "adRevenue " + data.adPlatform + " " + data.currency + " " + data.revenue);
    }
}
