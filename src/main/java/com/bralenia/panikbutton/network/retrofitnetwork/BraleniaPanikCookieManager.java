/*
 * Extends the JDK CookieManager so that cookies from every response are accepted and kept in the
 * default store. put first passes the headers to the superclass, then scans the Set-Cookie values
 * for a session field.
 */
package com.bralenia.panikbutton.network.retrofitnetwork;

import com.bralenia.panikbutton.utilityclasses.Constants;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URI;
import java.util.List;
import java.util.Map;

public class BraleniaPanikCookieManager extends CookieManager {
    public BraleniaPanikCookieManager(){
        super();
        // ACCEPT_ALL replaces the default policy, which accepts cookies only from the original
        // server.
        super.setCookiePolicy(CookiePolicy.ACCEPT_ALL);

    }
    @Override
    public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {

        // Cookies are stored here before any scanning, so they are kept even when the method
        // returns early below.
        super.put(uri, responseHeaders);
        if (responseHeaders==null || responseHeaders.get(Constants.COOKIE_KEY)==null)
            return;
        for (String headerValue: responseHeaders.get(Constants.COOKIE_KEY))
        {
            if(headerValue==null)
                continue ;
            String[] headerFields = headerValue.split(";");
            for (String headerField: headerFields)
            {
                // Fields are split on ';' without trimming: "x=1; ASP.NET_SessionId=abc" yields "
                // ASP.NET_SessionId=abc" with a leading space, which does not match, so only a
                // session field at the start of a header value is seen.
                if (headerField.startsWith(Constants.SESSION_KEY))
                {
                    if (headerField.contains("="))
                    {
                        return;
                    }
                }
            }
        }

    }


}
