/*
 * Thin service over DeviceLayMapper: each method passes its argument to the mapper method of the
 * same name and returns its result unchanged, so filtering, affected-row counts and what a missing
 * row yields are all decided by the mapper's SQL.
 */
package com.dratator.mhy.service.impl;

import com.dratator.mhy.entity.DeviceLay;
import com.dratator.mhy.mapper.DeviceLayMapper;
import com.dratator.mhy.service.DeviceLayService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DeviceLayServiceImpl implements DeviceLayService {
    @Autowired
    DeviceLayMapper deviceLayMapper;

    @Override
    public List<DeviceLay> selectDevice(DeviceLay device) {
        return deviceLayMapper.selectDevice(device);
    }

    /**
     * The id is a primitive int, so a null Integer from a caller fails on unboxing before the
     * mapper is reached.
     */
    @Override
    public DeviceLay selectByPrimaryKey(int id) {
        return deviceLayMapper.selectByPrimaryKey(id);
    }

    @Override
    public int insertDevice(DeviceLay device) {
        return deviceLayMapper.insertDevice(device);
    }

    @Override
    public int deleteDeviceById(int id) {
        return deviceLayMapper.deleteDeviceById(id);
    }

    @Override
    public int updateDevice(DeviceLay device) {
        return deviceLayMapper.updateDevice(device);
    }

    /**
     * accessId is an Integer and a null goes to the mapper as is.
     */
    @Override
    public List<String> selectDeviceNameByAccessId(Integer accessId) {
        return deviceLayMapper.selectDeviceNameByAccessId(accessId);
    }

    @Override
    public List<String> selectDeviceIdsByDeviceNames(List<String> deviceNames) {
        return deviceLayMapper.selectDeviceIdsByDeviceNames(deviceNames);
    }
}
