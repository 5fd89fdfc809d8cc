package com.pelmevex.android.service.impl;

import com.pelmevex.android.service.manifest.Template;
import com.pelmevex.android.service.manifest.VastAdSource;

/**
 * Ad source whose ad is the body fetched from the manifest template URI; placement is not used.
 */
public class VastAdProvider extends AdProviderBase<VastAdSource>
{
	@Override
	public String getAd(String placement, String zone)
	{
        String ret = null;
        /** Null props means that the manifest did not set the ad source properties */
		if (props == null)
		{
			Loggy.adprovider("unable to fetch ad for zone " + zone + " ad source properties unset");
		}
		else
		{
			String adUrl = getUrl(placement, zone);
			if (adUrl != null)
			{
				// Returned as retrieved, and null when props or the template is missing.
				ret = retrieve(adUrl, null);
			}
		}

		return ret;
	}

	@Override
	public String getUrl(String placement, String zone)
	{
		String ret = null;

        /** Null props means that the manifest did not set the ad source properties */
		if (props == null)
		{
			Loggy.adprovider("unable to fetch url for zone " + zone + " ad source properties unset. " + " returning milone url");
		}
		else
		{
			// Looked up by the template id in props. A missing template yields a null URL, so
			// getAd fetches nothing.
			Template template = ManifestManagerImpl.getInstance().getManifest().getTemplate(props.getTemplateId());
			ret = (template == null) ? null : template.getTemplateUri();
		}

		return ret;
	}
	
	/** The logical url is the same as the url returned by getUrl */
	@Override
	public String getLogicalUrl(String placement, String zone)
	{
		return getUrl(placement, zone);
	}
}
