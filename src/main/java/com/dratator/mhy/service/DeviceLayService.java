/*
 * Declares DeviceLay record operations: a filtered query, key lookup, insert, delete and update,
 * plus lookups from an access id to device names and from names to device ids.
 */
package com.dratator.mhy.service;

import com.dratator.mhy.entity.DeviceLay;

import java.util.List;

public interface DeviceLayService {
    List<DeviceLay> selectDevice(DeviceLay device);

    DeviceLay selectByPrimaryKey(int id);

    int insertDevice(DeviceLay device);

    int deleteDeviceById(int id);

    int updateDevice(DeviceLay device);

    List<String> selectDeviceNameByAccessId(Integer accessId);

    List<String> selectDeviceIdsByDeviceNames(List<String> deviceNames);
}
