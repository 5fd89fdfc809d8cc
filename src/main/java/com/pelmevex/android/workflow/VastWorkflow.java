/*
 * Resolves a VAST video ad into HTML ready to show. process first builds the ad-call URL from the
 * source's base URI and request arguments. loadVAST then follows wrapper documents, collecting
 * their tracking URLs, until it reaches an inline document, which it enriches with those URLs and
 * hands to parseVAST for the duration, the mp4 URL and the serialized XML. process then loads the
 * template HTML, sets the ids and queues the video and template assets for download. enrichHtml
 * finishes the workflow only after the downloads succeed, and any exception in process goes to the
 * MediationFailed callback if one is set, otherwise to workflowFailed.
 */
package com.pelmevex.android.workflow;

import com.pelmevex.android.service.impl.EncodedKeyValues;
import com.pelmevex.android.service.impl.Loggy;
import com.pelmevex.android.service.impl.VastAdProvider;
import com.pelmevex.android.service.manifest.AdCallParams;
import com.pelmevex.android.service.manifest.Manifest;
import com.pelmevex.android.service.manifest.Template;
import com.pelmevex.android.service.manifest.VastAdSource;
import com.pelmevex.android.service.mdos.network.StorageManager;
import com.pelmevex.android.service.scripting.ScriptManager;
import com.pelmevex.android.trackers.Macros;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class VastWorkflow extends WorkflowBase
{
    /**
     * Overwritten by every successful parseVAST and shared by all instances, so it holds whichever
     * ad was parsed last.
     */
    public static VastAdState staticAd;
    public static final String TYPE = "vast";
	/**
	 * When set through setMediationFailed, failures in process are reported here instead of
	 * through workflowFailed.
	 */
	private MediationFailed failed;
    // this variable is used to set the POST data.
    // If POST data present and this is the first redirect then it will be used
    // as XML data.
    // If not the first redirect then it will do a GET call on the next
    // redirect.
    public boolean  redirectPost = false;

    public VastWorkflow()
    {
        super(TYPE);
    }

    /**
     * The order matters: the query must be complete before loadVAST uses it, and fetchAssets needs
     * both the media URL from parseVAST and the HTML from fetchTemplate. The returned state may
     * not be finished yet, because success is reported later by enrichHtml once the downloads
     * complete.
     */
    @Override
    public AdState process(AdState ad, PelmeVexRuntime runtime)
    {
        VastAdState vastState = (VastAdState) ad;
        try
        {
            EncodedKeyValues adCallQuery = vastState.getAdCallQuery();

            setVastKeywords(vastState, runtime);
            setVastKeywordOverrides(vastState, adCallQuery);

            // Depth starts at 1 for the top-level document; loadVAST counts each wrapper hop from
            // there.
            loadVAST(adCallQuery.toURI(), vastState, runtime, 1);
            
            fetchTemplate(vastState, runtime);
            setIdInformation(vastState, runtime);
            fetchAssets(vastState, runtime);
        }
        catch (Exception e)
        {
            // This also catches the RuntimeExceptions thrown by parseVAST when there is no
            // duration or no mp4 file.
            Loggy.service("loadDone() failed", e);
            if (failed != null)
            {
                failed.MediationHasFailed();
            }
            else
            {
                workflowFailed(vastState, runtime);
            }
        }
        return vastState;

    }

    /**
     * All four ids are fixed to "0", and the state is then registered with Macros under its zone.
     */
    private void setIdInformation(VastAdState state, PelmeVexRuntime runtime) {
        state.adId = "0";
        state.setOrderId("0");
        state.setLineItemId("0");
        state.setCreativeId("0");
        Macros.getInstance().addStateforZone(state);
    }

    /**
     * The provider's output replaces the state's HTML; it still contains the ^#...^ placeholders
     * that enrichHtml fills in later.
     */
    private void fetchTemplate(VastAdState state, PelmeVexRuntime runtime)
    {
        VastAdProvider ad = new VastAdProvider();
        ad.setAdSourceProperties(state.getVastAdSource());
        
        // override html
        state.setHtml(ad.getAd(null, null));
    }
    
    /**
     * Only queues downloads and returns; the result arrives later through one of the two
     * continuations below.
     */
    private void fetchAssets(final VastAdState state, final PelmeVexRuntime rt) throws MalformedURLException
    {
        StorageManager storageManager = rt.getStorageManager();

        String baseDir = storageManager.baseDir();
        // An empty base directory ends in a hard failure with code 10 rather than the ordinary
        // workflowFailed.
        if (baseDir == ""){
            workflowHardFailure(state, rt, 10, "SD card is not available");
            return;
        }

        // Both continuations go to the DownloadSet; which one runs depends on how the storage
        // manager's fetch turns out.
        final Continuation proceed = new Continuation()
        {
            @Override
            public void proceed()
            {
                Loggy.log("workflow","proceeding with enrichhtml vastworkflow!");
                enrichHtml(state, rt);
            }
        };
        final Continuation fail = new Continuation()
        {
            @Override
            public void proceed()
            {
                Loggy.log("workflow","workflowFailed, skip  enrichhtml!");
                workflowFailed(state, rt);
            }
        };
        
        DownloadSet downloadSet = new DownloadSet(proceed, fail);

        
        // String.split drops trailing empty strings, so a media URL made only of slashes, such as
        // "/", gives an empty array and fails here; an empty URL still gives one element.
        String videoFileArr[] = state.getMediaFile().split("/");
        if (videoFileArr.length < 1){
            Loggy.log("vast", "could not split media file url into parts");
            workflowFailed(state, rt);
            return;
        }
        
        String filename = Manifest.createIdFromURL(state.getMediaFile());
        // Long ids are cut down: a 200-character id becomes its first 100 characters plus ".mp4",
        // 104 in all.
        if(filename.length() > 160){
            filename = filename.substring(0,100) +".mp4";
        }
        
        File videoFile = new File(baseDir, filename);
        state.setVideoFile(videoFile);
        Loggy.log("workflow", "videofile name is: "+ videoFile.getAbsolutePath());
        
        downloadSet.add(new DownloadItem(state.getMediaFile(), videoFile.getAbsolutePath(), 0L));
        Long templateId = state.getVastAdSource().getTemplateId();
        // The template is looked up by the source's templateId; if it is missing, the workflow
        // fails before any download is queued.
        Template template = rt.getManifestManager().getManifest().getTemplate(templateId);
        if (template == null)
        {
            Loggy.log("vast", "could not find template for id "+templateId);
            workflowFailed(state, rt);
            return;
        }
        
        List<String> assets = template.getAssets();
        if (assets != null)
        {
            // Each asset's local path is recorded before it is downloaded, so enrichHtml can
            // rewrite the template's URLs to local files once the set completes.
            for (String asset : assets)
            {
                filename = Manifest.createIdFromURL(asset);
                File staticAsset = new File(baseDir, filename);
                state.addStaticAssetSubstitution(asset, "file://" + staticAsset.getAbsolutePath());
                downloadSet.add(new DownloadItem(asset, staticAsset.getAbsolutePath(),0L));
            }
        }

        // Starts the downloads for the video and every template asset together; this method does
        // not wait for them.
        storageManager.fetch(downloadSet);
    }
    
    /**
     * The zone, site and video placeholders go through replaceAll, so their replacement values are
     * read as regex replacement text, where "$" and "\" have special meaning. The XML and asset
     * substitutions use literal replace. The XML is inserted before the asset URLs are
     * substituted, so any asset URL that appears inside the VAST XML is rewritten to its local
     * path as well.
     */
    public void enrichHtml(VastAdState state, PelmeVexRuntime runtime)
    {
        Loggy.log("vast", "performing enrich html step of the vast ad call process");

        String html = state.getHtml().replaceAll("\\^#zone#\\^", state.getZone());
        html = html.replaceAll("\\^#site#\\^", runtime.getManifestManager().getManifest().getDeveloper().getCode());

        String videoFileLoc = state.getVideoFile().getAbsolutePath();
        Loggy.log("vast", "VideoFile Location: file://" + videoFileLoc);
        html = html.replaceAll("\\^#video#\\^", "file://" + videoFileLoc);
        html = html.replace("^#xml_doc#^", state.getXML());

        Map<String, String> subs = state.getStaticAssetSubstitution();
        if (subs != null)
        {
            for (Map.Entry<String, String> entry : subs.entrySet())
            {
                html = html.replace(entry.getKey(), entry.getValue());
            }
        }
        
        // The marker comment is replaced with the output of ScriptManager's emit(false).
        html = html.replace("<!--INJECT_JAVASCRIPT-->",ScriptManager.getInstance().emit(false));

        state.setReplacedHtml(html);        
        // This is the only place in this class where success is reported.
        workflowSucceeded(state, runtime);
    }
    
  /**
   * Each header value is resolved in this order: a Macros value for the template value, then the
   * state's value, then the template value itself. These are the same rules
   * setVastKeywordOverrides uses, except that the result goes to headers.
   */
  private void buildHeaders(Map<String,String> headers, Map<String,String> headerTemplate, AdState s )
  {
	 for (Map.Entry<String, String> entry : headerTemplate.entrySet())
	 {
		 String val = Macros.getInstance().get(entry.getValue());
         if (val != null)
         {
        	 headers.put(entry.getKey(), val);
         }
         else
         {
        	 val = s.get(entry.getValue());
             if (val != null)
             {
            	 headers.put(entry.getKey(), val);
             }
     		
             else
             {
                 val = entry.getValue();
                 if ("%RAND%".equals(val))
                 {
                     val = Macros.random(); 
                 }

	     		// an empty value or an unresolved %MACRO% is not sent
	     		boolean usable = false;
	     		// A literal is kept unless it is empty or both starts and ends with '%'. For
	     		// example "%UA%" is dropped as an unresolved macro, "%abc" and "abc" are kept, and
	     		// a lone "%" is dropped because its first and last characters are the same '%'.
	     		int len = val.length();
	     		if (val.length() != 0)
	     		{
		     		if (val.charAt(0) != '%' ){
		     			usable = true;
		     		}
		     		else{
		     			len--;
		     			if (val.charAt(len) != '%'){
		     				usable = true;
		     			}
		     			else{
		     				usable = false;
		     			}
		     		}
	     		}
	     		if (usable)
	     		{
	    			headers.put(entry.getKey(), val);
	     		}
	     		else
	     		{
	     			Loggy.log("vast","ignoring macro parameter value "+val+" for key "+entry.getKey()+" could not find match");
	     		}
             }
         }  
	 }
  }

    public void loadVAST(URI adCallURL, VastAdState state, PelmeVexRuntime runtime, int depth) throws IOException, URISyntaxException, ParseException,
            ParserConfigurationException, TransformerException, SAXException
    {
        Loggy.log("vast", "ad call url: "+adCallURL);
        
        // External general and parameter entities are turned off where the parser supports these
        // features; if it does not, the exception is ignored and parsing continues.
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try
        {
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }
        catch (ParserConfigurationException e)
        {
            // the platform parser does not support these features
        }
        DocumentBuilder db = dbf.newDocumentBuilder();                
        InputStream adCallResponse;
        
        final Map<String, String> httpHeaders = new HashMap<String, String>();      
        
    	// The headers are rebuilt from the source's templates at every depth, so each redirect
    	// request carries the same headers.
    	VastAdSource vas = state.getVastAdSource();
    	Map<String,String> adCallHeaders = vas.getAdCallHeaders();
  		if (adCallHeaders != null)
  		{
  			buildHeaders(httpHeaders, adCallHeaders, state);
  		 }
  		
  		// A mediation payload is used only when no wrapper has been followed yet and a payload
  		// exists; every other case is an HTTP GET. redirectPost is only ever set to true in this
  		// class, so once a wrapper has been followed, later calls on the same instance always
  		// fetch over the network.
  		if(vas.getSourceType().equals("mediation"))
  		{
    	  if( !redirectPost && vas.getPayload()!=null)
          {
              adCallResponse = vas.getPayload();
          }
    	  else
          {
		      adCallResponse = runtime.doStreamGet(adCallURL, httpHeaders);
          }
		}
  		else
  		{
  			adCallResponse = runtime.doStreamGet(adCallURL, httpHeaders);
  		}
        
        Document doc;
        try
        {
            // The response stream is closed in the finally block even when parsing fails.
            doc = db.parse(new InputSource(adCallResponse));
        }
        finally
        {
            adCallResponse.close();
        }
        doc.getDocumentElement().normalize();
        // The depth is checked after the fetch and parse, so the document at depth 8 is downloaded
        // before the error. At most seven documents are processed, with the seventh needing to be
        // inline.
        if (depth > 7){
            throw new IOException("VAST wrappers nested deeper than 7");
        }
        
        // VASTAdTagURL is preferred and VASTAdTagURI is the fallback; only the first matching
        // element is followed.
        NodeList vastAdTagURLNodes = doc.getElementsByTagName("VASTAdTagURL");
        if (vastAdTagURLNodes.getLength() == 0)
        {
            vastAdTagURLNodes = doc.getElementsByTagName("VASTAdTagURI");
        }

        
        
        if (vastAdTagURLNodes.getLength() > 0)
        {
            Element element = (Element) vastAdTagURLNodes.item(0);
            String vastURLString = element.getTextContent().trim();
            //Add ImpressionNodes from this vast tag to our state so we can reference subsequent
            //vast redirects in ad call
            
            if (vastURLString == null)
            {
                workflowFailed(state, runtime);
            }
	    
            // Parse impressions
            NodeList impressionURLNodes = doc.getElementsByTagName("Impression");
            // getElementsByTagName searches the whole document, so Impression elements at any
            // nesting level are collected.
            for (int i = 0; i < impressionURLNodes.getLength(); i++)
            {
            	String url = getCharDataFromElement((Element) impressionURLNodes.item(i));
            	if (url != "")
            	{
                    state.addImpression(url);
            	}
            }
            
            // Parse progress tracking
            NodeList trackingEventNodes = doc.getElementsByTagName("Tracking");
            for (int i = 0; i < trackingEventNodes.getLength(); i++)
            {
            	Element e = (Element) trackingEventNodes.item(i);
            	String url = getCharDataFromElement(e);
            	// Per DOM, getAttribute returns "" when the attribute is absent, so an event type
            	// is never null.
            	String eventType = e.getAttribute("event");
            	if (url != "")
            	{
                	state.addTrackingEvent(eventType, url);
            	}
            }

            //Parse click tracking
            NodeList clickTrackingNodes = doc.getElementsByTagName("ClickTracking");
            for (int i = 0; i < clickTrackingNodes.getLength(); i++)
            {
            	String url = getCharDataFromElement((Element) clickTrackingNodes.item(i));
            	if (url != "")
            	{
                	state.addClickTracking(url);
            	}
            }
            
            // as we recurse down setting headers and querystring parameters,
            // we will WANT to turn off POST, so we will ONLY EVER get XML
            // documents,
            redirectPost = true;
            // A malformed wrapper URL raises URISyntaxException to the caller, which process
            // catches.
            loadVAST(new URI(vastURLString), state, runtime, depth +1);
        }
        else
        {	

        	// Each collected impression is inserted before the first current Impression element.
        	// This reverses their order: collected A then B gives B, A, original. If the inline
        	// document has no Impression element, the collected ones are dropped.
        	for (VastAdState.ImpressionNode impressionNode : state.getImpressions())
        	{
        		 // Add impression nodes to this VAST doc from the previous
	            // redirect
	        	Element impression = doc.createElement("Impression");
	    	    impression.appendChild(doc.createCDATASection(impressionNode.getUrl()));
	    	    NodeList impressionElNodeList = doc.getElementsByTagName("Impression");
	
	            if (impressionElNodeList.getLength() > 0)
	            {
	                Node topImpressionNode = impressionElNodeList.item(0);
	                topImpressionNode.getParentNode().insertBefore(
	                        impression, topImpressionNode);
	            }
        	}
        	
        	// Tracking elements follow the same rule, inserted before the first Tracking element
        	// in reverse order, and dropped when the inline document has none.
        	for (VastAdState.TrackingEventNode trackingEventNode : state.getTrackingEvents())
        	{
	            // Add tracking event nodes to this VAST doc from the previous redirects
	            Element trackingEvent = doc.createElement("Tracking");
	            trackingEvent.setAttribute("event", trackingEventNode.getEventType());
	            trackingEvent.appendChild(doc.createCDATASection(trackingEventNode.getEventUrl()));
	            NodeList trackingEventElNodeList = doc.getElementsByTagName("Tracking");
	
	            if (trackingEventElNodeList.getLength() > 0)
	            {
	                Node topTrackingEventNode = trackingEventElNodeList.item(0);
	                topTrackingEventNode.getParentNode().insertBefore(trackingEvent, topTrackingEventNode);
	            }
        	}
            
        	// Click-tracking URLs are appended to the end of the first VideoClicks element in
        	// collected order, and dropped if there is no VideoClicks element.
        	for (VastAdState.ClickTrackingNode clickTrackingNode : state.getClickTracking())
        	{
	            // Add click tracking nodes to this VAST doc from the previous redirects
	            Element clickThrough = doc.createElement("ClickTracking");
	            clickThrough.appendChild(doc.createCDATASection(clickTrackingNode.getUrl()));
	            NodeList clickTrackingNodeList = doc.getElementsByTagName("VideoClicks");
	            
	            if (clickTrackingNodeList.getLength() > 0)
	            {
	            	clickTrackingNodeList.item(0).appendChild(clickThrough);
	            }
        	}

            parseVAST(doc, state);       
        }
    }
    
    /**
     * Reads the first Duration element, picks the first mp4 media URL and serializes the whole
     * document, which now includes the nodes added by loadVAST, into the state.
     */
    public void parseVAST(Document doc, VastAdState staticAd) throws ParseException, TransformerException 
    {

        NodeList mediaFiles = doc.getElementsByTagName("MediaFile");
        
        // find the video ad duration
        NodeList durations = doc.getElementsByTagName("Duration");        
        if (durations.item(0) == null)
        {
          throw new RuntimeException("no video duration!");
        }
        Element durationElement = (Element) durations.item(0);
        String stringDuration = durationElement.getTextContent();
        

        // Parsing in UTC makes the epoch milliseconds equal to the elapsed time: "00:01:30" gives
        // 90000 ms, which is stored as "90". DateFormat.parse ignores trailing text, so
        // "00:00:30.000" gives 30.
        SimpleDateFormat sdf=new SimpleDateFormat("HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date;
		try {
			date = sdf.parse(stringDuration);
			long millis=date.getTime();
			int duration = (int) (millis / 1000);
			staticAd.setDuration(Integer.toString(duration));
            Loggy.workflow("Duration = "+ Integer.toString(duration));
		} catch (ParseException e) { throw e;
		}
        
        List<String> urls = new ArrayList<String>();
        // Only MediaFile elements whose type attribute contains "mp4", such as "video/mp4", are
        // considered, and the first one in document order is used.
        for (int i = 0; i < mediaFiles.getLength(); i++)
        {
            Element fileElement = (Element) mediaFiles.item(i);
            String type = fileElement.getAttribute("type");
            if (type.contains("mp4"))
            {
                String url = fileElement.getTextContent();
                url = url.replaceAll("\\p{Cntrl}", "");
                // Java's \p{Print} covers printable ASCII only, so this also removes any non-ASCII
                // characters from the URL.
                url = url.replaceAll("[^\\p{Print}]", "");
                url = url.trim();
                urls.add(url);
            }
        }
        if (urls.size() == 0)
        {
            throw new RuntimeException("no video found!");
        }
        String videoLoc =  urls.get(0);
        if (videoLoc == null){
        	throw new RuntimeException("no video found!");
        }
        else
        {
        	staticAd.setMediaFile(videoLoc);
        }
        // The output has no declaration or indentation, and all CR and LF characters are removed
        // afterwards, including those inside text and CDATA, so enrichHtml inserts the XML as a
        // single line.
        Transformer transformer = TransformerFactory.newInstance()
                .newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "no");
        transformer.setOutputProperty(OutputKeys.METHOD, "xml");
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter sw = new StringWriter();
        transformer.transform(new DOMSource(doc), new StreamResult(sw));
        staticAd.setXML(sw.getBuffer().toString().replaceAll("\n|\r", ""));

        VastWorkflow.staticAd = staticAd;
    }
    
    /**
     * Fills the ad-call query from the source's request arguments, then from its extra parameter
     * groups. A null source is only logged, which leaves the query with just its base URL.
     */
    public void setVastKeywordOverrides(VastAdState state,
            EncodedKeyValues adCallQuery)
    {
        VastAdSource vas = state.getVastAdSource();
        if (vas == null)
        {
            Loggy.log("vast", "warn... cannot map additional vast request args source is null");
        }
        else
        {
            Map<String, String> requestArgs = vas.getAdCallRequestArgs();
            Iterator<Map.Entry<String, String>> it = requestArgs.entrySet().iterator();
	     	while (it.hasNext())
	     	{
				Map.Entry<String,String> pair = it.next();
		        String val = Macros.getInstance().get(pair.getValue());
		        Loggy.workflow("VastWorkflow pair ="+pair.getKey()+"="+pair.getValue());
	            if (val != null)
	            {
	            	adCallQuery.setItem(pair.getKey(),val);
	            }
	            else
	            {
	                val = state.get(pair.getValue());
	                if (val != null)
	                {
	                	adCallQuery.setItem(pair.getKey(),val);
	                }
	                else
	                {
	                   val = pair.getValue();
	                   if ("%RAND%".equals(val))
	                   {
	                       val = Macros.random(); 
	                   }
	
	 		     		// an empty value or an unresolved %MACRO% is not sent
	 		     		boolean usable = false;
	 		     		// Same rule as in buildHeaders: for example "%DEVICE%" is skipped, while
	 		     		// "banner" or a "%RAND%" already replaced by a random value is sent.
	 		     		int len = val.length();
	 		     		if (len != 0)
	 		     		{
		 		     		if (val.charAt(0) != '%' ){
		 		     			usable = true;
		 		     		}
		 		     		else{
		 		     			len--;
		 		     			if (val.charAt(len) != '%'){
		 		     				usable = true;
		 		     			}
		 		     			else{
		 		     				usable = false;
		 		     			}
		 		     		}
	 		     		}
		     		if (usable)
		     		{
	                	adCallQuery.setItem(pair.getKey(),val);
		     		}
		     		else{
		     			Loggy.log("vast","ignoring macro parameter value "+val+" for key "+pair.getKey()+" could not find match");
		     		}
	                }
	            }
            }
            Map<String, AdCallParams> extraAdCallParams = vas.getExtraAdCallParams();
            Iterator<Map.Entry<String,AdCallParams>> first = extraAdCallParams.entrySet().iterator();
            while (first.hasNext())
    		{
            	Map.Entry<String,AdCallParams> entry = first.next();
                Map<String, String> extraParams = entry.getValue().getParams();
                Iterator<Map.Entry<String,String>> second = extraParams.entrySet().iterator();
            	while (second.hasNext())
            	{
            		Map.Entry<String,String> pair = second.next();
	            	String key = pair.getKey();
	            	// Each extra parameter value goes through Macros.findAndReplace, and a null
	            	// result means the key is left out.
	            	String value = Macros.getInstance().findAndReplace(pair.getValue());
	                if (value != null)
	                {
	                	adCallQuery.setItem(key,value);
	                }
            	}
            }
            Loggy.workflow("VastWorkflow VastWorkflow_setVastKeywordOverrides finishing setKeyVastOverrides");
		}

        
    }

    /**
     * Called first in process, so the query has its base URL before any parameters are set.
     */
    public void setVastKeywords(VastAdState state, PelmeVexRuntime runtime)
    {
        state.getAdCallQuery().setUrl(
                ((VastAdSource) state.getAdSource()).getAdCallUri());
    }

    /**
     * Returns the first CharacterData child that has non-whitespace content, untrimmed. In DOM
     * this includes text, CDATA and comment nodes. An element with no such child gives "".
     */
    public static String getCharDataFromElement(Element e)
    {
        NodeList nList = e.getChildNodes();
        for (int i = 0; i < nList.getLength(); i++)
            if (nList.item(i) instanceof CharacterData)
            {
                CharacterData child = (CharacterData) nList.item(i);
                String data = child.getData();
                if (data != null && data.trim().length() > 0)
                    return child.getData();
            }
        return "";
    }
    
    /**
     * Runs the same wrapper-following load from a URL string at depth 1. It fills the given state
     * in place and returns it cast, throwing ClassCastException if the state is not a VastAdState.
     */
    public VastAdState getVASTinfo(String vastURLString, AdState stateAsAdState ,PelmeVexRuntime runtime) throws IOException, URISyntaxException, ParseException,
        ParserConfigurationException, TransformerException, SAXException
    {
    	VastAdState state = (VastAdState) stateAsAdState;
    	loadVAST(new URI(vastURLString), state, runtime, 1); 

    	return state;
    }

	public void setMediationFailed(MediationFailed mediationFailed)
	{
		this.failed = mediationFailed;

	}
}
