/*
 * Declares device queries that combine paged local DeviceInfo results with the hxmz Device and
 * DeviceGroup types, plus an EquipTreeVo tree view.
 */
package com.dratator.mhy.service;

import com.hxmz.dto.business.Device;
import com.hxmz.dto.business.DeviceGroup;
import com.dratator.common.page.TableData;
import com.dratator.mhy.dto.DeviceQuery;
import com.dratator.mhy.dto.DeviceReturn;
import com.dratator.mhy.entity.DeviceInfo;
import com.dratator.mhy.vo.EquipTreeVo;

import java.util.List;

public interface EquipService {
    TableData queryDeviceInfo(DeviceInfo deviceInfo);

    List<DeviceReturn> queryDeviceSimple(DeviceQuery deviceQuery);

    List<DeviceGroup> queryDeviceGroups();

    List<Device> queryErrorDevicesCurrent();

    /**
     * Unlike queryErrorDevicesCurrent, this returns nothing, so callers get no device list from
     * it.
     */
    void queryErrorDevices();

    List<Device> queryDeviceByDeviceTypes(List<String> deviceTypes);

    List<EquipTreeVo> getEquipTree();
}
