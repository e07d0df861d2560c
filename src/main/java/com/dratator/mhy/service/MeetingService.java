/*
 * Declares meeting booking, cancellation, overlap lookup and abnormal-meeting queries built on
 * MeetingAppointmentReq. It also declares void task methods whose effects stay inside the
 * implementation.
 */
package com.dratator.mhy.service;

import com.alibaba.fastjson.JSONObject;
import com.dratator.mhy.dto.MeetingAppointmentReq;
import com.dratator.mhy.dto.MeetingAppointmentReturn;
import com.dratator.mhy.entity.MeetingAppointmentInfo;
import com.dratator.mhy.vo.MeetingAppointmentVo;

import java.util.List;

public interface MeetingService {
    MeetingAppointmentReturn appointmentMeeting(MeetingAppointmentReq meetingAppointmentReq);

    List<MeetingAppointmentInfo> findMeetingOverlapLeft(MeetingAppointmentInfo meetingAppointmentInfo);

    void meetingStartTask();

    /**
     * Reports its outcome as a String rather than a typed result.
     */
    String cancelMeeting(MeetingAppointmentReq meetingAppointmentReq);

    /**
     * 上班签到时间内扫描会议MDM推送事件 单次任务
     * @param startTime
     */
    void meetingSignTask(String startTime);

    void sendMsg4Meeting(JSONObject json);

    /**
     * Abnormal meetings come back as raw JSONObject entries, not a typed DTO.
     */
    List<JSONObject> findMeetingAbnormal(MeetingAppointmentReq meetingAppointmentReq);

    List<MeetingAppointmentVo> getCurrentAppointment();

    void nonMeetingPolicyManage();
}
