// Stand-in for the face-recognition / access-control platform's SDK.
package com.hxmz.dto.business;

public class AttendanceRecord {
    public String id;
    public String employeeId;
    public String employeeName;
    /** yyyy-MM-dd */
    public String date;
    /** UTC */
    public String signInTime;
    public String signInDeviceId;
    public String signInDeviceName;
    public String signInCropImage;
    public Double signInSimilarity;
    public String signOutTime;
    public String signOutDeviceName;
}
