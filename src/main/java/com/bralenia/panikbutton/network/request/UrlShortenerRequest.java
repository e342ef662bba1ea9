package com.bralenia.panikbutton.network.request;

import com.bralenia.panikbutton.network.model.LoginUser;

public class UrlShortenerRequest {

    public String longUrl;
    /**
     * Token captured when constructed.
     */
    public String token = LoginUser.getInstance().token;
}
