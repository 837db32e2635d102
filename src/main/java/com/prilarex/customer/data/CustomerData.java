/*
 * Holds one customer record: ids (_id, pb_id, temp_id, customer_id), company_code, update date,
 * user mobile number, contact details, memo, chosung, social account IDs, a sync value, and
 * call-time and counseling text. The default constructor blanks every String and sets sync to "N".
 * The copy constructor copies all fields, and toString prints them in declaration order.
 */
package com.prilarex.customer.data;

public class CustomerData {
	public int _id;
	public String pb_id;

	public String company_code;
	public String temp_id;
	public long customer_id;

	public String update_date;
	public String user_mobile_number;

	public String name;
	public String company_name;
	public String office_number;
	public String mobile_number;
	public String address;

	public String memo;
	public String chosung;

	public String strFaceBookID;
	public String strTwitterID;

	public String sync;

	public String callTime; // 통화 시간
	public String counseling; // 상담 기록

	/**
	 * pb_id is a String here and starts as "", while customer_id is a long set to 0. No String
	 * field is left null.
	 */
	public CustomerData() {
		pb_id = "";

		company_code = "";
		temp_id = "";
		customer_id = 0;

		update_date = "";
		user_mobile_number = "";

		name = "";
		company_name = "";
		office_number = "";
		mobile_number = "";
		address = "";

		memo = "";
		chosung = "";

		strFaceBookID = "";
		strTwitterID = "";

		sync = "N";

		callTime = "";
		counseling = "";
	}

	/**
	 * Copies every field without calling the default constructor, so a field added later must be
	 * copied here, or the copy holds null for it.
	 */
	public CustomerData(CustomerData data) {
		this._id = data._id;
		this.pb_id = data.pb_id;

		this.company_code = data.company_code;
		this.temp_id = data.temp_id;
		this.customer_id = data.customer_id;

		this.update_date = data.update_date;
		this.user_mobile_number = data.user_mobile_number;

		this.name = data.name;
		this.company_name = data.company_name;
		this.office_number = data.office_number;
		this.mobile_number = data.mobile_number;
		this.address = data.address;

		this.memo = data.memo;
		this.chosung = data.chosung;

		this.strFaceBookID = data.strFaceBookID;
		this.strTwitterID = data.strTwitterID;

		this.sync = data.sync;

		this.callTime = data.callTime;
		this.counseling = data.counseling;
	}

	public String toString() {
		return  "_id : " + _id
				+ ", pb_id : " + pb_id
				+ ", company_code : " + company_code
				+ ", temp_id : " + temp_id
				+ ", customer_id : " + customer_id
				+ ", update_date : " + update_date
				+ ", user_mobile_number : " + user_mobile_number
				+ ", name : " + name
				+ ", company_name : " + company_name
				+ ", office_number : " + office_number
				+ ", mobile_number : " + mobile_number
				+ ", address : " + address
				+ ", memo : " + memo
				+ ", chosung : " + chosung
				+ ", strFaceBookID : " + strFaceBookID
				+ ", strTwitterID : " + strTwitterID
				+ ", sync : " + sync
				+ ", callTime : " + callTime
				+ ", counseling : " + counseling;
	}
}
