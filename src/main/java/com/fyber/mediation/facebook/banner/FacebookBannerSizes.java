/*
 * Holds three fixed banner configurations: heights 50 and 90 with width -1, and a 300 by 250
 * rectangle.
 */
package com.fyber.mediation.facebook.banner;

import com.fyber.ads.banners.AdConfig;

class FacebookBannerSizes {
    static final AdConfig bannerConfig = AdConfig.AdConfigBuilder.create().width(-1).height(50).build();
    static final AdConfig leaderboardConfig = AdConfig.AdConfigBuilder.create().width(-1).height(90).build();
    static final AdConfig rectangleConfig = AdConfig.AdConfigBuilder.create().width(300).height(250).build();
}
