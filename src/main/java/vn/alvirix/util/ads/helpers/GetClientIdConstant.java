/*
 * Holds the endpoint, the POST parameter names and the task type that GetClientIdHandler uses to
 * request a client id.
 */
package vn.alvirix.util.ads.helpers;

public class GetClientIdConstant {
    protected static final String URL = "https://cpc.adnetwork.example/api/create-clientid";

    protected static final String PAR_ACCOUNT = "account";
    protected static final String PAR_PASS = "pass";

    protected enum Tasks {
        REQUEST_CLIENT_ID
    }
}
