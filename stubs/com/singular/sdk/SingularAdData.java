/* Stand-in for Singular's ad revenue record (an analytics service's type). */
package com.singular.sdk;

public class SingularAdData {

    final String adPlatform;
    final String currency;
    final double revenue;

    public SingularAdData(String adPlatform, String currency, double revenue) {
        this.adPlatform = adPlatform;
        this.currency = currency;
        this.revenue = revenue;
    }
}
