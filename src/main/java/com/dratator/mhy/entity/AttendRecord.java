/*
 * MyBatis-Plus entity for table attend_record. It holds one person's attendance: date, employee id
 * and name, punch record id, and sign-in image, device name and id, time and similarity. It
 * extends BaseEntity so it can carry paging and sorting input. excludeProperty keeps every
 * inherited field out of the generated SQL, so none is read or written as a column.
 */
package com.dratator.mhy.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.dratator.common.entity.BaseEntity;
import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 考勤记录
 */
@TableName(value = "attend_record", excludeProperty = {"pageNum", "pageSize", "orderByColumn", "isAsc", "searchValue", "createBy", "createTime",
        "updateBy", "updateTime", "remark", "params", "operatedName"})
@EqualsAndHashCode(callSuper = false)
@Data
public class AttendRecord extends BaseEntity {
    // Key generated by the database on insert.
    @TableId(value = "id", type = IdType.AUTO)
    private Long id;
    /**
     * 考勤日期
     */
    private String attendDate;
    /**
     * 员工id
     */
    private String employeeId;
    /**
     * 员工姓名
     */
    private String employeeName;
    /**
     * 打卡记录id
     */
    private String attendId;
    /**
     * 上班打卡图片
     */
    private String signInCropImage;
    /**
     * 上班打卡设备名称
     */
    private String signInDeviceName;
    /**
     * 上班打卡设备id
     */
    private String signInDeviceId;
    /**
     * 上班打卡时间
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date signInTime;
    /**
     * 上班打卡相似度
     */
    private String signInSimilarity;
}
