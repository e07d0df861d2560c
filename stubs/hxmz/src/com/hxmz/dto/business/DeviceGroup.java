// Stand-in for the face-recognition / access-control platform's SDK.
package com.hxmz.dto.business;

public class DeviceGroup {
    public String id;
    public String name;
    /** "0" for a top group */
    public String parentDeviceGroupId;
    /** 1 for a top group */
    public Integer layer;
}
