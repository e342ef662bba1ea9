/*
 * Keeps the app-wide state of the current user in one lazily created instance: the stored profile,
 * the package and price, the membership messages, the family flag, location and consent flags.
 * setUserInfo and setOimUserInfo copy a server response into the profile and persist it through
 * BraleniaHelper, each into its own store, and getUserInfoFromDevice reads it back. setSendSMS
 * fills the message and package fields that the membership screen reads each time it is shown.
 */
package com.bralenia.panikbutton.network.model;

import android.location.Location;

import com.bralenia.panikbutton.application.AppController;
import com.bralenia.panikbutton.network.response.CustomerInformationResponse;
import com.bralenia.panikbutton.network.response.GetUserInfoResponse;
import com.bralenia.panikbutton.network.response.SendSMSResponse;
import com.bralenia.panikbutton.utilityclasses.BraleniaHelper;

import java.util.ArrayList;

public class LoginUser {
    public ArrayList<Subscription> userSubscriptions;
    public BraleniaPanikUser user;
    public String packageMem;
    public String packagePrice;
    /**
     * Set once in the constructor as the inverse of the flag read by retrieveIfIsMoimUser; nothing
     * here updates it later.
     */
    public boolean isExOrStd;

    /**
     * The message texts start empty rather than null, so showing them before setSendSMS runs gives
     * blank text.
     */
    public String messageTitleTR = "";
    public String messageTitleEN = "";
    public String messageTR = "";
    public String messageEN = "";
    /**
     * Stays false until setSendSMS copies it from the response; when true, the membership screen
     * hides its upgrade row.
     */
    public boolean isFamily = false;
    public Location mLocation;
    public boolean firstLocSend = false;
    public int userID;
    public String userAddress;
    public Boolean wantsBraleniaInformation = false;

    public boolean isUserTermAggreed;
    public boolean promotionDisplay = false;
    public String token = "";
    public boolean isKVKKAggreed;
    /**
     * Defaults to 0; together with isFamily it picks the membership screen's styling, where 0 or
     * less counts as having no parent.
     */
    public int parentId;

    private static LoginUser user_instance;

    private LoginUser() {
        // Reads stored data through AppController, so the application instance must exist before
        // the first getInstance call.
        isExOrStd = !BraleniaHelper.retrieveIfIsMoimUser(AppController.getInstance());
    }

    /**
     * Creates the instance on the first call and returns that same instance on every later one.
     */
    public static LoginUser getInstance() {
        if (user_instance == null) {
            user_instance = new LoginUser();
        }
        return user_instance;
    }

    /**
     * Marks the user as not a Bralenia user and persists it through storeUserInfo.
     */
    public void setUserInfo(GetUserInfoResponse userResponse) {
        if (this.user == null) {
            this.user = new BraleniaPanikUser();
        }
        this.user.setIsBraleniaUser(false);
        this.user.getUserInfo().Email = userResponse.Result.User.Email;
        this.user.getUserInfo().Name = userResponse.Result.User.Name;
        this.user.getUserInfo().UserID = userResponse.Result.User.UserID;
        // Takes GSM whenever it is non-null, even if empty, and falls back to PhoneNumber only
        // when GSM is null.
        this.user.getUserInfo().PhoneNumber = userResponse.Result.User.GSM != null ? userResponse.Result.User.GSM : userResponse.Result.User.PhoneNumber;
        this.user.getUserInfo().Gender = userResponse.Result.User.Gender;
        this.user.getUserInfo().TCKN = userResponse.Result.User.TCKN;
        this.user.getUserInfo().City = userResponse.Result.User.City;
        this.user.getUserInfo().Town = userResponse.Result.User.Town;
        this.user.getUserInfo().Address = userResponse.Result.User.Address;
        this.user.getUserInfo().IsPassworChangeRequired = userResponse.Result.User.IsPassworChangeRequired;
        // Persists only after every field is copied, so the stored copy matches what is held in
        // memory.
        BraleniaHelper.storeUserInfo(this.user, AppController.getInstance());
    }

    /**
     * Marks a Bralenia user and persists it through storeOimUserInfo, which getUserInfoFromDevice
     * reads only as a fallback.
     */
    public void setOimUserInfo(CustomerInformationResponse customerInformationResponse) {
        if (this.user == null) {
            this.user = new BraleniaPanikUser();
        }
        this.user.setIsBraleniaUser(true);
        // Only email, name, ID, phone and the password flag come from the customer record; gender,
        // TCKN, city, town, address and token keep whatever the user object already held.
        this.user.getUserInfo().Email = customerInformationResponse.Result.CustomerInfo.CustomerEmail;
        this.user.getUserInfo().Name = customerInformationResponse.Result.CustomerInfo.CustomerName;
        this.user.getUserInfo().UserID = customerInformationResponse.Result.CustomerInfo.CustomerID;
        this.user.getUserInfo().PhoneNumber = customerInformationResponse.Result.CustomerInfo.GSMNoForLogin;
        this.user.getUserInfo().IsPassworChangeRequired = customerInformationResponse.Result.CustomerInfo.IsPassworChangeRequired;
        BraleniaHelper.storeOimUserInfo(this.user, AppController.getInstance());

    }

    /**
     * Copies the same fields as setUserInfo plus Token, but stores the user as a Bralenia user.
     */
    public void setOimUserInfo(GetUserInfoResponse userResponse) {
        if (this.user == null) {
            this.user = new BraleniaPanikUser();
        }
        this.user.setIsBraleniaUser(true);
        this.user.getUserInfo().Email = userResponse.Result.User.Email;
        this.user.getUserInfo().Name = userResponse.Result.User.Name;
        this.user.getUserInfo().UserID = userResponse.Result.User.UserID;
        this.user.getUserInfo().PhoneNumber = userResponse.Result.User.GSM != null ? userResponse.Result.User.GSM : userResponse.Result.User.PhoneNumber;
        this.user.getUserInfo().Gender = userResponse.Result.User.Gender;
        this.user.getUserInfo().TCKN = userResponse.Result.User.TCKN;
        this.user.getUserInfo().City = userResponse.Result.User.City;
        this.user.getUserInfo().Town = userResponse.Result.User.Town;
        this.user.getUserInfo().Address = userResponse.Result.User.Address;
        this.user.getUserInfo().IsPassworChangeRequired = userResponse.Result.User.IsPassworChangeRequired;
        this.user.getUserInfo().Token = userResponse.Result.User.Token;
        BraleniaHelper.storeOimUserInfo(this.user, AppController.getInstance());
    }

    /**
     * Keeps the existing name, ID and phone, empties the relatives list, and stores the user as
     * not a Bralenia user.
     */
    public void setNotUserInfo() {
        if (this.user == null) {
            this.user = new BraleniaPanikUser();
        }
        this.user.setIsBraleniaUser(false);
        this.user.getUserInfo().Name = this.user.getUserInfo().Name;
        this.user.getUserInfo().UserID = this.user.getUserInfo().UserID;
        this.user.getUserInfo().PhoneNumber = this.user.getUserInfo().PhoneNumber;
        // Replaces the relatives with a new empty list before storing, so the saved copy has no
        // relatives.
        this.user.setRelatives(new ArrayList<>());
        BraleniaHelper.storeUserInfo(this.user, AppController.getInstance());
    }

    public void getUserInfoFromDevice() {
        // The plain store is read first and the Oim store only when that returns null, so if both
        // stores hold a user, the plain one wins.
        user = BraleniaHelper.retrieveUserInfo(AppController.getInstance());
        if (user == null)
            user = BraleniaHelper.retrieveOimUserInfo(AppController.getInstance());
    }


    public void setOimPhoneInfo(String phoneNumber) {
    }

    /**
     * The message texts and isFamily are always replaced; packageMem and packagePrice change only
     * when hasPackage is true, and otherwise keep the values from an earlier call.
     */
    public void setSendSMS(SendSMSResponse response, boolean hasPackage) {
        this.messageEN = response.getENDetail();
        this.messageTR = response.getTRDetail();
        this.messageTitleTR = response.getTRTitle();
        this.messageTitleEN = response.getENTitle();
        this.isFamily = response.isFamily();
        if (hasPackage) {
            this.packageMem = response.Result.Package;
            this.packagePrice = response.Result.PackagePrice;
        }
    }
}
