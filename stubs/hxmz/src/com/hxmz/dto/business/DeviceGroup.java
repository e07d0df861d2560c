// Stand-in for the face-recognition / access-control platform's SDK.
package com.hxmz.dto.business;

public class DeviceGroup {
    public String id;
    public String name;
    /** "0" for the root group */
    public String parentDeviceGroupId;
    /** 0 for the root group, 1 for its children */
    public Integer layer;
}
