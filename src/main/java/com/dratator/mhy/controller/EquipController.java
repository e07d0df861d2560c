/*
 * Groups the device queries under /equip together with manual triggers for attendance, meeting,
 * mail and permission jobs. Query endpoints pass through to EquipService. Trigger endpoints call a
 * service with fixed or parsed input and answer success once that call returns. The export turns
 * each device into a flat row, maps codes to labels through ConstUtil maps, and streams an .xls
 * workbook into the response. A static main builds a spreadsheet from a bundled JSON file in a
 * similar way, outside Spring.
 */
package com.dratator.mhy.controller;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateTime;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.io.IoUtil;
import cn.hutool.core.io.resource.ResourceUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONUtil;
import cn.hutool.poi.excel.ExcelUtil;
import cn.hutool.poi.excel.ExcelWriter;

import com.alibaba.fastjson.JSONObject;
import com.hxmz.dto.business.Device;
import com.hxmz.dto.business.DeviceGroup;
import com.dratator.common.annotation.Log;
import com.dratator.common.entity.HttpResult;
import com.dratator.common.enums.BusinessType;
import com.dratator.common.page.TableData;
import com.dratator.common.web.controller.BaseController;
import com.dratator.mhy.dto.AttendRepairDto;
import com.dratator.mhy.dto.StaffCopyAuthDto;
import com.dratator.mhy.entity.DeviceInfo;
import com.dratator.mhy.service.AttendRecordService;
import com.dratator.mhy.service.EquipService;
import com.dratator.mhy.service.MailService;
import com.dratator.mhy.service.MeetingService;
import com.dratator.mhy.service.StaffService;
import com.dratator.mhy.util.ConstUtil;
import com.dratator.mhy.util.OpenApiTest;
import com.dratator.mhy.util.YTDateUtil;
import com.dratator.mhy.vo.EquipTreeVo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "设备信息接口")
@RestController
@RequestMapping("/equip")
public class EquipController extends BaseController {

    private static final Logger log = LoggerFactory.getLogger(EquipController.class);
    @Autowired
    EquipService equipService;

    @Autowired
    StaffService staffService;

    @Autowired
    AttendRecordService attendRecordService;

    @Autowired
    OpenApiTest openApiTest;

    @Autowired
    MeetingService meetingService;

    @Autowired
    MailService  mailService;

    @ApiOperation("心跳")
    @RequestMapping("/health")
    public String health()
    {
        // Answers a fixed string with no service call, so a response shows only that the
        // application is handling requests.
        return "success";
    }


    @RequestMapping("/synAttendDate")
    public HttpResult synAttendDate(String date)
    {

        // The date text is parsed by DateUtil.parseDate; a malformed value makes the parse fail
        // before any records are queried.
        attendRecordService.queryAccessRecords(DateUtil.parseDate(date));
        return HttpResult.success();
    }



    @RequestMapping("/copyAuthOnce")
    public HttpResult copyAuthOnce()
    {
        // The list is read from json/copyauth.json on the classpath, so each call replays the same
        // bundled entries.
        String jsonstr = ResourceUtil.readUtf8Str("json/copyauth.json");
        JSONArray jsonArray = JSONUtil.parseArray(jsonstr);
        log.info(jsonstr);

        for (int i = 0; i < jsonArray.size(); i++) {
            // Each element is bound to StaffCopyAuthDto. A failing copy is logged with its
            // employee id and the loop continues, so the response is success even if every item
            // failed.
            StaffCopyAuthDto item = jsonArray.getBean(i, StaffCopyAuthDto.class);
            try {
                staffService.copyEmployeeAuth(item);
            }catch ( Exception e)
            {
                log.error("复制权限失败" + item.getEmployId(), e);
            }
        }
        return HttpResult.success();
    }

    @RequestMapping("/sendTest")
    public HttpResult sendTest(String no)
    {
        openApiTest.test(no);
        return HttpResult.success();
    }

    @RequestMapping("/sendAttendRepairData")
    public HttpResult sendAttendRepairData()
    {
        // The attendance date is today's date from DateUtil.today(); no request input is used.
        attendRecordService.sendAttendRepairData(AttendRepairDto.builder().attendDate(DateUtil.today()).build());
        return HttpResult.success();
    }


    @RequestMapping("/testMeetingSign")
    public HttpResult testMeetingSign()
    {
        // The appointment, device and employee values are fixed, and only the time changes between
        // calls: it is the current epoch milliseconds as a string.
        JSONObject json = new JSONObject();
        json.put("appointmentNo", "001700");
        json.put("deviceId", "g0000567");
        json.put("empNo", "06121");
        json.put("time", DateTime.now().getTime() + "");
        meetingService.sendMsg4Meeting(json);

        return HttpResult.success();
    }

    @RequestMapping("/repairAccessRecords")
    public HttpResult repairAccessRecords()
    {
        attendRecordService.repairAccessRecords();
        return HttpResult.success();
    }

    @RequestMapping("/meetingStartTask")
    public HttpResult meetingStartTask()
    {
        meetingService.meetingStartTask();
        return HttpResult.success();
    }

    @RequestMapping("/meetingSignTask")
    public HttpResult meetingSignTask()
    {
        // The start is now minus 999999 seconds, about 11.6 days. It is shifted from local time to
        // UTC and formatted by YTDateUtil before being handed to meetingSignTask.
        meetingService.meetingSignTask(YTDateUtil.toYtDateTime(YTDateUtil.localToUTC(DateUtil.offsetSecond(new Date(), -999999).toJdkDate())));

        // This prints the same offset in local time, but from a second new Date(), so it can
        // differ slightly from the value sent.
        System.out.println(DateUtil.offsetSecond(new Date(), -999999).toJdkDate().toString());
        return HttpResult.success();
    }


    @ApiOperation(value = "查询设备")
    @RequestMapping("/list")
    public TableData list(@RequestBody DeviceInfo deviceInfo)
    {
        // EquipService returns the TableData directly, and no startPage is called here.
        return equipService.queryDeviceInfo(deviceInfo);
    }

    @ApiOperation(value = "查询设备树")
    @RequestMapping("/getEquipTree")
    public HttpResult getEquipTree()
    {
        List<EquipTreeVo> equipTree = equipService.getEquipTree();
        return HttpResult.success(equipTree);
    }

    @ApiOperation(value = "查询设备分组")
    @RequestMapping("/group/list")
    public HttpResult listGroup()
    {
        List<DeviceGroup> deviceGroups = equipService.queryDeviceGroups();
        return HttpResult.success(deviceGroups);
    }

    @RequestMapping("/sendMailTest")
    public HttpResult sendMail() throws IOException {

        mailService.testSendMail();
        return HttpResult.success();
    }

    @RequestMapping("/testCheckDevice")
    public HttpResult testCheckDevice() throws IOException {
        equipService.queryErrorDevices();
        return HttpResult.success();
    }

    @Log(title = "导出全部设备", businessType = BusinessType.EXPORT)
    @GetMapping("/export")
    public void export(HttpServletResponse response) throws IOException {
        DeviceInfo deviceInfo = DeviceInfo.builder().build();
        deviceInfo.setPageNum(1);
        // Only page 1 with a size of 10000 is requested, so the export covers at most that one
        // page of devices.
        deviceInfo.setPageSize(10000);
        TableData data = equipService.queryDeviceInfo(deviceInfo);
        // The loop reads Device fields from these rows, so the service must fill the table's data
        // with Device objects.
        List<Device> devices = data.getData();
        List<cn.hutool.json.JSONObject> deviceJson = new ArrayList<>();
        if (CollUtil.isNotEmpty(devices))
        {
            devices.forEach(device -> {
                cn.hutool.json.JSONObject item = JSONUtil.createObj();
                item.putOnce("deviceName", device.deviceMeta.deviceName);
                // Type, status and access-way codes become labels through the ConstUtil maps; a
                // code absent from a map yields null for that column.
                item.putOnce("deviceType", ConstUtil.deviceTypeMap.get(device.deviceMeta.type));
                item.putOnce("deviceGroupName", device.deviceGroupName);
                item.putOnce("deviceStatus", ConstUtil.deviceStatusMap.get(device.deviceStatus.status));
                item.putOnce("accessWay", ConstUtil.accessWayMap.get(device.deviceMeta.accessWay));
                item.putOnce("enable", device.enable ? "启用" : "禁用");
                item.putOnce("ip", device.deviceMeta.ip);
                deviceJson.add(item);
            });
        }

        // getWriter() with no path keeps the workbook in memory in the .xls format, which matches
        // the .xls filename and content type set below.
        ExcelWriter writer = ExcelUtil.getWriter();
        writer.addHeaderAlias("deviceName", "设备名称");
        writer.addHeaderAlias("deviceType", "设备类型");
        writer.addHeaderAlias("deviceGroupName", "设备组");
        writer.addHeaderAlias("deviceStatus", "状态");
        writer.addHeaderAlias("accessWay", "通行方式");
        writer.addHeaderAlias("enable", "启用");
        writer.addHeaderAlias("ip", "IP");

        // merge(6, ...) joins columns 0 to 6, one per aliased key, into a title row; the header
        // row is written on the row after it.
        writer.merge(6, "设备信息表");
        // true writes the first row's keys, renamed through the aliases, as a header before the
        // data. An empty list adds nothing below the title.
        writer.write(deviceJson, true);

        //response为HttpServletResponse对象
        response.setContentType("application/vnd.ms-excel;charset=utf-8");
        // DateUtil.now() gives yyyy-MM-dd HH:mm:ss, so the quoted filename contains a space and
        // colons.
        String filename = StrUtil.utf8Str("deviceInfo" + DateUtil.now());
        response.setHeader("Content-Disposition", "attachment;filename=\"" + filename + ".xls\"");
        ServletOutputStream out=null;
        try {
            out = response.getOutputStream();
            // Passing true makes flush close the stream as well. A failure is only printed,
            // writer.close in finally runs either way, and IoUtil.close afterwards also accepts a
            // null out.
            writer.flush(out, true);
        } catch (IOException e) {
            e.printStackTrace();
        }finally{
            // 关闭writer，释放内存
            writer.close();
        }
        IoUtil.close(out);
    }

    /**
     * A standalone conversion run without Spring. It reads test.json from the classpath, copies
     * nested values up to top-level keys, and writes an .xlsx file at the fixed path given to
     * getWriter.
     */
    public static void main(String[] args) {
        String json = ResourceUtil.readUtf8Str("test.json");
        JSONArray array = JSONUtil.parseArray(json);
        JSONArray rows = new JSONArray();
        for (int i = 0; i < array.size(); i++) {
            cn.hutool.json.JSONObject item = array.getJSONObject(i);
            item.putOnce("ip", item.getByPath("deviceMeta.ip"));
            item.putOnce("deviceName", item.getByPath("deviceMeta.deviceName"));
            // putOnce rejects an existing key, and deviceStatus already holds the nested object,
            // so the status is copied under deviceStatus1 instead.
            item.putOnce("deviceStatus1", item.getByPath("deviceStatus.status"));
            rows.put(item);
        }
        ExcelWriter writer = ExcelUtil.getWriter("d:\\test.xlsx");
        writer.addHeaderAlias("deviceGroupName", "设备分组");
        writer.addHeaderAlias("deviceName", "设备名称");
        writer.addHeaderAlias("deviceStatus1", "设备状态");
        writer.addHeaderAlias("ip", "IP");
        // merge(4, ...) joins columns 0 to 4 into a title row above the header.
        writer.merge(4, "设备信息表");
        writer.write(rows, true);
        // 关闭writer，释放内存
        writer.flush();
        // flush writes the workbook to the path the writer was created with; close then releases
        // it.
        writer.close();
    }


}
