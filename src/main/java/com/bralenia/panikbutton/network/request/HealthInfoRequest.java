/*
 * Carries health details. The birthday and text fields start null, height and weight start at 0,
 * and the token comes from LoginUser.
 */
package com.bralenia.panikbutton.network.request;

import com.bralenia.panikbutton.network.model.LoginUser;

import java.util.Date;

public class HealthInfoRequest {

    /**
     * Copied from the LoginUser singleton at construction, so later login changes do not reach
     * this object.
     */
    public int UserID = LoginUser.getInstance().userID;

    public Date UserBirthday = null;
    public int UserHeight;
    public int UserWeight;
    
    public String UserMedicalNotes = null;
    public String UserMedicines = null;
    public String UserDiseases = null;
    public String UserAllergies = null;
    public String UserBloodGroup = null;
    
    public String token = LoginUser.getInstance().token;
}
