/*
 * Sets up EncodedKeyValues with "?", "&" and "=" separators and a US-locale character mapper, for
 * URL query strings.
 */
package com.pelmevex.android.workflow;

import com.pelmevex.android.service.impl.EncodedKeyValues;

import java.util.Locale;

public class UrlEncodeQuery extends EncodedKeyValues
{

    public UrlEncodeQuery()
    {
        super("?", "&", "=", new GenericLocaleReplaceCharacterMapper(Locale.US));
    }
}
