/*
 * Holds a user's health details; numbers default to 0 and text to null, so unset values read that
 * way.
 */
package com.bralenia.panikbutton.network.model;

import java.io.Serializable;

public class HealthInfo implements Serializable {
    public int UserID = 0;
    public String UserBirthday = null;
    public int UserWeight = 0;
    public int UserHeight = 0;
    public String UserDiseases = null;
    public String UserMedicalNotes = null;
    public String UserAllergies = null;
    public String UserMedicines = null;
    public String UserBloodGroup = null;

}
