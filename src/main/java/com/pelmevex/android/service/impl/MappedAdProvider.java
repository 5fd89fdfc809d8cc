/*
 * Serves ads for a zone by looking up that zone's URL in the inherited ad source properties' URI
 * mapping and passing it to the inherited retrieve. getLogicalUrl returns the same URL.
 */
package com.pelmevex.android.service.impl;

import com.pelmevex.android.service.manifest.MappedAdSource;

public class MappedAdProvider extends AdProviderBase<MappedAdSource> {		
	public MappedAdProvider() {
	}
	
	@Override
	public String getAd(String creativeID, String zone) {
		String ad = null;
		
		if (props == null) {
			Loggy.adprovider("unable to fetch ad for zone " + zone + " ad source properties unset");
		} else {
			String url = getUrl(creativeID, zone);
			ad = retrieve(url, null);
		}
		
		return ad;
	}
	
	@Override
	public String getUrl(String creativeId, String zone) {		
		String uri = null;
		
		if (props == null) {
			Loggy.adprovider("unable to fetch url for zone " + zone + " ad source properties unset");
		} else {
			// An unmapped zone yields null; creativeId plays no part in the lookup.
			uri = props.getUriMapping().get(zone);
		}
				
		return uri;
	}

	@Override
	public String getLogicalUrl(String creativeId, String zone) {
		return getUrl(creativeId, zone);
	}
}
