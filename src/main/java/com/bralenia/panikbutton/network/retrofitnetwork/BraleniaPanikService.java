/*
 * Declares the app's remote calls for Retrofit 1. Each method ties one server path to a request
 * type and a response type, and Retrofit's generated implementation serializes the body, sends it,
 * and passes the parsed reply, or a RetrofitError, to the Callback given last. The methods return
 * nothing, so every call is asynchronous: results reach the caller only through that callback, and
 * calls made one after another may finish in any order. Many paths come in pairs that share
 * request and response types and differ only in path, such as a name and its ByJwt form or its Ext
 * and Oim forms, so switching between them needs no change to the objects built.
 */
package com.bralenia.panikbutton.network.retrofitnetwork;

import com.bralenia.panikbutton.network.request.CancelMembershipRequest;
import com.bralenia.panikbutton.network.request.ActAlarmRequest;
import com.bralenia.panikbutton.network.request.AlarmCancelRequest;
import com.bralenia.panikbutton.network.request.AlarmRequest;
import com.bralenia.panikbutton.network.request.AreYouSafeInfoRequest;
import com.bralenia.panikbutton.network.request.ContactPermissionRequest;
import com.bralenia.panikbutton.network.request.CountDownInfoRequest;
import com.bralenia.panikbutton.network.request.EmptyRequest;
import com.bralenia.panikbutton.network.request.ExtRecordNewUserWithAddressesRequest;
import com.bralenia.panikbutton.network.request.ExtUserInformationRequest;
import com.bralenia.panikbutton.network.request.FamilyRequest;
import com.bralenia.panikbutton.network.request.FollowLocationRequest;
import com.bralenia.panikbutton.network.request.FollowUserRequest;
import com.bralenia.panikbutton.network.request.GetAlarmCallListRequest;
import com.bralenia.panikbutton.network.request.GetCustomerInformationByCustomerIDDetailRequest;
import com.bralenia.panikbutton.network.request.GetCustomerInformationRequest;
import com.bralenia.panikbutton.network.request.GetDefaultSubscriptionRequest;
import com.bralenia.panikbutton.network.request.GetUserInformationDeviceInfoRequest;
import com.bralenia.panikbutton.network.request.GetUserInformationDeviceInfoRequestByPhoneNumber;
import com.bralenia.panikbutton.network.request.HealthInfoRequest;
import com.bralenia.panikbutton.network.request.JustMobileRequest;
import com.bralenia.panikbutton.network.request.KVKKRequest;
import com.bralenia.panikbutton.network.request.KeyRequest;
import com.bralenia.panikbutton.network.request.LogRequest;
import com.bralenia.panikbutton.network.request.LoginRequest;
import com.bralenia.panikbutton.network.request.MobilePhoneRequest;
import com.bralenia.panikbutton.network.request.MobilePhoneRequestCD;
import com.bralenia.panikbutton.network.request.MobilePhoneSecureResponse;
import com.bralenia.panikbutton.network.request.MobilePhoneWithUserIdRequest;
import com.bralenia.panikbutton.network.request.NonUserDisclaimerRequest;
import com.bralenia.panikbutton.network.request.OimUserRequest;
import com.bralenia.panikbutton.network.request.PackagePurchaseRequest;
import com.bralenia.panikbutton.network.request.PhoneAndCodeRequest;
import com.bralenia.panikbutton.network.request.PncUserForExpiryDate;
import com.bralenia.panikbutton.network.request.PromoRequest;
import com.bralenia.panikbutton.network.request.RequestMemberRegistrationRequest;
import com.bralenia.panikbutton.network.request.RequestMemberRegistrationSubscriptionListRequest;
import com.bralenia.panikbutton.network.request.ResetPasswordByEMailRequest;
import com.bralenia.panikbutton.network.request.SetAlarmCallRequest;
import com.bralenia.panikbutton.network.request.SetNewOIMMemberRequest;
import com.bralenia.panikbutton.network.request.SetOIMPasswordRequest;
import com.bralenia.panikbutton.network.request.SignalRequest;
import com.bralenia.panikbutton.network.request.TokenInfoRequest;
import com.bralenia.panikbutton.network.request.UserRequest;
import com.bralenia.panikbutton.network.request.UserSpecialRequest;
import com.bralenia.panikbutton.network.request.VerifyRequest;
import com.bralenia.panikbutton.network.response.AlarmListResponse;
import com.bralenia.panikbutton.network.response.AlarmResponse;
import com.bralenia.panikbutton.network.response.BaseResponse;
import com.bralenia.panikbutton.network.response.BaseResponseKVKK;
import com.bralenia.panikbutton.network.response.CityResponse;
import com.bralenia.panikbutton.network.response.ContactListResponse;
import com.bralenia.panikbutton.network.response.CountDownInfoResponse;
import com.bralenia.panikbutton.network.response.CustomerInformationResponse;
import com.bralenia.panikbutton.network.response.DefaultCommentAreYouSafe;
import com.bralenia.panikbutton.network.response.ExtRecordNewUserResponse;
import com.bralenia.panikbutton.network.response.FamilyListResponse;
import com.bralenia.panikbutton.network.response.FollowResponse;
import com.bralenia.panikbutton.network.response.FollowingResponse;
import com.bralenia.panikbutton.network.response.GetAlarmCallListResponse;
import com.bralenia.panikbutton.network.response.GetDefaultSubscriptionResponse;
import com.bralenia.panikbutton.network.response.GetUserInfoResponse;
import com.bralenia.panikbutton.network.response.HealthInfoResponse;
import com.bralenia.panikbutton.network.response.KeyResponse;
import com.bralenia.panikbutton.network.response.MobilePhoneResponse;
import com.bralenia.panikbutton.network.response.PromoResponse;
import com.bralenia.panikbutton.network.response.PromotionResponse;
import com.bralenia.panikbutton.network.response.QuestionsResponse;
import com.bralenia.panikbutton.network.response.RequestMemberRegistrationResponse;
import com.bralenia.panikbutton.network.response.RequestMemberRegistrationSubscriptionListResponse;
import com.bralenia.panikbutton.network.response.ResetPasswordByEMailResponse;
import com.bralenia.panikbutton.network.response.SendSMSResponse;
import com.bralenia.panikbutton.network.response.SetAlarmCallListRequest;
import com.bralenia.panikbutton.network.response.SetAlarmCallListResponse;
import com.bralenia.panikbutton.network.response.SetNewOIMMemberResponse;
import com.bralenia.panikbutton.network.response.SetOIMPasswordResponse;
import com.bralenia.panikbutton.network.response.UserDetailResponse;
import com.bralenia.panikbutton.network.response.UserForFollowResponse;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * Every call posts its request as JSON to "/" + the method name. The two KVKK calls without a body
 * are GETs, since a POST must carry a body.
 */
public interface BraleniaPanikService {
    /**
     * Takes only the callback, so the request has no body and no query string. The reply is parsed
     * into the same BaseResponseKVKK used by getText and saveText.
     */
    @Headers({"Accept: application/json", "Content-type: application/json"})
    @GET("/getKVKKLogin")
    void getKVKKLogin(Callback<BaseResponseKVKK> callback);

    /**
     * Retrofit appends the three arguments as URL-encoded query parameters in the order declared.
     * For example, getText("terms", "1", "42") requests
     * /getText?keyword=terms&userType=1&userId=42.
     */
    @Headers({"Accept: application/json", "Content-type: application/json"})
    @GET("/getText")
    void getText(@Query("keyword") String keyword, @Query("userType") String userType, @Query("userId") String userId, Callback<BaseResponseKVKK> callback);

    /**
     * Write counterpart of getText. The KVKKRequest is serialized as the JSON body, and the reply
     * uses the same BaseResponseKVKK type, so one handler can read the replies of all three KVKK
     * calls.
     */
    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/saveText")
    void saveText(@Body KVKKRequest request, Callback<BaseResponseKVKK> callback);

    /**
     * Shares AlarmResponse with createPanicButtonSignal, so code that reads an alarm reply can
     * handle the result of either call.
     */
    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/actAlarmCall")
    void actAlarmCall(@Body ActAlarmRequest request, Callback<AlarmResponse> callback);

    /**
     * Posts a LoginRequest and gets back only a BaseResponse. The other login paths (userLogin,
     * oimLoginWithPhoneNumber, oimUserLogin, reLogin2) each parse a richer response type.
     */
    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/appLogin")
    void appLogin(@Body LoginRequest request, Callback<BaseResponse> callback);

    /**
     * Takes the same VerifyRequest as checkOimChangePhoneVerificationCode and
     * checkUserVerificationCode, and all three return BaseResponse; only the path tells them
     * apart.
     */
    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/checkChangePhoneVerificationCode")
    void checkChangePhoneVerificationCode(@Body VerifyRequest request, Callback<BaseResponse> callback);

    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/checkOimChangePhoneVerificationCode")
    void checkOimChangePhoneVerificationCode(@Body VerifyRequest request, Callback<BaseResponse> callback);

    /**
     * Same body and reply types as checkUserByMobilePhone. MobilePhoneRequest is also the body of
     * the three getPncWho...ByPhone lookups.
     */
    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/checkOimUserByMobilePhone")
    void checkOimUserByMobilePhone(@Body MobilePhoneRequest request, Callback<MobilePhoneResponse> callback);

    /**
     * Unlike the other verification checks, it sends a PhoneAndCodeRequest and parses the reply
     * into MobilePhoneSecureResponse, a type kept in the request package.
     */
    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/checkOimUserVerificationCode")
    void checkOimUserVerificationCode(@Body PhoneAndCodeRequest request, Callback<MobilePhoneSecureResponse> callback);

    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/checkUserByMobilePhone")
    void checkUserByMobilePhone(@Body MobilePhoneRequest request, Callback<MobilePhoneResponse> callback);

    /**
     * Neither call waits for the other, so a check started before the callback of the call that
     * created the code has fired may reach the server first. Start the check from inside that
     * callback.
     */
    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/checkUserVerificationCode")
    void checkUserVerificationCode(@Body VerifyRequest request, Callback<BaseResponse> callback);

    /**
     * Sends a JustMobileRequest, while the MobilePhone variant below sends a
     * MobilePhoneWithUserIdRequest; both replies are a bare BaseResponse.
     */
    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/createOimUserVerificationCode")
    void createOimUserVerificationCode(@Body JustMobileRequest request, Callback<BaseResponse> callback);

    /**
     * Shares MobilePhoneWithUserIdRequest and BaseResponse with
     * createUserVerificationCodeMobilePhone and extUserMobilePhoneUpdate.
     */
    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/createOimUserVerificationCodeMobilePhone")
    void createOimUserVerificationCodeMobilePhone(@Body MobilePhoneWithUserIdRequest request, Callback<BaseResponse> callback);

    /**
     * Posts a SignalRequest and parses an AlarmResponse. The caller learns of success or of a
     * RetrofitError only in the callback, never when this method returns.
     */
    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/createPanicButtonSignal")
    void createPanicButtonSignal(@Body SignalRequest request, Callback<AlarmResponse> callback);

    /**
     * createTokenInfo and createTokenInfoByJwt take the same TokenInfoRequest and return
     * BaseResponse, so a caller can switch between them by changing only the method it calls.
     */
    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/createTokenInfo")
    void createTokenInfo(@Body TokenInfoRequest request, Callback<BaseResponse> callback);

    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/createTokenInfoByJwt")
    void createTokenInfoByJwt(@Body TokenInfoRequest request, Callback<BaseResponse> callback);

    /**
     * Sends a UserRequest, the body shared by many read calls below, rather than a phone-number
     * request like the Oim variants.
     */
    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/createUserVerificationCode")
    void createUserVerificationCode(@Body UserRequest request, Callback<BaseResponse> callback);

    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/createUserVerificationCodeMobilePhone")
    void createUserVerificationCodeMobilePhone(@Body MobilePhoneWithUserIdRequest request, Callback<BaseResponse> callback);

    /**
     * Returns a UserDetailResponse. The matching write, extSetUserInformation, posts an
     * ExtUserInformationRequest and gets only a BaseResponse.
     */
    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/extGetUserInformation")
    void extGetUserInformation(@Body UserRequest request, Callback<UserDetailResponse> callback);

    /**
     * Pairs with the ByJwt path below; both serialize the same
     * ExtRecordNewUserWithAddressesRequest and parse an ExtRecordNewUserResponse.
     */
    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/extRecordNewUserWithAddresses")
    void extRecordNewUserWithAddresses(@Body ExtRecordNewUserWithAddressesRequest request, Callback<ExtRecordNewUserResponse> callback);

    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/extRecordNewUserWithAddressesByJwt")
    void extRecordNewUserWithAddressesByJwt(@Body ExtRecordNewUserWithAddressesRequest request, Callback<ExtRecordNewUserResponse> callback);

    /**
     * Sends a SetAlarmCallListRequest, while extSetAlarmCallUserForCallList sends a single
     * SetAlarmCallRequest. Even so, all four alarm-call-list writes parse into
     * SetAlarmCallListResponse.
     */
    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/extSetAlarmCallList")
    void extSetAlarmCallList(@Body SetAlarmCallListRequest request, Callback<SetAlarmCallListResponse> callback);

    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/extSetAlarmCallUserForCallList")
    void extSetAlarmCallUserForCallList(@Body SetAlarmCallRequest request, Callback<SetAlarmCallListResponse> callback);

    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/extSetUserInformation")
    void extSetUserInformation(@Body ExtUserInformationRequest request, Callback<BaseResponse> callback);

    /**
     * Same NonUserDisclaimerRequest and BaseResponse as setUserWantsBraleniaInformation; only the
     * path differs.
     */
    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/extSetUserWantsBraleniaInformation")
    void extSetUserWantsBraleniaInformation(@Body NonUserDisclaimerRequest request, Callback<BaseResponse> callback);

    /**
     * Reuses MobilePhoneWithUserIdRequest, the body of both ...VerificationCodeMobilePhone calls,
     * so one request object of that type can be passed to all three.
     */
    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/extUserMobilePhoneUpdate")
    void extUserMobilePhoneUpdate(@Body MobilePhoneWithUserIdRequest request, Callback<BaseResponse> callback);

    /**
     * The ByJwt twin follows; both send a PackagePurchaseRequest and get a BaseResponse.
     */
    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/extUserPackagePurchase")
    void extUserPackagePurchase(@Body PackagePurchaseRequest request, Callback<BaseResponse> callback);

    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/extUserPackagePurchaseByJwt")
    void extUserPackagePurchaseByJwt(@Body PackagePurchaseRequest request, Callback<BaseResponse> callback);

    /**
     * Parses into ResetPasswordByEMailResponse, a type no other call uses.
     */
    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/forgotPasswordByEmail")
    void forgotPasswordByEmail(@Body ResetPasswordByEMailRequest request, Callback<ResetPasswordByEMailResponse> callback);

    /**
     * GetAlarmCallListRequest is shared with getExtAlarmCallList and both family-list paths,
     * though the family lists parse into FamilyListResponse instead.
     */
    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/getAlarmCallList")
    void getAlarmCallList(@Body GetAlarmCallListRequest request, Callback<GetAlarmCallListResponse> callback);

    /**
     * The path keeps the method's capital G. Only the path string reaches the server, so renaming
     * the Java method alone leaves the request unchanged.
     */
    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/GetDefaultCommentsForAreYouSafe")
    void GetDefaultCommentsForAreYouSafe(@Body UserRequest request, Callback<DefaultCommentAreYouSafe> callback);

    /**
     * Posts a KeyRequest and parses a KeyResponse; no other method uses either type.
     */
    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/getDefaultItemByName")
    void getDefaultItemByName(@Body KeyRequest request, Callback<KeyResponse> callback);

    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/getDefaultSubscriptions")
    void getDefaultSubscriptions(@Body GetDefaultSubscriptionRequest request, Callback<GetDefaultSubscriptionResponse> callback);

    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/getExtAlarmCallList")
    void getExtAlarmCallList(@Body GetAlarmCallListRequest request, Callback<GetAlarmCallListResponse> callback);

    /**
     * getExtCountDownInfo, getOimCountDownInfo and getPncWhoStartCountDownByPhone all parse into
     * CountDownInfoResponse. The first two send a UserRequest, the third a MobilePhoneRequest.
     */
    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/getExtCountDownInfo")
    void getExtCountDownInfo(@Body UserRequest request, Callback<CountDownInfoResponse> callback);

    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/getExtFamilyList")
    void getExtFamilyList(@Body GetAlarmCallListRequest request, Callback<FamilyListResponse> callback);

    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/getExtFamilyListByJwt")
    void getExtFamilyListByJwt(@Body GetAlarmCallListRequest request, Callback<FamilyListResponse> callback);

    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/getOimCountDownInfo")
    void getOimCountDownInfo(@Body UserRequest request, Callback<CountDownInfoResponse> callback);

    /**
     * AlarmListResponse is the reply of this call, of both getPncAlarmLocation paths and of
     * getPncWhoPressButtonByPhone, although each of these sends a different body type.
     */
    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/GetPncAlarmInfoByUserID")
    void GetPncAlarmInfoByUserID(@Body UserRequest request, Callback<AlarmListResponse> callback);

    /**
     * Sends an AlarmRequest; the ByJwt twin below uses the same body and reply types.
     */
    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/getPncAlarmLocation")
    void getPncAlarmLocation(@Body AlarmRequest request, Callback<AlarmListResponse> callback);

    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/getPncAlarmLocationByJwt")
    void getPncAlarmLocationByJwt(@Body AlarmRequest request, Callback<AlarmListResponse> callback);

    /**
     * Returns FollowingResponse, while getPncFollowLocation returns FollowResponse and
     * getUsersForFollowing returns UserForFollowResponse. These three and their ByJwt twins all
     * post a UserRequest.
     */
    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/getPncFollowingUser")
    void getPncFollowingUser(@Body UserRequest request, Callback<FollowingResponse> callback);

    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/getPncFollowingUserByJwt")
    void getPncFollowingUserByJwt(@Body UserRequest request, Callback<FollowingResponse> callback);

    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/getPncFollowLocation")
    void getPncFollowLocation(@Body UserRequest request, Callback<FollowResponse> callback);

    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/getPncFollowLocationByJwt")
    void getPncFollowLocationByJwt(@Body UserRequest request, Callback<FollowResponse> callback);

    /**
     * The only call that parses into ContactListResponse.
     */
    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/getPncWhoAddCallListByPhone")
    void getPncWhoAddCallListByPhone(@Body MobilePhoneRequest request, Callback<ContactListResponse> callback);

    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/getPncWhoPressButtonByPhone")
    void getPncWhoPressButtonByPhone(@Body MobilePhoneRequest request, Callback<AlarmListResponse> callback);

    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/getPncWhoStartCountDownByPhone")
    void getPncWhoStartCountDownByPhone(@Body MobilePhoneRequest request, Callback<CountDownInfoResponse> callback);

    /**
     * Sends a PromoRequest and parses a PromoResponse. promotionalCodeDisplay instead posts an
     * EmptyRequest and gets a PromotionResponse, which is a different type.
     */
    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/getPromotionCode")
    void getPromotionCode(@Body PromoRequest request, Callback<PromoResponse> callback);

    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/getPromotionCodeByJwt")
    void getPromotionCodeByJwt(@Body PromoRequest request, Callback<PromoResponse> callback);

    /**
     * Posts an EmptyRequest rather than taking no body, which keeps it a POST like
     * panicButtonCityAndCountyList and promotionalCodeDisplay.
     */
    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/getQuestions")
    void getQuestions(@Body EmptyRequest request, Callback<QuestionsResponse> callback);

    /**
     * The Ext and Oim health reads share UserRequest and HealthInfoResponse; the matching updates
     * near the end post a HealthInfoRequest and get a BaseResponse.
     */
    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/getUserHealthInfoExt")
    void getUserHealthInfoExt(@Body UserRequest request, Callback<HealthInfoResponse> callback);

    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/getUserHealthInfoOim")
    void getUserHealthInfoOim(@Body UserRequest request, Callback<HealthInfoResponse> callback);

    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/getUsersForFollowing")
    void getUsersForFollowing(@Body UserRequest request, Callback<UserForFollowResponse> callback);

    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/getUsersForFollowingByJwt")
    void getUsersForFollowingByJwt(@Body UserRequest request, Callback<UserForFollowResponse> callback);

    /**
     * Sends a UserSpecialRequest and parses a SendSMSResponse; the ByJwt path below has identical
     * types.
     */
    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/isSendSMS")
    void isSendSMS(@Body UserSpecialRequest request, Callback<SendSMSResponse> callback);

    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/isSendSMSByJwt")
    void isSendSMSByJwt(@Body UserSpecialRequest request, Callback<SendSMSResponse> callback);

    /**
     * Shares GetUserInfoResponse with userLogin, although it sends the ByPhoneNumber variant of
     * that call's request type.
     */
    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/oimLoginWithPhoneNumber")
    void oimLoginWithPhoneNumber(@Body GetUserInformationDeviceInfoRequestByPhoneNumber request, Callback<GetUserInfoResponse> callback);

    /**
     * Posts an OimUserRequest, the only use of that type.
     */
    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/oimUpdateUserPhoneNumber")
    void oimUpdateUserPhoneNumber(@Body OimUserRequest request, Callback<BaseResponse> callback);

    /**
     * Returns a CustomerInformationResponse, the same reply type as reLogin2.
     */
    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/oimUserLogin")
    void oimUserLogin(@Body GetCustomerInformationRequest request, Callback<CustomerInformationResponse> callback);

    /**
     * The body is an EmptyRequest, and the reply is parsed into CityResponse.
     */
    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/panicButtonCityAndCountyList")
    void panicButtonCityAndCountyList(@Body EmptyRequest request, Callback<CityResponse> callback);

    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/promotionalCodeDisplay")
    void promotionalCodeDisplay(@Body EmptyRequest request, Callback<PromotionResponse> callback);

    /**
     * Sends a GetCustomerInformationByCustomerIDDetailRequest rather than oimUserLogin's
     * GetCustomerInformationRequest, while parsing the same CustomerInformationResponse.
     */
    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/reLogin2")
    void reLogin2(@Body GetCustomerInformationByCustomerIDDetailRequest request, Callback<CustomerInformationResponse> callback);

    /**
     * Each of the two registration calls has its own request and response types, so neither can
     * reuse the other's objects.
     */
    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/requestMemberRegistration")
    void requestMemberRegistration(@Body RequestMemberRegistrationRequest request, Callback<RequestMemberRegistrationResponse> callback);

    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/requestMemberRegistrationSubsList")
    void requestMemberRegistrationSubsList(@Body RequestMemberRegistrationSubscriptionListRequest request, Callback<RequestMemberRegistrationSubscriptionListResponse> callback);

    /**
     * Same SetAlarmCallRequest body and SetAlarmCallListResponse reply as
     * extSetAlarmCallUserForCallList; only the path differs.
     */
    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/setAlarmCallForCallList")
    void setAlarmCallForCallList(@Body SetAlarmCallRequest request, Callback<SetAlarmCallListResponse> callback);

    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/setAlarmCallList")
    void setAlarmCallList(@Body SetAlarmCallListRequest request, Callback<SetAlarmCallListResponse> callback);

    /**
     * The Ext and Oim count-down writes share CountDownInfoRequest and BaseResponse.
     */
    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/setExtCountDownInfo")
    void setExtCountDownInfo(@Body CountDownInfoRequest request, Callback<BaseResponse> callback);

    /**
     * Returns SetNewOIMMemberResponse; setOIMUserPassword likewise parses its own response type,
     * SetOIMPasswordResponse.
     */
    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/setNewOIMMember")
    void setNewOIMMember(@Body SetNewOIMMemberRequest request, Callback<SetNewOIMMemberResponse> callback);

    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/setOimCountDownInfo")
    void setOimCountDownInfo(@Body CountDownInfoRequest request, Callback<BaseResponse> callback);

    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/setOIMUserPassword")
    void setOIMUserPassword(@Body SetOIMPasswordRequest request, Callback<SetOIMPasswordResponse> callback);

    /**
     * Posts a ContactPermissionRequest, which no other call uses.
     */
    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/setPanicButtonApproveForCallList")
    void setPanicButtonApproveForCallList(@Body ContactPermissionRequest request, Callback<BaseResponse> callback);

    /**
     * AlarmCancelRequest and BaseResponse are shared with the ByJwt twin below.
     */
    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/setPncAlarmEventForCancel")
    void setPncAlarmEventForCancel(@Body AlarmCancelRequest request, Callback<BaseResponse> callback);

    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/setPncAlarmEventForCancelByJwt")
    void setPncAlarmEventForCancelByJwt(@Body AlarmCancelRequest request, Callback<BaseResponse> callback);

    /**
     * The path repeats the method name letter for letter, capital S included, so a new name for
     * the method has to leave this string as written unless the server path changes too.
     */
    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/SetPncExtNotificaitonsForCountDownByPhone")
    void SetPncExtNotificaitonsForCountDownByPhone(@Body MobilePhoneRequestCD request, Callback<BaseResponse> callback);

    /**
     * The Ext and Oim safe-info writes share AreYouSafeInfoRequest and BaseResponse.
     */
    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/SetPncExtSafeInfo")
    void SetPncExtSafeInfo(@Body AreYouSafeInfoRequest request, Callback<BaseResponse> callback);

    /**
     * Posts a FollowLocationRequest. The reply is a bare BaseResponse, so the callback gets a
     * status but no location data back.
     */
    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/setPncFollowLocation")
    void setPncFollowLocation(@Body FollowLocationRequest request, Callback<BaseResponse> callback);

    /**
     * FollowUserRequest and BaseResponse are shared with the ByJwt twin below.
     */
    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/setPncFollowerUsers")
    void setPncFollowerUsers(@Body FollowUserRequest request, Callback<BaseResponse> callback);

    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/setPncFollowerUsersByJwt")
    void setPncFollowerUsersByJwt(@Body FollowUserRequest request, Callback<BaseResponse> callback);

    /**
     * Sends a LogRequest. As with every call here, a network, HTTP or parsing failure arrives in
     * the callback's failure method instead of being thrown at this call.
     */
    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/setPncLog")
    void setPncLog(@Body LogRequest request, Callback<BaseResponse> callback);

    /**
     * Posts a FamilyRequest, while the family-list reads post a GetAlarmCallListRequest; the ByJwt
     * twin below uses the same types as this call.
     */
    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/setPncOimAndExternalUserForFamilyPackage")
    void setPncOimAndExternalUserForFamilyPackage(@Body FamilyRequest request, Callback<BaseResponse> callback);

    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/setPncOimAndExternalUserForFamilyPackageByJwt")
    void setPncOimAndExternalUserForFamilyPackageByJwt(@Body FamilyRequest request, Callback<BaseResponse> callback);

    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/SetPncOimNotificaitonsForCountDownByPhone")
    void SetPncOimNotificaitonsForCountDownByPhone(@Body MobilePhoneRequestCD request, Callback<BaseResponse> callback);

    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/SetPncOimSafeInfo")
    void SetPncOimSafeInfo(@Body AreYouSafeInfoRequest request, Callback<BaseResponse> callback);

    /**
     * The body type PncUserForExpiryDate comes from the request package; the ByJwt twin below
     * sends the same type.
     */
    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/setPncUserForExpiryDate")
    void setPncUserForExpiryDate(@Body PncUserForExpiryDate request, Callback<BaseResponse> callback);

    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/setPncUserForExpiryDateByJwt")
    void setPncUserForExpiryDateByJwt(@Body PncUserForExpiryDate request, Callback<BaseResponse> callback);

    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/setUserWantsBraleniaInformation")
    void setUserWantsBraleniaInformation(@Body NonUserDisclaimerRequest request, Callback<BaseResponse> callback);

    /**
     * The Ext and Oim health updates share HealthInfoRequest and return only BaseResponse.
     */
    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/updateUserHealthInfoExt")
    void updateUserHealthInfoExt(@Body HealthInfoRequest request, Callback<BaseResponse> callback);

    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/updateUserHealthInfoOim")
    void updateUserHealthInfoOim(@Body HealthInfoRequest request, Callback<BaseResponse> callback);

    /**
     * Sends a GetUserInformationDeviceInfoRequest and parses a GetUserInfoResponse, the same reply
     * as oimLoginWithPhoneNumber.
     */
    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/userLogin")
    void userLogin(@Body GetUserInformationDeviceInfoRequest request, Callback<GetUserInfoResponse> callback);

    /**
     * Posts a CancelMembershipRequest and gets a BaseResponse; no other call uses this request
     * type.
     */
    @Headers({"Accept: application/json", "Content-type: application/json"})
    @POST("/cancelMembership")
    void cancelMembership(@Body CancelMembershipRequest request, Callback<BaseResponse> callback);
}
