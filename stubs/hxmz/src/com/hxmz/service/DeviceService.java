// Stand-in for the face-recognition / access-control platform's SDK.
package com.hxmz.service;

import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.StrUtil;

import com.hxmz.dto.base.PagedResponse;
import com.hxmz.dto.business.Device;
import com.hxmz.dto.business.QueryDevice;
import com.hxmz.dto.query.PagedQuery;
import com.hxmz.service.base.BaseService;
import com.hxmz.service.base.Store;

import java.util.Arrays;

public class DeviceService extends BaseService {

    public PagedResponse<Device> queryDevicePaged(PagedQuery pagedQuery, QueryDevice query) {
        return page(Store.DATA.devices.stream().filter(device -> in(query.ids, device.id)
                && (StrUtil.isEmpty(query.deviceName) || StrUtil.contains(device.deviceMeta.deviceName, query.deviceName))
                && is(query.ip, device.deviceMeta.ip)
                && in(query.deviceTypes, device.deviceMeta.type)
                && in(query.deviceGroupIds, device.deviceGroupId)
                && (ArrayUtil.isEmpty(query.deviceStatuses) || Arrays.stream(query.deviceStatuses).anyMatch(status ->
                        is(status.type, device.deviceStatus.status) && is(status.detailType, device.deviceStatus.detailType)))), pagedQuery);
    }
}
