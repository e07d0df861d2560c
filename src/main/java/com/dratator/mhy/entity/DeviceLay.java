/*
 * MyBatis-Plus entity for table device_lay: a face device's id and name and the id of its floor.
 * The inherited BaseEntity fields serve paging and filtering only; excludeProperty lists all
 * twelve so none maps to a column.
 */
package com.dratator.mhy.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.dratator.common.entity.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 人脸设备
 */
@TableName(value = "device_lay", excludeProperty = {"pageNum", "pageSize", "orderByColumn", "isAsc", "searchValue", "createBy", "createTime",
        "updateBy", "updateTime", "remark", "params", "operatedName"})
@EqualsAndHashCode(callSuper = false)
@Data
public class DeviceLay extends BaseEntity {
    @TableId(value = "id", type = IdType.AUTO)
    private Integer id;
    /**
     * 设备id
     */
    private String deviceId;
    /**
     * 设备名称
     */
    private String deviceName;
    /**
     * 楼层id
     */
    private Integer floorId;
}
