/*
 * Describes one follow relation between a following and a follower, with dates, remaining time and
 * flags.
 */
package com.bralenia.panikbutton.network.model;

import java.io.Serializable;

public class FollowUser implements Serializable {
    public int FollowID;
    public int FollowingID;
    public int FollowerType;
    public int FollowerID;
    public String RecordDate;
    /**
     * IsDeleted is an int here, unlike the Boolean in CallList.
     */
    public int IsDeleted;
    public String ExpireDate;
    public String RemainingTime;
    public String FollowingName;
    public Boolean IsFollow;

}
