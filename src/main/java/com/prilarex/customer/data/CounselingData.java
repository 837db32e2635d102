/*
 * Holds one counseling record: dates, title and content, customer and company, call number,
 * chosung, recording paths and times, plus the call-log fields marked below. All of these are
 * public Strings except _id and customer_id. The default constructor blanks every String and sets
 * sync to "N", the copy constructor copies each field, and toString lists them for logging.
 */
package com.prilarex.customer.data;

public class CounselingData {
	public int _id;
	public String company_code;
	public String update_date;
	public String user_mobile_number;
	public long customer_id;

	public String temp_id;
	public String counseling_date;
	public String title;
	public String content;
	public String type;
	public String customer_name;
	public String company_name;
	public String call_number;
	public String chosung;
	public String call_record_path;
	public String memo_record_path;
	public String call_record_time;
	public String memo_record_time;
	public String sync;

	// for call log 
	public String call_date;
    public String call_type;
    public String call_result;
	public String duration;

	/**
	 * customer_id is set to 0 explicitly, the same as its default. Every String is set to "" so
	 * none prints as null, and sync starts as "N".
	 */
	public CounselingData() {
		company_code = "";
		update_date = "";
		user_mobile_number = "";
		customer_id = 0;

		temp_id = "";
		counseling_date = "";
		title = "";
		content = "";
		type = "";
		customer_name = "";
		company_name = "";
		call_number = "";
		chosung = "";
		call_record_path = "";
		memo_record_path = "";
		call_record_time = "";
		memo_record_time = "";
		sync = "N";
		call_date = "";
		call_type = "";
        call_result = "";
		duration = "";
	}

	/**
	 * Copies each field one by one and shares the same String references; because Strings are
	 * immutable, reassigning a field on the copy leaves the source unchanged. A null argument
	 * throws NullPointerException on the first read. This constructor does not call the default
	 * one, so a field added to the class must also be copied here, or it stays null (0 for
	 * numbers) in the copy.
	 */
	public CounselingData(CounselingData data) {
		this._id = data._id;
		this.company_code = data.company_code;
		this.customer_id = data.customer_id;

		this.temp_id = data.temp_id;
		this.update_date = data.update_date;
		this.user_mobile_number = data.user_mobile_number;
		this.customer_id = data.customer_id;
		this.counseling_date = data.counseling_date;
		this.title = data.title;
		this.content = data.content;
		this.type = data.type;
		this.customer_name = data.customer_name;
		this.company_name = data.company_name;
		this.call_number = data.call_number;
		this.chosung = data.chosung;
		this.call_record_path = data.call_record_path;
		this.memo_record_path = data.memo_record_path;
		this.call_record_time = data.call_record_time;
		this.memo_record_time = data.memo_record_time;
		this.sync = data.sync;
		this.call_date = data.call_date;
		this.call_type = data.call_type;
		this.call_result = data.call_result;
		this.duration = data.duration;
	}

	/**
	 * Prints every field as "name : value" pairs joined by ", ", with sync last even though it is
	 * declared before the call-log fields.
	 */
	public String toString() {
		return "_id : " + _id
			+ ", company_code : " + company_code
			+ ", update_date : " + update_date
			+ ", user_mobile_number : " + user_mobile_number
			+ ", customer_id : " + customer_id
			+ ", temp_id : " + temp_id
			+ ", counseling_date : " + counseling_date
			+ ", title : " + title
			+ ", content : " + content
			+ ", type : " + type
			+ ", customer_name : " + customer_name
			+ ", company_name : " + company_name
			+ ", call_number : " + call_number
			+ ", chosung : " + chosung
			+ ", call_record_path : " + call_record_path
			+ ", memo_record_path : " + memo_record_path
			+ ", call_record_time : " + call_record_time
			+ ", memo_record_time : " + memo_record_time
			+ ", call_date : " + call_date
			+ ", call_type : " + call_type
			+ ", call_result : + " + call_result
			+ ", duration : " + duration
			+ ", sync : " + sync;
	}
}
