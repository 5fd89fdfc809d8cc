/*
 * Holds the data for one "pretio" ad: the response code, the JSON and iframe text, the ad URL, the
 * iframe file, an encoded ad-call query and a map from remote URLs to local file URLs.
 */
package com.pelmevex.android.workflow;

import com.pelmevex.android.service.impl.EncodedKeyValues;

import java.io.File;
import java.util.Hashtable;
import java.util.Map;

public class PretioAdState extends AdState {

    private int pretioResponse;
    private final EncodedKeyValues adCallQuery = new UrlEncodeQuery();
    /**
     * Hashtable rejects null keys and values with NullPointerException, so addSubstitution needs
     * both arguments non-null.
     */
    private final Map<String, String> substitutions = new Hashtable<String, String>();
    private String pretioJSON = null;
    /**
     * Starts as an empty string, unlike pretioJSON, which starts null.
     */
    private String pretioIFrame = "";
    private String pretioURL = "";
    private File iframeFile;

    public PretioAdState(final AdLoadRequestEvent requestEvent) {
        super(requestEvent, "pretio");
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Returns the live map itself, so callers' changes affect this state.
     */
    public Map<String, String> getSubstitutions() {
        return this.substitutions;
    }

    @Override
    public String getReplacedHtml() {
        return this.replacedHtml;
    }

    public void addSubstitution(final String from, final String to) {
        this.substitutions.put(from, "file://" + to);
    }

    public String getPretioURL() {
        return pretioURL;
    }

    public void setPretioURL(final String pretioURL) {
        this.pretioURL = pretioURL;
    }

    public String getPretioJSON() {
        return pretioJSON;
    }

    public void setPretioJSON(final String pretioJSON) {
        this.pretioJSON = pretioJSON;
    }

    public int getPretioResponse() {
        return this.pretioResponse;
    }

    public void setPretioResponse(final int responseCode) {
        this.pretioResponse = responseCode;
    }

    public String getPretioIFrame() {
        return pretioIFrame;
    }

    public void setPretioIFrame(final String pretioIFrame) {
        this.pretioIFrame = pretioIFrame;
    }

    public void setIFrameFile(final File iframeFile) {
        this.iframeFile = iframeFile;
    }

    public File getIFrameFile() {
        return iframeFile;
    }

    public EncodedKeyValues getAdCallQuery() {
        return this.adCallQuery;
    }

}
