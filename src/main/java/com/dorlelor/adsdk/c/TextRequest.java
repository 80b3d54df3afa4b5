package com.dorlelor.adsdk.c;

public class TextRequest extends com.a.b.a.k {

    /**
     * Creates a new request with the given method.
     *
     * @param method        the request method to use
     * @param url           URL to fetch the string at
     * @param listener      Listener to receive the String response
     * @param errorListener Error listener
     */
    public TextRequest(int method, String url, com.a.b.o.b_2<String> listener, com.a.b.o.a_2 errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    protected com.a.b.o<String> a(com.a.b.j response) {
        if (response.b.length > 10000) {
            a(false);
        }
        String parsed;
        parsed = new String(response.b);
        return com.a.b.o.a(parsed, com.a.b.a.e.a(response));
    }

}
