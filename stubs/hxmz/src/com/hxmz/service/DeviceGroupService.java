// Stand-in for the face-recognition / access-control platform's SDK.
package com.hxmz.service;

import com.hxmz.dto.base.PagedResponse;
import com.hxmz.dto.business.DeviceGroup;
import com.hxmz.dto.query.PagedQuery;
import com.hxmz.service.base.BaseService;
import com.hxmz.service.base.Store;

public class DeviceGroupService extends BaseService {

    public PagedResponse<DeviceGroup> queryDeviceGroupPaged(PagedQuery pagedQuery) {
        return page(Store.DATA.deviceGroups.stream(), pagedQuery);
    }
}
