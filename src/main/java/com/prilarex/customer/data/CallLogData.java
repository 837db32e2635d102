/*
 * Holds one call-log record as public mutable fields, with a default constructor that fills
 * blanks, a copy constructor and a one-line toString for logging. Nothing is checked, and callers
 * read and write the fields directly.
 */
package com.prilarex.customer.data;

public class CallLogData {
	public int _id;
	public String company_code;
	public long pb_id;

	public String start_date;
	public String end_date;
	public String call_date;

	public String line_number; // 수신, 발신 번호
	public String in_out_number; // 고객번호
	public String call_type; // 수신, 발신 타입
    public String call_result; // 전화 수신 결과 ( call_log에서 가져옴 )

	public String sync;

	/**
	 * Every String starts as "" except sync, which starts as "N". _id and pb_id stay 0, so a new
	 * record prints no "null" values.
	 */
	public CallLogData() {
		company_code = "";

		start_date = "";
		end_date = "";

		call_date = "";
		line_number = "";
		in_out_number = "";
		call_type = "";
        call_result = "";
		sync = "N";
	}

	public CallLogData(CallLogData data) {
		_id = data._id;
		pb_id = data.pb_id;

		company_code = data.company_code;

		start_date = data.start_date;
		end_date = data.end_date;

		call_date = data.call_date;
		line_number = data.line_number;
		in_out_number = data.in_out_number;
		call_type = data.call_type;
        call_result = data.call_result;

		sync = data.sync;
	}

	public String toString() {
		return "_id : " + _id + ", pb_id : " + pb_id + ", company_code : " + company_code + ", start_date : " + start_date + ", end_date : " + end_date + ", call_date : " + call_date + ", line_number : " + line_number + ", in_out_number : " + in_out_number + ", call_type : " + call_type + ", call_result : " + call_result + ", sync : " + sync;
	}
}
