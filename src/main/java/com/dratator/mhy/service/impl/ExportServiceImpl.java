/*
 * Supplies data for exports: employee and visitor rows come straight from ExportMapper, and
 * access-control devices come from the smart-device service. getDeviceMaps builds on getAllDevices
 * to turn the device list into an id-to-name lookup.
 */
package com.dratator.mhy.service.impl;

import com.hxmz.dto.base.PagedResponse;
import com.hxmz.dto.business.Device;
import com.hxmz.dto.business.QueryDevice;
import com.hxmz.dto.query.PagedQuery;
import com.hxmz.service.DeviceService;
import com.dratator.mhy.mapper.ExportMapper;
import com.dratator.mhy.service.ExportService;
import com.dratator.mhy.vo.export.EmployeeVo;
import com.dratator.mhy.vo.export.VisitorVo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class ExportServiceImpl implements ExportService {
    private static final Logger log = LoggerFactory.getLogger(ExportServiceImpl.class);

    @Resource(name = "SmartDeviceService")
    private DeviceService deviceService;

    @Resource
    private ExportMapper exportMapper;

    @Override
    public List<EmployeeVo> getAllEmployees() {
        return exportMapper.getAllEmployees();
    }

    @Override
    public List<VisitorVo> getAllVisitors() {
        return exportMapper.getAllVisitors();
    }

    @Override
    public List<Device> getAllDevices() {
        // Asks for one device first only to learn the total. Example: with 250 devices the second
        // call uses limit 250 and returns all of them; with 0 or 1 device the first response is
        // already complete.
        PagedQuery pagedQuery = PagedQuery.builder().start(0).limit(1).build();
        QueryDevice queryDevice = QueryDevice.builder()
                .deviceTypes(new String[]{"ACCESS_CONTROL"})
                .build();
        PagedResponse<Device> response = deviceService.queryDevicePaged(pagedQuery, queryDevice);
        if(response.total > 1) {
            pagedQuery.limit = response.total;
            response = deviceService.queryDevicePaged(pagedQuery, queryDevice);
        }
        return response.result;
    }

    @Override
    public Map<String, String> getDeviceMaps() {
        Map<String, String> result = new HashMap<>();
        List<Device> devices = getAllDevices();
        if (devices != null && devices.size() > 0) {
            for(Device device : devices) {
                // For duplicate ids the last name seen wins; a null or empty device list yields an
                // empty map.
                result.put(device.id, device.deviceMeta.deviceName);
            }
            return result;
        }
        return result;
    }
}
