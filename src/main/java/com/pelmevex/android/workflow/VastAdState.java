/*
 * Per-request state for a VAST video ad, filled step by step by VastWorkflow. It holds the ad-call
 * query, the final VAST XML, the chosen media URL, the local video file, the duration and a map
 * from template asset URLs to local file URIs. The impression, tracking and click-tracking lists
 * collect URLs from wrapper documents so that the final inline document can carry them. The
 * getters return the live list and map objects, so anything a caller adds is shared with this
 * state.
 */
package com.pelmevex.android.workflow;

import com.pelmevex.android.service.impl.EncodedKeyValues;
import com.pelmevex.android.service.manifest.MediationSource;
import com.pelmevex.android.service.manifest.VastAdSource;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class VastAdState extends AdState
{
    /**
     * Created per instance. setVastKeywords gives it its base URL and setVastKeywordOverrides adds
     * its parameters before loadVAST turns it into a URI.
     */
    private final EncodedKeyValues adCallQuery = new UrlEncodeQuery();
    public final AtomicInteger totalAssets = new AtomicInteger(0);
    private String xml   = null;
    private String mediaFile = null;

    private String duration = null;
    private File videoFile = null;
    private Map<String, String> staticAssetSubstitution = new HashMap<String, String>();
    private MediationSource mediation = null;

	/**
	 * Entries are added in the order the wrappers are read, outermost first. Nothing in this class
	 * removes entries, so calling loadVAST again on the same state adds to them.
	 */
	private List<ImpressionNode> impressionNodes;
    private List<TrackingEventNode> trackingEventNodes;
    private List<ClickTrackingNode> clickTrackingNodes;

	@Override
	public Object clone() throws CloneNotSupportedException 
	{
	    return super.clone();
	}
    
    /**
     * Returns the inherited field that enrichHtml fills through setReplacedHtml; it is null until
     * that step runs.
     */
    @Override
    public String getReplacedHtml()
    {
        return replacedHtml;
    }

    public String getXML()
    {
        return xml;
    }

    public String getMediaFile()
    {
        return mediaFile;
    }

    public void setXML(String xml)
    {
        this.xml = xml;
    }
    
    public void setMediaFile(String mediaFile)
    {
        this.mediaFile = mediaFile;
    }
    
    public EncodedKeyValues getAdCallQuery()
    {
        return adCallQuery;
    }

    /**
     * The cast throws ClassCastException if the inherited ad source is not a VastAdSource.
     */
    public VastAdSource getVastAdSource()
    {
        return (VastAdSource)this.getAdSource();
    }

    public void addStaticAssetSubstitution(String url, String localUri)
    {
        staticAssetSubstitution.put(url, localUri);
    }
    
    public Map<String, String> getStaticAssetSubstitution()
    {
        return staticAssetSubstitution;
    }
    
    /**
     * Tags the state with VastWorkflow.TYPE and starts the three URL lists empty, so the add
     * methods can be called at once.
     */
    public VastAdState(AdLoadRequestEvent requestEvent)
    {
        super(requestEvent, VastWorkflow.TYPE);
        
        impressionNodes = new ArrayList<ImpressionNode>();
        trackingEventNodes = new ArrayList<TrackingEventNode>();
        clickTrackingNodes = new ArrayList<ClickTrackingNode>();
    }
    
    public void setVideoFile(File videoFile)
    {
        this.videoFile = videoFile;
    }
    
    public File getVideoFile()
    {
        return videoFile;
    }

    public void setDuration(String duration)
    {
        this.duration = duration;
    }
    
    public String getDuration()
    {
        return duration;
    }

    /**
     * Records the mediation source; nothing in this class reads it except getMediation.
     */
    public void mediation(MediationSource source)
    {
        mediation = source;
    }
    
    public MediationSource getMediation()
    {
        return mediation;
    }
    
    public void addImpression(String url)
    {
    	impressionNodes.add(new ImpressionNode(url));
    }
    
    public List<ImpressionNode> getImpressions()
    {
    	return impressionNodes;
    }
    
    public void addTrackingEvent(String eventType, String url)
    {
    	trackingEventNodes.add(new TrackingEventNode(eventType, url));
    }
    
    public List<TrackingEventNode> getTrackingEvents()
    {
    	return trackingEventNodes;
    }
    
    public void addClickTracking(String url)
    {
    	clickTrackingNodes.add(new ClickTrackingNode(url));
    }
    
    public List<ClickTrackingNode> getClickTracking()
    {
    	return clickTrackingNodes;
    }
    
    /**
     * This is an inner, non-static class, so each node needs an enclosing VastAdState; the add
     * methods create them that way.
     */
    public class ImpressionNode
    {
    	private String impressionUrl;
    	
    	public ImpressionNode(String url)
    	{
    		impressionUrl = url;
    	}
    	
    	public String getUrl()
    	{
    		return impressionUrl;
    	}
    	
    	public void setUrl(String url)
    	{
    		impressionUrl = url;
    	}
    }
    
    /**
     * eventType holds the wrapper Tracking element's "event" attribute, which is "" when the
     * attribute is absent; loadVAST writes it back unchanged on the copied element.
     */
    public class TrackingEventNode
    {
    	private String eventType;
    	private String eventUrl;
    	
    	public TrackingEventNode(String type, String url)
    	{
    		eventType = type;
    		eventUrl = url;
    	}
    	
    	public String getEventType()
    	{
    		return eventType;
    	}
    	
    	public void setEventType(String type)
    	{
    		eventType = type;
    	}
    	
    	public String getEventUrl()
    	{
    		return eventUrl;
    	}
    	
    	public void setEventUrl(String url)
    	{
    		eventUrl = url;
    	}
    }
    
    public class ClickTrackingNode
    {
    	private String clickUrl;
    	
    	public ClickTrackingNode(String url)
    	{
    		clickUrl = url;
    	}
    	
    	public String getUrl()
    	{
    		return clickUrl;
    	}
    	
    	public void setUrl(String url)
    	{
    		clickUrl = url;
    	}
    }
    
    public class ClickThroughNode
    {
    	private String clickUrl;
    	
    	public ClickThroughNode(String url)
    	{
    		clickUrl = url;
    	}
    	
    	public String getUrl()
    	{
    		return clickUrl;
    	}
    	
    	public void setUrl(String url)
    	{
    		clickUrl = url;
    	}
    }

}
