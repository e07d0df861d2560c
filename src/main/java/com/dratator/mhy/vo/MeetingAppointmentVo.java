package com.dratator.mhy.vo;

import lombok.Data;

/**
 * 当前会议预约
 */
@Data
public class MeetingAppointmentVo {
    /**
     * 会议开始时间 yyyy-MM-dd HH:mm:ss
     */
    private String startTime;
    /**
     * 会议结束时间 yyyy-MM-dd HH:mm:ss
     */
    private String endTime;
    /**
     * 会议状态(MeetingStatus序号)
     */
    private Integer status;
    /**
     * 会议设备id
     */
    private String deviceIds;
}
