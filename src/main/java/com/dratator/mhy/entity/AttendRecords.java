/*
 * Holds one person's daily attendance record: the clock-in and clock-out time, the camera and the
 * similarity for each, and the person's ids and name. JPA maps it as an entity, and MyBatis-Plus
 * is told to skip the listed property names. Lombok generates the accessors, and setters return
 * the object so calls can be chained. toAttendRecordDto turns a record into the DTO used
 * elsewhere.
 */
package com.dratator.mhy.entity;

import cn.hutool.core.bean.BeanUtil;

import com.baomidou.mybatisplus.annotation.TableName;
import com.dratator.mhy.dto.AttendRecordDto;

import lombok.Data;
import lombok.experimental.Accessors;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/**
 * 每日考勤打卡记录
 */
@Data
@Entity
@Accessors(chain = true)
@TableName(excludeProperty = {"pageNum", "pageSize", "orderByColumn", "isAsc", "searchValue", "createBy", "createTime", "updateBy",
        "updateTime", "remark", "params", "operatedName"})
public class AttendRecords {

    // The id is assigned on insert by JPA's default AUTO strategy, so new records should leave it
    // null.
    @Id
    @GeneratedValue
    private Long id;
    /**
     * 考勤时间
     */
    @Column(length = 20)
    private String attendDate;
    /**
     * 人员id
     */
    @Column(length = 40)
    private String personId;
    /**
     * 员工工号
     */
    @Column(length = 40)
    private String employeeId;
    /**
     * 员工姓名
     */
    @Column(length = 100)
    private String employeeName;
    /**
     * 序列号
     */
    @Column(length = 40)
    private String serialNumber;
    /**
     * 打卡记录id
     */
    @Column(length = 40)
    private String attendId;
    /**
     * 人员上班打卡图片
     */
    @Column(length = 40)
    private String signInCropImage;
    /**
     * 上班打卡摄像头id
     */
    @Column(length = 40)
    private String signInDeviceId;
    /**
     * 上班打卡摄像头名称
     */
    @Column(length = 100)
    private String signInDeviceName;
    /**
     * 上班打卡通道相似度
     */
    private String signInSimilarity;
    /**
     * 人员下班打卡图片
     */
    @Column(length = 40)
    private String signOutCropImage;
    /**
     * 下班打卡摄像头id
     */
    @Column(length = 40)
    private String signOutDeviceId;
    /**
     * 下班打卡摄像头名称
     */
    @Column(length = 100)
    private String signOutDeviceName;
    /**
     * 下班打卡通道相似度
     */
    private String signOutSimilarity;
    /**
     * 人员上班打卡时间
     */
    @Column(length = 20)
    private String startTime;
    /**
     * 人员下班打卡时间
     */
    @Column(length = 20)
    private String endTime;
    /**
     * 数据版本
     */
    @Column
    private Integer dataVersion;

    public AttendRecordDto toAttendRecordDto() {
        AttendRecordDto attendRecordDto = new AttendRecordDto();
        // Copies every property whose name and type match in the DTO; fields that go by other
        // names in the DTO stay unset until the next statement.
        BeanUtil.copyProperties(this, attendRecordDto);
        // Fills the DTO's differently named fields from the start and end times and camera names,
        // after the bulk copy so the copy cannot overwrite them.
        attendRecordDto
                .setTimeStart(this.getStartTime())
                .setTimeEnd(this.getEndTime())
                .setDeviceStart(this.getSignInDeviceName())
                .setDeviceEnd(this.getSignOutDeviceName());
        return attendRecordDto;
    }
}
