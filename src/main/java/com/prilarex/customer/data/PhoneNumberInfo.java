package com.prilarex.customer.data;

public class PhoneNumberInfo {
    public String phone_type; // 전화번호 타입 ( 핸드폰, 집 전화, 회사 전화, 팩스 FAX )
    public String number; // 전화번호 ( 010-~~~~, 032-~~~ )
    public String label;

    /**
     * Fields start empty rather than null, the same as in EmailInfo.
     */
    public PhoneNumberInfo() {
        phone_type = "";
        number = "";
        label = "";
    }
}
