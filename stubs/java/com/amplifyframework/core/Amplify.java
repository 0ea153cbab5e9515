/*
 * Stand-in for Amplify's com.amplifyframework.core.Amplify (its Auth category needs the AWS Cognito plugin, which
 * can't be had here): only Amplify.Auth, see AuthCategory.
 */
package com.amplifyframework.core;

import com.amplifyframework.auth.AuthCategory;

public final class Amplify {

    public static final AuthCategory Auth = new AuthCategory();

    private Amplify() {
    }
}
