/*
 * Placeholder ad state of kind "empty" with no content, so getReplacedHtml always yields null; its
 * TYPE constant is "null".
 */
package com.pelmevex.android.workflow;

public class NullAdState extends AdState
{
    public static final String TYPE = "null";

    public NullAdState(final AdLoadRequestEvent requestEvent)
    {
        super(requestEvent, "empty");
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }

    @Override
    public String getReplacedHtml()
    {
        return null;
    }

}
