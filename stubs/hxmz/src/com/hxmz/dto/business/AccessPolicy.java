// Stand-in for the face-recognition / access-control platform's SDK.
package com.hxmz.dto.business;

public class AccessPolicy {
    public String id;
    public String name;
    public String[] deviceIds;
    public String[] employeeIds;
    public String[] employeeDepartmentIds;
    public Boolean enable;
    public ValidTime validTime;
}
