/*
 * Pairs the Result status with the user's HealthInfo.
 */
package com.bralenia.panikbutton.network.model;

public class HealthInfoResult {
    public Result Response;
    public HealthInfo UserHealthInfo;
}
