package com.dorlelor.adsdk.c;

/**
 * A Volley StringRequest whose parsing step is replaced to turn the body into a String and keep
 * the cache policy from the response headers, except for large bodies.
 */
public class TextRequest extends com.android.volley.toolbox.StringRequest {

    /**
     * Creates a new request with the given method.
     *
     * @param method        the request method to use
     * @param url           URL to fetch the string at
     * @param listener      Listener to receive the String response
     * @param errorListener Error listener
     */
    public TextRequest(int method, String url, com.android.volley.Response.Listener<String> listener, com.android.volley.Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    protected com.android.volley.Response<String> parseNetworkResponse(com.android.volley.NetworkResponse response) {
        // Bodies over 10000 bytes turn off caching for this request, so large responses are not
        // stored in Volley's cache.
        if (response.data.length > 10000) {
            setShouldCache(false);
        }
        String parsed;
        // Decodes with the platform default charset and ignores any charset given in the
        // Content-Type header.
        parsed = new String(response.data);
        return com.android.volley.Response.success(parsed, com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
    }

}
