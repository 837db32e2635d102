/*
 * Carries one contact's name, numbers, email, note and company as public fields that are copied
 * field by field and printed by toString.
 */
package com.prilarex.customer.data;

public class ContactData {
    public String _id;
    public String display_name;
    public String mobile_number;
    public String office_number;
    public String email;
    public String note;
    public String company;

    /**
     * Leaves every field null, so toString prints "null" for any field that is not set afterwards.
     */
    public ContactData() {

    }

    public ContactData(ContactData data) {
        this._id = data._id;
        this.display_name = data.display_name;
        this.mobile_number = data.mobile_number;
        this.office_number = data.office_number;
        this.email = data.email;
        this.note = data.note;
        this.company = data.company;
    }

    /**
     * The output labels display_name as "name" and mobile_number as "code".
     */
    public String toString() {
        return "_id : " + _id + ", name : " + display_name + ", code : " + mobile_number + ", office_number : " + office_number + ", email : " + email + ", note : " + note + ", company : " + company;
    }
}
