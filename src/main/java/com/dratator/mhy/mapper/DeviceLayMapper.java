/*
 * MyBatis mapper for face devices: example-based listing, key lookup, single writes, an unfiltered
 * delete, and conversions between device names, device ids and access ids.
 */
package com.dratator.mhy.mapper;

import com.dratator.mhy.entity.DeviceLay;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

@Mapper
@Repository
public interface DeviceLayMapper {

    //查询人脸设备列表
    List<DeviceLay> selectDevice(DeviceLay deviceLay);

    //插入指定人脸设备
    int insertDevice(DeviceLay deviceLay);

    //删除指定id人脸设备
    int deleteDeviceById(int id);

    //更新指定id人脸设备
    int updateDevice(DeviceLay deviceLay);
    //根据Id查寻设备
    DeviceLay selectByPrimaryKey(Integer id);
    //获取所有设备
    List<DeviceLay> selectAll();

    /**
     * Takes no filter at all; the int is the number of rows removed.
     */
    int deleteAll();

    List<String> selectDeviceNameByAccessId(Integer accessId);

    String selectDeviceIdByDeviceName(String deviceName);

    /**
     * A lone unannotated List argument is exposed by MyBatis to the statement as list or
     * collection.
     */
    List<String> selectDeviceIdsByDeviceNames(List<String> deviceNames);

    /**
     * Same single-list form, mapping device ids back to names.
     */
    List<String> selectDeviceNamesByDeviceIds(List<String> deviceIds);

}
