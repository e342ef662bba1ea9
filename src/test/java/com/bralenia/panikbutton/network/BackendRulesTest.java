/*
 * Exercises the backend's verification-code and membership rules by making the app's own service
 * calls, one at a time.
 */
package com.bralenia.panikbutton.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bralenia.panikbutton.JobTestBase;
import com.bralenia.panikbutton.application.AppController;
import com.bralenia.panikbutton.network.request.ExtRecordNewUserWithAddressesRequest;
import com.bralenia.panikbutton.network.request.LogRequest;
import com.bralenia.panikbutton.network.request.PackagePurchaseRequest;
import com.bralenia.panikbutton.network.request.UserSpecialRequest;
import com.bralenia.panikbutton.network.request.VerifyRequest;
import com.bralenia.panikbutton.network.response.BaseResponse;
import com.bralenia.panikbutton.network.response.ExtRecordNewUserResponse;
import com.bralenia.panikbutton.network.response.SendSMSResponse;
import com.bralenia.panikbutton.network.retrofitnetwork.BraleniaPanikService;

import org.junit.Before;
import org.junit.Test;

import java.util.function.Consumer;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** The backend replacement's rules, asked through the app's own BraleniaPanikService. */
public class BackendRulesTest extends JobTestBase {
    /**
     * Set in startUp only after start-up has finished, since AppController's service is read
     * there.
     */
    BraleniaPanikService service;

    @Before
    public void startUp() {
        waitForStartUp();
        service = AppController.getInstance().service;
    }

    /**
     * Makes a callback call synchronous. The result or the RetrofitError goes into got[0], the
     * method waits until that slot is filled, and then it throws the error or casts the reply. A
     * success that delivers null never fills the slot, so the wait fails.
     */
    static <T> T call(Class<T> reply, Consumer<Callback<T>> request) {
        Object[] got = {null};
        request.accept(new Callback<T>() {
            @Override public void success(T t, Response response) { got[0] = t; }
            @Override public void failure(RetrofitError error) { got[0] = error; }
        });
        waitFor("the reply", () -> got[0] != null);
        if (got[0] instanceof RetrofitError) throw (RetrofitError) got[0];
        return reply.cast(got[0]);
    }

    /**
     * Registers through the plain call, not the JWT one, and returns the new UserID.
     */
    int register(String phone, String email) {
        ExtRecordNewUserWithAddressesRequest q = new ExtRecordNewUserWithAddressesRequest();
        q.Name = "Deneme Kişi";
        q.MobilePhone = phone;
        q.Email = email;
        return call(ExtRecordNewUserResponse.class, c -> service.extRecordNewUserWithAddresses(q, c)).Result.UserID;
    }

    /**
     * Returns the reply's Status, "SUCCESS" or "FAIL" in these tests.
     */
    String check(int userId, String code) {
        VerifyRequest q = new VerifyRequest();
        q.UserID = userId;
        q.Code = code;
        return call(BaseResponse.class, c -> service.checkUserVerificationCode(q, c)).Result.Status;
    }

    @Test
    public void aCodeThatDoesNotMatchIsRefused() {
        int id = register("5559870001", "kural-kod@example.com");
        // The backend keeps the code it sent to this phone, so the test can read it back.
        String code = backend.code("5559870001");
        // Picks a code that surely differs from the real one: "000001" if the real code is
        // "000000", otherwise "000000".
        assertEquals("FAIL", check(id, code.equals("000000") ? "000001" : "000000"));
        assertEquals("SUCCESS", check(id, code));
        // The earlier success uses up the code, so repeating it fails.
        assertEquals("a code is good once", "FAIL", check(id, code));
    }

    /**
     * isSendSMS reports true while the user still gets SMS service, that is, while not a member,
     * so the result is negated.
     */
    boolean member(int userId) {
        UserSpecialRequest q = new UserSpecialRequest();
        q.UserID = userId;
        return !call(SendSMSResponse.class, c -> service.isSendSMS(q, c)).getStatus();
    }

    /**
     * Records a "1 Aylık" purchase at "29.99". The expiry is passed through as given, including
     * null.
     */
    void purchase(int userId, String expiry) {
        PackagePurchaseRequest q = new PackagePurchaseRequest();
        q.UserID = userId;
        q.Package = "1 Aylık";
        q.PackagePrice = "29.99";
        q.ExpiryDate = expiry;
        call(BaseResponse.class, c -> service.extUserPackagePurchase(q, c));
    }

    @Test
    public void membershipOnlyAfterARecordedPurchase() {
        int id = register("5559870002", "kural-uye@example.com");
        assertFalse(member(id));
        LogRequest log = new LogRequest();
        log.UserID = id;
        log.Title = "1 Aylık";
        log.Status = "SUCCESS";
        // A success log that names a package grants no membership by itself.
        call(BaseResponse.class, c -> service.setPncLog(log, c));
        // An expiry date in the past also leaves the user without membership.
        purchase(id, "2020-01-01 00:00:00");
        assertFalse("a purchase log or an expired purchase grants nothing", member(id));
        // A purchase with no expiry date is what makes the user a member.
        purchase(id, null);
        assertTrue(member(id));
    }
}
