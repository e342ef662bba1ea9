/*
 * Exposes the alarm call list result as its Result field.
 */
package com.bralenia.panikbutton.network.response;

import com.bralenia.panikbutton.network.model.ResultGetAlarmCallListResponse;

public class GetAlarmCallListResponse {


    public ResultGetAlarmCallListResponse Result;
}
