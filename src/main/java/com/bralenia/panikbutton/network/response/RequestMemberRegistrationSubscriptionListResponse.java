/*
 * Subscription-list reply: Result holds Data, a list of SubscriptionInfo, plus a status block.
 * Both nested classes are inner classes of the outer response.
 */
package com.bralenia.panikbutton.network.response;

import java.util.ArrayList;

public class RequestMemberRegistrationSubscriptionListResponse {

    public RequestMemberRegistrationSubscriptionListResponseResult Result;

    public class SubscriptionInfo {
        public String Category;
        public int CategoryID;
        public int CompanyID;
        public int InvoiceCompanyID;
        public boolean IsBraleniaPlusAccount;
        public boolean IsSystemActive;
        public int PartitionID;
        /**
         * An int here, while CustomerInformationResponse's nested Subscription holds
         * PartitonNumber as a String, so values need converting to move between them.
         */
        public int PartitonNumber;
        public String Stage;
        public int StageID;
        public String StartDate;
        public String SubscriptionFullText;
        public String SubscriptionHead;
        public int SubscriptionID;
        public String SubscriptionNo;
    }


    public class RequestMemberRegistrationSubscriptionListResponseResult {

        /**
         * Each element is a SubscriptionInfo, which is declared on the outer class and not inside
         * this one.
         */
        public ArrayList<SubscriptionInfo> Data;
        public BaseResponse2 Response;

        public class BaseResponse2 {

            public String ResponseCode;
            public String ResponseText;
            public String Status;

        }
    }

}
