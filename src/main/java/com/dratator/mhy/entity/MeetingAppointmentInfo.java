/*
 * Models a meeting appointment for both JPA (@Entity, @Id) and MyBatis-Plus, excluding the same
 * inherited BaseEntity properties as the other entities. Invited employees form a one-to-many
 * relation owned by the meetingAppointmentInfo field of MeetingEmployee, saved by cascade on
 * persist and loaded eagerly. Device IDs are an eagerly loaded element collection. Builder.Default
 * keeps both sets non-null and isAllSign false when built through the builder, and the setters
 * return this for chaining. Status is stored by its enum ordinal, so reordering the MeetingStatus
 * constants would change what saved values mean.
 */
package com.dratator.mhy.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.dratator.common.entity.BaseEntity;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.OneToMany;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.Accessors;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * @ClassName MeetingAppointmentInfo.java
 * @Description 会议预约信息
 */
@Entity
@TableName(
        excludeProperty = {"pageNum", "pageSize", "orderByColumn", "isAsc", "searchValue", "createBy", "createTime", "updateBy", "updateTime", "remark", "params", "operatedName"}
)
@JsonIgnoreProperties
@Builder
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Accessors(chain = true)
public class MeetingAppointmentInfo extends BaseEntity {
    // No @GeneratedValue is declared, so JPA expects this String key to be assigned before the
    // entity is persisted.
    @Id
    private String id;
    /**
     * 预约号
     */
    private String appointmentNo;
    /**
     * 员工信息（被邀约列表）
     */
    @OneToMany(cascade = CascadeType.PERSIST, mappedBy = "meetingAppointmentInfo", fetch = FetchType.EAGER)
    @Builder.Default
    private Set<MeetingEmployee> meetingEmployee = new HashSet<>();
    /**
     * 设备ID信息
     */
    @ElementCollection(fetch = FetchType.EAGER)
    @Builder.Default
    private Set<String> deviceIds = new HashSet<>();
    /**
     * 会议日期
     */
    private String meetingDate;
    /**
     * 会议开始时间
     */
    private String startTime;
    /**
     * 会议结束时间
     */
    private String endTime;
    /**
     * 会议室
     */
    private String roomName;
    /**
     * 策略id
     */
    private String policyId;

    /**
     * 策略名称
     */
    private String policyName;

    /**
     * 特征
     */
    private String trait;
    /**
     * 会议状态
     */
    @Enumerated(EnumType.ORDINAL)
    private MeetingStatus status;

    //0 正常 1 已删除
    private Integer isDel;

    /**
     * 是否全签到
     */
    @Builder.Default
    private Boolean isAllSign = false;


    /**
     * 会议状态
     */
    public enum MeetingStatus {
        /**
         * 待开始
         */
        WAITING,
        /**
         * 进行中
         */
        DOING,
        /**
         * 已完成
         */
        FINISH,
        /**
         * 未开始
         */
        UNBORN,
    }
}
