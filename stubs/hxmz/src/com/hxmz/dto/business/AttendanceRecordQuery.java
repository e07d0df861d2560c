// Stand-in for the face-recognition / access-control platform's SDK.
package com.hxmz.dto.business;

/** Records dated from startDate to endDate (yyyy-MM-dd), both inclusive; a blank bound is open. */
public class AttendanceRecordQuery {
    public String startDate;
    public String endDate;
}
