/*
 * JPA entity holding one meeting-creation record for a policy: its request, expiry and success
 * times, a send flag, a status with retry count and error text, and the booked meeting's people,
 * devices, date, times and room.
 */
package com.dratator.mhy.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.Accessors;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

@Getter
@Setter
@Builder
@Accessors(chain = true)
@NoArgsConstructor
@AllArgsConstructor
@Entity
@JsonIgnoreProperties
public class MeetingCreate {
    @Id
    @GeneratedValue
    private Long id;
    @Column(length = 60)
    private String policyId;
    @Column(length = 200)
    private String policyName;
    /**
     * Times are kept as text of at most 20 characters, not as date types.
     */
    @Column(length = 20)
    private String requestTime;
    @Column(length = 20)
    private String expireTime;
    @Column(length = 20)
    private String successTime;
    private Boolean isSend;
    /**
     * Stored as the constant's position, e.g. ERROR as 2, so reordering or inserting constants
     * changes what saved rows mean.
     */
    @Enumerated(EnumType.ORDINAL)
    private MeetingCreateStatus status;//接受状态
    private Integer retry;//重试次数
    @Column(length = 2000)
    private String errorMsg;//错误内容
    @Column(length = 50)
    private String appointmentNo;//预约单号

    /**
     * All employee IDs share this one column, so together they must fit in 4000 characters.
     */
    @Column(length = 4000)
    private String employeeIds;//人员ID
    @Column(length = 300)
    private String deviceIds;//设备ID
    @Column(length = 20)
    private String meetingDate;//会议日期
    @Column(length = 20)
    private String trait;//预约特征
    @Column(length = 20)
    private String startTime;//开始时间
    @Column(length = 20)
    private String endTime;//结束时间
    @Column(length = 100)
    private String roomName;//会议室名称

    public enum MeetingCreateStatus {
        BORN,SUCCESS,ERROR,RETRY,DIE,CANCEL
    }
}
