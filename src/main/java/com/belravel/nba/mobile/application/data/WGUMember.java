/*
 * Member profile held in public fields: names, email, company and account identifiers, plus the
 * member's group and assigned contact as nested objects.
 */
package com.belravel.nba.mobile.application.data;

public class WGUMember {

    public String Id;
    public String FirstName;
    public String LastName;
    public String FullName;
    public String Email;
    public String Company;
    public String YinzId;
    public String VeritixAccountNumber;
    public String CrmContactId;

    public WGUGroup Group;
    public WGUContact Contact;

}
