/*
 * Holds a customer entry with name, phone and office numbers, memo, update date, user type and
 * sync value; pb_id is a String here.
 */
package com.prilarex.customer.data;

public class Customer2Data {
    public int _id;
    public String pb_id;

    public String name;
    public String phone_number;
    public String office_number;
    public String memo;

    public String update_date;
    public String user_type;

    public String sync;

    /**
     * Sets the text fields to "", but pb_id is not assigned, so it stays null. sync also starts as
     * "" here.
     */
    public Customer2Data() {
        name = "";
        this.name = "";
        this.phone_number = "";
        this.office_number = "";
        this.memo = "";

        this.update_date = "";
        this.user_type = "";

        this.sync = "";
    }

    /**
     * Copies all nine fields and shares the String references.
     */
    public Customer2Data(Customer2Data data) {
        this._id = data._id;
        this.pb_id = data.pb_id;

        this.name = data.name;
        this.phone_number = data.phone_number;
        this.office_number = data.office_number;
        this.memo = data.memo;
        this.update_date = data.update_date;
        this.user_type = data.user_type;

        this.sync = data.sync;
    }

    public String toString() {
        return "_id : " + _id + ", pb_id : " + pb_id + ", name : " + name + ", phone_number : " + phone_number + ", office_number : " + office_number + ", memo : " + memo + ", update_date : " + update_date + ", user_type : " + user_type + ", sync : " + sync;
    }
}
