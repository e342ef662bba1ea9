/*
 * Retrofit service interface with one JSON POST to a URL-shortening endpoint. Because the method
 * returns void and takes a Callback, the call runs asynchronously and the result arrives as an
 * UrlShortenerResponse.
 */
package com.bralenia.panikbutton.network.retrofitnetwork;

import com.bralenia.panikbutton.network.request.UrlShortenerRequest;
import com.bralenia.panikbutton.network.response.UrlShortenerResponse;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Headers;
import retrofit.http.POST;

public interface ShortUrlService {
    /**
     * These headers mark both the request body and the expected reply as JSON, and the key travels
     * as a fixed query parameter in the path.
     */
    @Headers({
            "Accept: application/json",
            "Content-type: application/json"
    })
    @POST("/urlshortener/v1/url?key=YOUR_API_KEY")
    void urlShortener(@Body UrlShortenerRequest request, Callback<UrlShortenerResponse> callback );

}
