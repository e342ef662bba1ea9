/*
 * Carries a countdown response: the Result status, one CountdownInfo and a list of them.
 */
package com.bralenia.panikbutton.network.model;

import java.util.ArrayList;

public class CountDownInfoResult {
    public Result Response;
    public CountdownInfo CountdownInfo;
    public ArrayList<CountdownInfo> CountdownInfoList;
}
