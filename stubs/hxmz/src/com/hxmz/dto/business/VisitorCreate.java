// Stand-in for the face-recognition / access-control platform's SDK.
package com.hxmz.dto.business;

public class VisitorCreate {
    public String name;
    public String cardNumber;
    public String visitTargetId;
    /** UTC */
    public String visitStartTime;
    public String visitEndTime;
    /** Image ids */
    public String[] retrievalImages;
    public String[] deviceIds;
    public String remark;
}
