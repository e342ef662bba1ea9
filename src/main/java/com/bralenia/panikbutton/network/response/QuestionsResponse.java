/*
 * Exposes the questions model as its Result field.
 */
package com.bralenia.panikbutton.network.response;

import com.bralenia.panikbutton.network.model.QuestionsModel;

public class QuestionsResponse {

    public QuestionsModel Result;

}
