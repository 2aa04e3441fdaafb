/*
 * Hands the URL straight to the listener, which does the loading.
 */
package com.fenlerel.web.content;

public class ContentLoader
{
    public interface ContentLoadListener
    {
        void loadUrl(String url);
    }

    public static void load(String url, ContentLoadListener listener)
    {
        listener.loadUrl(url);
    }
}
