package com.prilarex.customer.data;

public class EmailInfo {
    public String email_type; // 이메일 타입 ( 자택, 직장, 기타 )
    public String email_data; // 이메일 정보
    public String label; // 자유 형식 값

    /**
     * All three fields start empty rather than null, so they can be concatenated without a null
     * check.
     */
    public EmailInfo() {
        email_type = "";
        email_data = "";
        label = "";
    }
}
