/* Stand-in for Amplify's com.amplifyframework.auth.cognito.AWSCognitoUserPoolTokens (see AuthCategory). */
package com.amplifyframework.auth.cognito;

/**
 * Holds only the access token, while Amplify's class also carries id and refresh tokens.
 */
public class AWSCognitoUserPoolTokens {

    private final String accessToken;

    public AWSCognitoUserPoolTokens(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
