// Stand-in for the face-recognition / access-control platform's SDK.
package com.hxmz.dto.business;

public class SmartEventHit {
    public String id;
    public String taskId;
    public String deviceName;
    public String alarmLevel;
    /** UTC */
    public String creationTime;
    /** Image ids */
    public String image;
    public String sceneImage;
}
