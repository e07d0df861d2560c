/*
 * Supplies full lists of employees, visitors and devices, plus a string-to-string device map, for
 * export.
 */
package com.dratator.mhy.service;

import com.hxmz.dto.business.Device;
import com.dratator.mhy.vo.export.EmployeeVo;
import com.dratator.mhy.vo.export.VisitorVo;

import java.util.List;
import java.util.Map;

public interface ExportService {
    List<EmployeeVo> getAllEmployees();

    List<VisitorVo> getAllVisitors();

    List<Device> getAllDevices();

    Map<String, String> getDeviceMaps();
}
