/*
 * Holds the reply that ShortUrlService delivers to its callback, in three public fields.
 */
package com.bralenia.panikbutton.network.response;

public class UrlShortenerResponse {
    public String kind;
    public String id;
    public String longUrl;
}
