// Stand-in for the face-recognition / access-control platform's SDK.
package com.hxmz.dto.business;

public class QueryDeviceStatus {
    public String type;
    public String detailType;
}
