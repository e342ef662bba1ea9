/*
 * Holds a template name and content plus an IsOpen flag starting false; it is Serializable and
 * uses the default computed serial version.
 */
package com.bralenia.panikbutton.network.model;

import java.io.Serializable;

public class Question implements Serializable {
    public String TemplateName;
    public String TemplateContent;
    public boolean IsOpen = false;

}
