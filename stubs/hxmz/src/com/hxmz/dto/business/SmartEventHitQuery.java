// Stand-in for the face-recognition / access-control platform's SDK.
package com.hxmz.dto.business;

/** Hits of the given tasks (empty: all) created from startTime to endTime (UTC), both inclusive. */
public class SmartEventHitQuery {
    public String[] taskIds;
    public String startTime;
    public String endTime;
}
