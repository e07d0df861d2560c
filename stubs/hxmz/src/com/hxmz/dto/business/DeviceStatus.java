// Stand-in for the face-recognition / access-control platform's SDK.
package com.hxmz.dto.business;

public class DeviceStatus {
    /** RUNNING, ERROR ... */
    public String status;
    /** What went wrong, e.g. DISCONNECT */
    public String detailType;
}
