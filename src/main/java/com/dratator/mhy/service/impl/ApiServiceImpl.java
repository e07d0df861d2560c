/*
 * Handles external API calls by checking each request's md5 signature in verify and, only if it
 * passes, handing the request to the matching domain service and wrapping the result in
 * ReturnApiDto.success. A failed check returns code 1031 at once and no service runs; every method
 * compares getCode() with 0 to tell the two apart. verify serializes the request object itself, so
 * the signed fields are exactly the non-null properties the DTO exposes to fastjson. The meeting
 * methods without the Off suffix forward to their Off versions, which do the check, so each
 * request is verified once.
 */
package com.dratator.mhy.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.convert.Convert;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hxmz.api.IEmployeesService;
import com.dratator.mhy.dto.AccessPolicyQueryDto;
import com.dratator.mhy.dto.ApiBaseQuery;
import com.dratator.mhy.dto.AttendRecordQueryDto;
import com.dratator.mhy.dto.DeviceQuery;
import com.dratator.mhy.dto.EmployeeAddDto;
import com.dratator.mhy.dto.GroupClassifyDto;
import com.dratator.mhy.dto.MeetingAppointmentReq;
import com.dratator.mhy.dto.MihoyoVisitorQuery;
import com.dratator.mhy.dto.MihoyoVisitorRenewal;
import com.dratator.mhy.dto.ReturnApiDto;
import com.dratator.mhy.dto.StaffAddDto;
import com.dratator.mhy.dto.StaffCopyAuthDto;
import com.dratator.mhy.dto.StaffDelDto;
import com.dratator.mhy.dto.StaffGroupApiDto;
import com.dratator.mhy.entity.Staff;
import com.dratator.mhy.entity.StaffGroup;
import com.dratator.mhy.service.AccessPolicyService;
import com.dratator.mhy.service.ApiService;
import com.dratator.mhy.service.AttendRecordService;
import com.dratator.mhy.service.EquipService;
import com.dratator.mhy.service.MeetingService;
import com.dratator.mhy.service.StaffGroupService;
import com.dratator.mhy.service.StaffService;
import com.dratator.mhy.service.VisitorInfoService;

import java.util.TreeMap;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.DigestUtils;

@Service
public class ApiServiceImpl implements ApiService {

    /** 与 MihoyoApiController 验签所用密钥相同 */
    private static final String yiTuSecret = "YITU_SECRET_PLACEHOLDER";

    @Autowired
    StaffService staffService;
    @Autowired
    AccessPolicyService accessPolicyService;
    @Autowired
    StaffGroupService staffGroupService;
    @Autowired
    StaffGroupClassifyServiceImpl staffGroupClassifyService;
    @Autowired
    EquipService equipService;
    @Autowired
    MeetingService meetingService;
    @Autowired
    AttendRecordService attendRecordService;
    @Autowired
    VisitorInfoService visitorInfoService;
    /**
     * Chosen by bean name; only delEmployee uses it, to remove the platform record.
     */
    @Resource(name = "SmartEmployeesService")
    IEmployeesService employeesService;

    /**
     * Entry for callers holding a raw JSONObject; it runs the same verify as the typed methods.
     */
    @Override
    public ReturnApiDto checkSign(JSONObject data) {
        return verify(data);
    }

    /**
     * 验签: token = md5(除token外各非空字段值按字段名排序拼接 + 密钥), 数组逐项拼接; 时间戳须在有效期内
     */
    private ReturnApiDto verify(Object query) {
        // fastjson drops null properties by default, and the TreeMap orders the rest by field
        // name: {time:"1000", name:"a", token:"x"} joins to "a1000", then the secret is appended
        // before hashing.
        TreeMap<String, Object> fields = new TreeMap<>(JSON.parseObject(JSON.toJSONString(query)));
        // token is taken out before joining so it is not part of its own digest; when absent,
        // String.valueOf gives "null", which can never equal a hex digest.
        Object token = fields.remove("token");
        String tokenValid = DigestUtils.md5DigestAsHex((CollUtil.join(fields.values(), "") + yiTuSecret).getBytes());
        // The comparison ignores case, so upper-case hex tokens pass; time stays in the map, so it
        // is both signed and checked for expiry.
        if (!tokenValid.equalsIgnoreCase(String.valueOf(token)) || ApiBaseQuery.expired(Convert.toStr(fields.get("time")))) {
            return ReturnApiDto.error("token校验不通过").setCode(1031);
        }
        return ReturnApiDto.success();
    }

    @Override
    public ReturnApiDto addEmployee(StaffAddDto staffAddDto) {
        ReturnApiDto sign = verify(staffAddDto);
        // BeanUtil copies same-named properties into EmployeeAddDto; staffService.addEmployee then
        // creates the staff or updates the one with that employId.
        return sign.getCode() != 0 ? sign : staffService.addEmployee(BeanUtil.copyProperties(staffAddDto, EmployeeAddDto.class));
    }

    @Override
    public ReturnApiDto copyEmployeeAuth(StaffCopyAuthDto staffCopyAuthDto) {
        ReturnApiDto sign = verify(staffCopyAuthDto);
        return sign.getCode() != 0 ? sign : staffService.copyEmployeeAuth(staffCopyAuthDto);
    }

    @Override
    public ReturnApiDto delEmployee(StaffDelDto staffDelDto) {
        ReturnApiDto sign = verify(staffDelDto);
        if (sign.getCode() != 0) {
            return sign;
        }
        // employId is looked up as the staff number. The platform record is deleted first, while
        // the local row still supplies its employeeId, then the local row by its own id; the
        // success payload is the mapper's deleted-row count.
        Staff staff = staffService.selectStaffByNumber(staffDelDto.getEmployId());
        if (staff == null) {
            return ReturnApiDto.error("删除员工执行异常：员工不存在!");
        }
        employeesService.deleteEmployeeById(staff.getEmployeeId());
        return ReturnApiDto.success(staffService.deleteStaffById(staff.getId()));
    }

    @Override
    public ReturnApiDto queryAttendRecordsReal(AttendRecordQueryDto attendRecordQueryDto) {
        ReturnApiDto sign = verify(attendRecordQueryDto);
        return sign.getCode() != 0 ? sign : ReturnApiDto.success(attendRecordService.queryAttendRecordsReal(attendRecordQueryDto));
    }

    @Override
    public ReturnApiDto queryAccessPolicy(AccessPolicyQueryDto accessPolicyQueryDto) {
        ReturnApiDto sign = verify(accessPolicyQueryDto);
        // The result is the full selectAll list; no field of the query narrows it.
        return sign.getCode() != 0 ? sign : ReturnApiDto.success(accessPolicyService.selectAll());
    }

    @Override
    public ReturnApiDto queryStaffGroupClassify(GroupClassifyDto groupClassifyDto) {
        ReturnApiDto sign = verify(groupClassifyDto);
        return sign.getCode() != 0 ? sign : ReturnApiDto.success(staffGroupClassifyService.queryStaffGroupClassify());
    }

    @Override
    public ReturnApiDto queryDevice4meeting(DeviceQuery deviceQuery) {
        ReturnApiDto sign = verify(deviceQuery);
        // A fresh DeviceQuery with trait MEETING is sent, so only meeting devices are listed
        // whatever the caller's query holds.
        return sign.getCode() != 0 ? sign : ReturnApiDto.success(equipService.queryDeviceSimple(DeviceQuery.builder().trait("MEETING").build()));
    }

    @Override
    public ReturnApiDto queryStaffGroup(StaffGroupApiDto staffGroupApiDto) {
        ReturnApiDto sign = verify(staffGroupApiDto);
        // An empty StaffGroup is passed as the filter, so none of its properties is set.
        return sign.getCode() != 0 ? sign : ReturnApiDto.success(staffGroupService.selectStaffGroup(new StaffGroup()));
    }

    @Override
    public ReturnApiDto appointmentMeeting(MeetingAppointmentReq meetingAppointmentReq) {
        // Delegates without checking, because appointmentMeetingOff verifies; the cancel and
        // abnormal pairs below follow the same pattern.
        return appointmentMeetingOff(meetingAppointmentReq);
    }

    /**
     * 会议预约: 持久化为待创建记录, 到开始时间后异步生成策略
     */
    @Override
    public ReturnApiDto appointmentMeetingOff(MeetingAppointmentReq meetingAppointmentReq) {
        ReturnApiDto sign = verify(meetingAppointmentReq);
        return sign.getCode() != 0 ? sign : ReturnApiDto.success(meetingService.appointmentMeeting(meetingAppointmentReq));
    }

    @Override
    public ReturnApiDto cancelMeeting(MeetingAppointmentReq meetingAppointmentReq) {
        return cancelMeetingOff(meetingAppointmentReq);
    }

    @Override
    public ReturnApiDto cancelMeetingOff(MeetingAppointmentReq meetingAppointmentReq) {
        ReturnApiDto sign = verify(meetingAppointmentReq);
        return sign.getCode() != 0 ? sign : ReturnApiDto.success(meetingService.cancelMeeting(meetingAppointmentReq));
    }

    @Override
    public ReturnApiDto findMeetingAbnormal(MeetingAppointmentReq meetingAppointmentReq) {
        return findMeetingAbnormalOff(meetingAppointmentReq);
    }

    @Override
    public ReturnApiDto findMeetingAbnormalOff(MeetingAppointmentReq meetingAppointmentReq) {
        ReturnApiDto sign = verify(meetingAppointmentReq);
        return sign.getCode() != 0 ? sign : ReturnApiDto.success(meetingService.findMeetingAbnormal(meetingAppointmentReq));
    }

    @Override
    public ReturnApiDto queryVisitors(MihoyoVisitorQuery query) {
        ReturnApiDto sign = verify(query);
        // jobNo, pageNo and pageSize go to the visitor service as given, nulls included.
        return sign.getCode() != 0 ? sign : ReturnApiDto.success(visitorInfoService.queryMihoyoVisitorPage(query.getJobNo(), query.getPageNo(), query.getPageSize()));
    }

    @Override
    public ReturnApiDto renewalVisitor(MihoyoVisitorRenewal renewal) {
        ReturnApiDto sign = verify(renewal);
        if (sign.getCode() != 0) {
            return sign;
        }
        try {
            // A false return becomes a generic failure, and any exception from the renewal is
            // caught and its message returned as the error, so it does not propagate.
            return visitorInfoService.renewalVisitor(renewal) ? ReturnApiDto.success() : ReturnApiDto.error("续期失败");
        } catch (Exception e) {
            return ReturnApiDto.error(e.getMessage());
        }
    }
}
