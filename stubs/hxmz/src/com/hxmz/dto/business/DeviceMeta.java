// Stand-in for the face-recognition / access-control platform's SDK.
package com.hxmz.dto.business;

public class DeviceMeta {
    public String deviceName;
    /** VIDEO, ACCESS_CONTROL ... */
    public String type;
    public String specification;
    public String ip;
    public String accessWay;
}
