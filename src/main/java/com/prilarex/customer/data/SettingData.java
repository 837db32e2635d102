/*
 * Holds settings as eleven String fields with no constructor, so each field stays null until it is
 * assigned.
 */
package com.prilarex.customer.data;

public class SettingData {
	public String view;
	public String edit_pupup;
	public String edit;
	public String not_reg_client;
	public String server_ip;
	public String sec1_set2;
	public String sec1_set3;
	public String sec3_set1;
	public String sec4_set1;
	public String sec5_set2;
	public String hide_history;

	/**
	 * Lists every field in declaration order, and unset fields print as "null".
	 */
	public String toString() {
		return "view : " + view + ", edit_pupup : " + edit_pupup + ", edit : " + edit + ", not_reg_client : " + not_reg_client + ", server_ip : " + server_ip + ", sec1_set2 : " + sec1_set2 + ", sec1_set3 : " + sec1_set3 + ", sec3_set1 : " + sec3_set1 + ", sec4_set1 : " + sec4_set1 + ", sec5_set2 : " + sec5_set2 + ", hide_history : " + hide_history;
	}
}
