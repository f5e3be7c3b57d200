/*
 * Public-field holder for one contact's detail values: id, status, department, phones, email and
 * address.
 */
package com.talletia.moa.contact;

import java.util.List;

public class ContactDetailInfo {
    public String id;
    public String header;
    public String status;
    public String name;
    public String department;
    public List<String> cellphones;
    public String officePhone;
    public String email;
    public String address;
}
