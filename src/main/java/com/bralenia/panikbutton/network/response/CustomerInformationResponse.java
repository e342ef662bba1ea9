/*
 * Models a customer-information reply: Result groups account entries, customer details, a status
 * block and subscriptions. The nested classes are inner, not static, so building one directly
 * needs an instance of its enclosing class.
 */
package com.bralenia.panikbutton.network.response;

import java.util.ArrayList;

public class CustomerInformationResponse {

    private final static long serialVersionUID = 1L;
    public CustomerInformationResponseResult Result;


    public class CustomerInformationResponseResult {

        private final static long serialVersionUID = 1L;
        public ArrayList<AccountInfo> AccountInfo;
        public CustomerInfo CustomerInfo;
        public BaseResponse2 Response;
        /**
         * Typed with the model package's Subscription, named in full because the simple name here
         * would resolve to the nested Subscription class declared below.
         */
        public ArrayList<com.bralenia.panikbutton.network.model.Subscription> Subscription;


        /**
         * One account record for each element of the AccountInfo list.
         */
        public class AccountInfo {

            private final static long serialVersionUID = 1L;
            public int CompanyID;
            public int CompanysizeCatID;
            public String FullName;
            public String MermberCode;

        }

        /**
         * Customer profile. Address, City, Gender and Town start as empty strings, ParentID as 0
         * and IsFamilyPackage as false, so these hold those values rather than null until they are
         * set.
         */
        public class CustomerInfo {

            private final static long serialVersionUID = 1L;
            public String Address = "";
            public String City = "";
            public int CustomerID;
            public String CustomerName;
            public String CustomerEmail;
            public String CustomerType;
            public String GSMNoForLogin;
            public String Gender = "";
            public boolean IsPassworChangeRequired;
            public String MobilePIN;
            public String TCKN;
            public String Token;
            public String Town = "";
            public String IsSendSms;
            public String Package;
            public int WantsBraleniaInformation;

            public int ParentID = 0;
            public boolean IsFamilyPackage = false;
        }

        /**
         * Response code, text and status string for the call.
         */
        public class BaseResponse2 {


            public String ResponseCode;
            public String ResponseText;
            public String Status;

        }


        /**
         * The Subscription list above holds the model class, not this nested one.
         */
        public class Subscription {

            private final static long serialVersionUID = 1L;
            public String Category;
            public int CategoryID;
            public int CompanyID;
            public int InvoiceCompanyID;
            public boolean IsBraleniaPlusAccount;
            public boolean IsSystemActive;
            public int PartitionID;
            public String PartitonNumber;
            public String Stage;
            public int StageID;
            public String StartDate;
            public String SubscriptionFullText;
            public String SubscriptionHead;
            public int SubscriptionID;
            public String SubscriptionNo;
            public String SystemType;

        }

    }
}
