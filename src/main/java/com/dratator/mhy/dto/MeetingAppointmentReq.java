/*
 * Meeting appointment request built on ApiBaseQuery. appointmentNo is checked only under the
 * CancelMeeting group, while the other annotated fields are checked only in the Default group.
 */
package com.dratator.mhy.dto;

import com.dratator.mhy.dto.groups.CancelMeeting;

import javax.validation.constraints.NotEmpty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
public class MeetingAppointmentReq extends ApiBaseQuery {

    @NotEmpty(message = "预约编号必填;", groups = CancelMeeting.class)
    private String         appointmentNo;

    @NotEmpty(message = "员工工号必填;")
    private String[]       employeeIds;

    @NotEmpty(message = "设备id必填;")
    private String[]       deviceIds;

    private String         meetingDate;

    private String         trait;

    /**
     * Only non-emptiness is enforced here, and the date format given in the message is not
     * validated.
     */
    @NotEmpty(message = "开始时间必填，格式：yyyy-MM-dd HH:mm:ss;")
    private String         startTime;

    @NotEmpty(message = "结束时间必填，格式：yyyy-MM-dd HH:mm:ss;")
    private String         endTime;

    @NotEmpty(message = "房间名称必填，用于关联策略名称;")
    private String         roomName;
}
