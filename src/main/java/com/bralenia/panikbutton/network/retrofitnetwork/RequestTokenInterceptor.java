/*
 * OkHttp interceptor that sends each request on unchanged and returns the chain's response as is,
 * without adding headers or a token.
 */
package com.bralenia.panikbutton.network.retrofitnetwork;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class RequestTokenInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {

        return chain.proceed(chain.request());
    }


}
