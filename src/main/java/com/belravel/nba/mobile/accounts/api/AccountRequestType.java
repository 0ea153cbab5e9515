package com.belravel.nba.mobile.accounts.api;

/**
 * The account request a listener hears back about.
 */
public enum AccountRequestType {
    AUTHENTICATE,
    REGISTER,
    LINK_ACCOUNT
}
