/*
 * Declares callback interfaces through which network calls hand back parsed responses, one
 * interface per call type. Each has a single method that takes the response object. Login and
 * alarm activation both deliver BaseResponse, so both can use its getStatus.
 */
package com.bralenia.panikbutton.network.response;

public class NetworkHandler {

    /**
     * Receives the login reply.
     */
    public interface OnLoginResponseRecievedListener {
        public void OnLoginResponseRecieved(BaseResponse result);
    }


    /**
     * Receives the fetched user information.
     */
    public interface OnGetUserInformationRecievedListener {
        public void OnGetUserInformationRecieved(GetUserInfoResponse result);
    }


    /**
     * Receives the fetched alarm call list.
     */
    public interface OnGetAlarmCallListResponseRecievedListener {
        public void OnGetAlarmCallListResponseRecieved(GetAlarmCallListResponse result);
    }

    /**
     * Receives the reply to saving the alarm call list.
     */
    public interface OnSetAlarmCallListResponseRecievedListener {
        public void OnSetAlarmCallListResponseRecieved(SetAlarmCallListResponse result);
    }


    /**
     * Receives the reply to setting the default subscription.
     */
    public interface OnSetDefaultSubscriptionResponseRecievedListener {
        public void OnSetDefaultSubscriptionResponseRecieved(SetDefaultSubscriptionResponse result);
    }


    /**
     * Receives the alarm activation reply.
     */
    public interface onActAlarmResponseRecievedListener {
        public void onActAlarmResponseRecieved(BaseResponse result);
    }

    /**
     * Receives the reply to recording a new user.
     */
    public interface OnExtRecordNewUserResponseRecievedListener {
        public void OnExtRecordNewUserResponseRecieved(ExtRecordNewUserResponse result);

    }

    /**
     * The method name carries a Task suffix that the other interfaces don't use.
     */
    public interface OnExtSetAlarmCallListResponseRecievedListener {
        public void OnExtSetAlarmCallListTaskResponseRecieved(ExtSetAlarmCallListReponse result);
    }


    /**
     * Receives the fetched default subscription.
     */
    public interface OnGetDefaultSubscriptionResponseRecievedListener {
        public void OnGetDefaultSubscriptionResponseRecieved(GetDefaultSubscriptionResponse result);
    }


    /**
     * Receives the user's subscriptions.
     */
    public interface OnGetUserSubscriptionsResponseRecievedListener {
        public void OnGetUserSubscriptionsReponseRecieved(GetUserSubscriptionsResponse result);
    }


    /**
     * Receives the signals for a subscription.
     */
    public interface OnGetSubscriptionSignalsResponseRecievedListener {
        public void OnGetSubscriptionSignalsResponseRecieved(GetSubscriptionSignalsResponse result);
    }

}
