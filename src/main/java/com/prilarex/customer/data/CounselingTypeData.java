/*
 * Pairs a type name with a code and a row id, with a copy constructor and a toString. The fields
 * default to null.
 */
package com.prilarex.customer.data;

public class CounselingTypeData {
	public int _id;
	public String name;
	public String code;

	public CounselingTypeData() {

	}

	public CounselingTypeData(CounselingTypeData data) {
		this._id = data._id;
		this.name = data.name;
		this.code = data.code;
	}

	public String toString() {
		return "_id : " + _id + ", name : " + name + ", code : " + code;
	}
}
