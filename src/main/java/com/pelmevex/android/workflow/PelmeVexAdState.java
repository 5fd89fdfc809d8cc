package com.pelmevex.android.workflow;

import java.util.Hashtable;
import java.util.Map;

/**
 * State for "pelmevex" ads (HTML or JSON creatives): the remote-to-local substitutions of their
 * downloaded files, the local ad id and the brand.
 */
public class PelmeVexAdState extends AdState {

    private final Map<String, String> substitutions = new Hashtable<String, String>();
    private String localAdId;
    private String brandName;

    public PelmeVexAdState(AdLoadRequestEvent requestEvent) {
        super(requestEvent, PelmeVexWorkflow.TYPE);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public String getReplacedHtml() {
        return this.replacedHtml;
    }

    public Map<String, String> getSubstitutions() {
        return this.substitutions;
    }

    public void addSubstitution(String from, String to) {
        this.substitutions.put(from, "file://" + to);
    }

    public void setLocalAdId(String localAdId) {
        this.localAdId = localAdId;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }
}
