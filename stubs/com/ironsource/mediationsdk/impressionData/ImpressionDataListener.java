/* Stand-in for IronSource's impression listener (an ad service's type). */
package com.ironsource.mediationsdk.impressionData;

public interface ImpressionDataListener {

    void onImpressionSuccess(ImpressionData impressionData);
}
