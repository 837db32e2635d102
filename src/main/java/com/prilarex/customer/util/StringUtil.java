package com.prilarex.customer.util;

import com.prilarex.customer.data.EmailInfo;
import com.prilarex.customer.data.PhoneNumberInfo;

import java.util.ArrayList;

public class StringUtil {

	/**
	 * True for null and for the empty string.
	 */
	public static boolean isNull(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * The first number of a "type:label:number|" stream, or null when the stream holds none.
	 */
	public static String findFirstNumber(String numberStream) {
		if (isNull(numberStream)) {
			return null;
		}
		ArrayList<PhoneNumberInfo> list = CommonUtil.getPhoneList(numberStream);
		return list.isEmpty() ? null : list.get(0).number;
	}

	/**
	 * The first address of a "type:label:address|" e-mail stream, or null when it holds none.
	 */
	public static String findFirstEmail(String emailStream) {
		if (isNull(emailStream)) {
			return null;
		}
		ArrayList<EmailInfo> list = CommonUtil.getEmailList(emailStream);
		return list.isEmpty() ? null : list.get(0).email_data;
	}
}
