/*
 * Exposes the default comment list model as its Result field.
 */
package com.bralenia.panikbutton.network.response;

import com.bralenia.panikbutton.network.model.DefaultCommentListModal;

public class DefaultCommentAreYouSafe {

    public DefaultCommentListModal Result;
}
