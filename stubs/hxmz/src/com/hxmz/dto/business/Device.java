// Stand-in for the face-recognition / access-control platform's SDK.
package com.hxmz.dto.business;

public class Device {
    public String id;
    public DeviceMeta deviceMeta;
    public String deviceGroupId;
    public String deviceGroupName;
    public DeviceStatus deviceStatus;
    public boolean enable;
    public LocationInfo locationInfo;
}
