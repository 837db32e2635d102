/*
 * Holds a type, a data value and a label, all starting as empty strings.
 */
package com.prilarex.customer.data;

public class OrganizationInfo {
    public String type;
    public String data;
    public String label;

    public OrganizationInfo() {
        type = "";
        data = "";
        label = "";
    }
}
