/*
 * Plain data holder for one signal record, with five public String fields that include the date.
 */
package com.bralenia.panikbutton.network.response;

public class Signal {
    public  String  SignalType      ;
    public  String  Zone            ;
    public  String  Report          ;
    public  String  Description     ;
    public  String  SignalDate      ;
}
