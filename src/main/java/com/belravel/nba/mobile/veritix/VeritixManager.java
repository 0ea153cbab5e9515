package com.belravel.nba.mobile.veritix;

import com.belravel.nba.mobile.application.data.MemberDataSingleton;
import com.belravel.nba.mobile.application.data.WGUMember;

/**
 * The Veritix ticketing account of the Wine & Gold United member (the member's VeritixAccountNumber).
 */
public class VeritixManager {

    /** The member's email when the member has a Veritix account, else null. */
    public static String getUserEmail() {
        WGUMember member = MemberDataSingleton.INSTANCE.getMember();
        return member == null || member.VeritixAccountNumber == null ? null : member.Email;
    }
}
