/*
 * Exposes attendance records under /attend through a paged query, an insert, and a trigger that
 * synchronises employee ids, each handed to AttendRecordService. The list endpoint gives the
 * request body to the inherited startPage before the service query runs, then wraps the returned
 * rows with getDataTable.
 */
package com.dratator.mhy.controller;

import com.dratator.common.annotation.Log;
import com.dratator.common.entity.HttpResult;
import com.dratator.common.enums.BusinessType;
import com.dratator.common.page.TableData;
import com.dratator.common.web.controller.BaseController;
import com.dratator.mhy.entity.AttendRecord;
import com.dratator.mhy.service.AttendRecordService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "考勤接口")
@RestController
@RequestMapping("/attend")
public class AttendController extends BaseController {
    @Autowired
    AttendRecordService attendRecordService;

    @ApiOperation(value = "查询考勤")
    @PostMapping("/list")
    public TableData list(@RequestBody AttendRecord attendRecord)
    {
        // The same body carries both the filter and the paging values, and it is passed here
        // before the query on the next line runs.
        startPage(attendRecord);
        List<AttendRecord> list = attendRecordService.selectAttendRecord(attendRecord);
        return getDataTable(list);
    }

    @Log(title = "新增考勤", businessType = BusinessType.INSERT)
    @ApiOperation("新增考勤")
    @PostMapping("/add")
    public HttpResult addSave(@RequestBody AttendRecord attendRecord)
    {
        // The body reaches the service as sent: no creator name is set here, unlike the writes in
        // DeviceController.
        return httpResponse(attendRecordService.insertAttendRecord(attendRecord));
    }


    /**
     * Takes no input and answers success once synEmployeeId returns; an exception from the service
     * is not caught here.
     */
    @GetMapping("/synEmployeeId")
    public HttpResult synEmployeeId()
    {
        attendRecordService.synEmployeeId();
        return HttpResult.success();
    }



}
