/*
 * Holds a subscription's numeric ID, heading and partition ID; the ints default to 0.
 */
package com.bralenia.panikbutton.network.model;

public class Subscription {

    public int SubscriptionID;
    public String SubscriptionHead;
    public int PartitionID;

}
