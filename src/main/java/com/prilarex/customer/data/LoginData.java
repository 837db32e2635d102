/*
 * Holds login credentials, a login name and a result field.
 */
package com.prilarex.customer.data;

public class LoginData {
    public String company_code;
    public String login_id;
    public String login_pwd;

    public String login_name;
    public String result; // Y or N

    /**
     * Fills the three credential fields with fixed values and leaves login_name and result
     * untouched.
     */
    public void setTestVal() {
        company_code = "0001";
        login_id = "0001";
        login_pwd = "0001";
    }
}
