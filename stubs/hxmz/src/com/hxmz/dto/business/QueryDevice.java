// Stand-in for the face-recognition / access-control platform's SDK.
package com.hxmz.dto.business;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/** Unset filters match all; a device matches a status when it has that status and, if given, that detail. */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class QueryDevice {
    public String[] ids;
    /** Part of the device name */
    public String deviceName;
    public String ip;
    public String[] deviceTypes;
    public String[] deviceGroupIds;
    public QueryDeviceStatus[] deviceStatuses;
}
