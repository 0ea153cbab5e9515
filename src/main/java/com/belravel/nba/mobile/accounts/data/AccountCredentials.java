package com.belravel.nba.mobile.accounts.data;

import com.belravel.nba.mobile.accounts.api.AuthenticationType;

import java.io.Serializable;

/**
 * What a sign-in or an account link is made with: a token of the account's service, or an email
 * and password.
 */
public class AccountCredentials implements Serializable {

    public final AuthenticationType type;
    public final String token;
    public final String email;
    public final String password;

    public AccountCredentials(AuthenticationType type, String token) {
        this(type, token, null, null);
    }

    public AccountCredentials(AuthenticationType type, String email, String password) {
        this(type, null, email, password);
    }

    private AccountCredentials(AuthenticationType type, String token, String email, String password) {
        this.type = type;
        this.token = token;
        this.email = email;
        this.password = password;
    }
}
