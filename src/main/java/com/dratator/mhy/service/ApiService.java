/*
 * Declares the external API operations. Every method takes a single request object and answers
 * with a ReturnApiDto, so employee, attendance, access-policy, device, meeting and visitor
 * requests all share one response type. The meeting calls share MeetingAppointmentReq and come in
 * plain and Off pairs.
 */
package com.dratator.mhy.service;

import com.alibaba.fastjson.JSONObject;
import com.dratator.mhy.dto.AccessPolicyQueryDto;
import com.dratator.mhy.dto.AttendRecordQueryDto;
import com.dratator.mhy.dto.DeviceQuery;
import com.dratator.mhy.dto.GroupClassifyDto;
import com.dratator.mhy.dto.MeetingAppointmentReq;
import com.dratator.mhy.dto.MihoyoVisitorQuery;
import com.dratator.mhy.dto.MihoyoVisitorRenewal;
import com.dratator.mhy.dto.ReturnApiDto;
import com.dratator.mhy.dto.StaffAddDto;
import com.dratator.mhy.dto.StaffCopyAuthDto;
import com.dratator.mhy.dto.StaffDelDto;
import com.dratator.mhy.dto.StaffGroupApiDto;

import javax.validation.Valid;

import org.springframework.web.bind.annotation.RequestBody;

public interface ApiService {

    ReturnApiDto addEmployee(StaffAddDto staffAddDto);

    ReturnApiDto copyEmployeeAuth(StaffCopyAuthDto staffCopyAuthDto);

    /**
     * Unlike the other methods, this takes an untyped fastjson JSONObject rather than a request
     * DTO.
     */
    ReturnApiDto checkSign(JSONObject data);

    ReturnApiDto delEmployee(@RequestBody @Valid StaffDelDto staffDelDto);

    ReturnApiDto queryAttendRecordsReal(AttendRecordQueryDto attendRecordQueryDto);

    ReturnApiDto queryAccessPolicy(AccessPolicyQueryDto accessPolicyQueryDto);

    ReturnApiDto queryStaffGroupClassify(GroupClassifyDto groupClassifyDto);

    ReturnApiDto queryDevice4meeting(DeviceQuery deviceQuery);

    /**
     * MeetingService.appointmentMeeting has the same name and request type but returns
     * MeetingAppointmentReturn instead of ReturnApiDto.
     */
    ReturnApiDto appointmentMeeting(MeetingAppointmentReq meetingAppointmentReq);

    ReturnApiDto appointmentMeetingOff(MeetingAppointmentReq meetingAppointmentReq);

    ReturnApiDto cancelMeeting(MeetingAppointmentReq meetingAppointmentReq);

    ReturnApiDto cancelMeetingOff(MeetingAppointmentReq meetingAppointmentReq);

    ReturnApiDto queryStaffGroup(StaffGroupApiDto staffGroupApiDto);

    ReturnApiDto findMeetingAbnormal(MeetingAppointmentReq meetingAppointmentReq);

    ReturnApiDto findMeetingAbnormalOff(MeetingAppointmentReq meetingAppointmentReq);

    ReturnApiDto queryVisitors(MihoyoVisitorQuery query);

    /**
     * VisitorInfoService.renewalVisitor takes the same MihoyoVisitorRenewal but reports a Boolean
     * instead.
     */
    ReturnApiDto renewalVisitor(MihoyoVisitorRenewal renewal);

}
