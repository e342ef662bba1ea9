/*
 * Registration reply: Result holds a Data string and a nested Response with a code, text and
 * status. All three classes are inner, so each needs an enclosing instance.
 */
package com.bralenia.panikbutton.network.response;

public class RequestMemberRegistrationResponse {

    public RequestMemberRegistrationResponseResult Result;


    public class RequestMemberRegistrationResponseResult {

        public String Data;
        public RequestMemberRegistration Response;

        public class RequestMemberRegistration {

            private final static long serialVersionUID = 1L;
            public String ResponseCode;
            public String ResponseText;
            public String Status;

        }

    }
}
