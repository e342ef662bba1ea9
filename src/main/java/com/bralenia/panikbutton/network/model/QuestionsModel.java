/*
 * Pairs a Response status with a list of Question entries; the list is null until assigned, not
 * empty.
 */
package com.bralenia.panikbutton.network.model;

import java.util.ArrayList;

public class QuestionsModel  {

    public Response Response;
    public ArrayList<Question> FAQ;
}
