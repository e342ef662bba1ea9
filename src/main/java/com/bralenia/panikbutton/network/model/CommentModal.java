/*
 * Wraps a single comment text; the empty constructor leaves Comment null.
 */
package com.bralenia.panikbutton.network.model;

public class CommentModal {

    public String Comment;

    public CommentModal() {
    }
}
