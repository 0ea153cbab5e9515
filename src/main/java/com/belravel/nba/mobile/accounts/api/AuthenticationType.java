package com.belravel.nba.mobile.accounts.api;

/**
 * The kind of account a sign-in is made with; the sign-on server checks the credentials against it.
 */
public enum AuthenticationType {
    BELRAVEL,
    FACEBOOK,
    GIGYA,
    AWSCOGNITO
}
