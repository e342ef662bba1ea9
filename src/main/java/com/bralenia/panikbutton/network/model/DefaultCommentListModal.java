/*
 * Wraps a list of default CommentModal entries.
 */
package com.bralenia.panikbutton.network.model;

import java.util.List;

public class DefaultCommentListModal {
    public List<CommentModal> DefaultCommentList;
}
