/*
 * Holds a notification's title, body, target URL and show-info flag, turning a null flag into
 * false.
 */
package com.bralenia.panikbutton.network.model;

public class NotificationModel {

    private String body;
    private String title;
    private String urlForMove;
    private Boolean isShowInfo;

    /**
     * Takes title before body, the reverse of field order, so swapped arguments swap the two
     * texts. A null isShowInfo becomes false, so values given here or through the setter are TRUE
     * or FALSE.
     */
    public NotificationModel(String title, String body, String urlForMove, Boolean isShowInfo) {
        this.body = body;
        this.title = title;
        this.urlForMove = urlForMove;
        this.isShowInfo = isShowInfo == null ? false: isShowInfo;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrlForMove() {
        return urlForMove;
    }

    public void setUrlForMove(String urlForMove) {
        this.urlForMove = urlForMove;
    }

    public Boolean getIsShowInfo() {
        return isShowInfo;
    }

    public void setIsShowInfo(Boolean isShowInfo) {
        // Applies the same null-to-false rule as the constructor.
        this.isShowInfo = isShowInfo == null ? false: isShowInfo;
    }
}
