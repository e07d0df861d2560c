/*
 * Provides create, read, update and delete endpoints for DeviceLay rows under /device, each
 * delegating to DeviceLayService. Before saving, the add and edit endpoints stamp the entity with
 * the current user name from SecurityUtils, and httpResponse turns the service's count into an
 * HttpResult. /list pages through startPage and getDataTable, while /listAll skips paging.
 */
package com.dratator.mhy.controller;

import com.dratator.common.annotation.Log;
import com.dratator.common.entity.HttpResult;
import com.dratator.common.enums.BusinessType;
import com.dratator.common.page.TableData;
import com.dratator.common.web.controller.BaseController;
import com.dratator.mhy.entity.DeviceLay;
import com.dratator.mhy.service.DeviceLayService;
import com.dratator.mhy.util.SecurityUtils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "设备信息接口")
@RestController
@RequestMapping("/device")
public class DeviceController extends BaseController {




    @Autowired
    DeviceLayService deviceLayService;
    @ApiOperation(value = "查询设备")
    @PostMapping("/list")
    public TableData list(@RequestBody DeviceLay deviceLay)
    {
        startPage(deviceLay);
        List<DeviceLay> list = deviceLayService.selectDevice(deviceLay);
        return getDataTable(list);
    }
    @ApiOperation(value = "查询设备")
    @PostMapping("/listAll")
    public HttpResult listAll()
    {
        // A freshly constructed DeviceLay serves as the filter, and no startPage comes before it,
        // so the result is not paged as it is in /list.
        List<DeviceLay> list = deviceLayService.selectDevice(new DeviceLay());
        return HttpResult.success(list);
    }


    @Log(title = "新增设备", businessType = BusinessType.INSERT)
    @ApiOperation("新增设备")
    @PostMapping("/add")
    public HttpResult addSave(@RequestBody DeviceLay deviceLay)
    {
        // The creator is taken from the logged-in user, which overwrites any createBy value that
        // the client sent in the body.
        deviceLay.setCreateBy(SecurityUtils.getUserName());
        return httpResponse(deviceLayService.insertDevice(deviceLay));
    }

    @Log(title = "更新设备", businessType = BusinessType.UPDATE)
    @ApiOperation("更新设备")
    @PostMapping("/edit")
    public HttpResult editSave(@RequestBody DeviceLay deviceLay)
    {
        // The updater is likewise overwritten with the logged-in user before the update runs.
        deviceLay.setUpdateBy(SecurityUtils.getUserName());
        return httpResponse(deviceLayService.updateDevice(deviceLay));
    }

    @Log(title = "删除设备", businessType = BusinessType.DELETE)
    @ApiOperation("删除设备")
    @PostMapping("/remove")
    public HttpResult remove(int id)
    {
        // id is bound from a request parameter rather than the body; a missing id cannot become a
        // primitive int, so the request fails before the service is called.
        return httpResponse(deviceLayService.deleteDeviceById(id));
    }




}
