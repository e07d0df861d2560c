/*
 * MyBatis-Plus entity for table floor with a database-generated id and a name; DeviceLay refers to
 * it through floorId. The inherited paging and audit fields are kept out of the mapping.
 */
package com.dratator.mhy.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.dratator.common.entity.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 楼层
 */
@TableName(value = "floor", excludeProperty = {"pageNum", "pageSize", "orderByColumn", "isAsc", "searchValue", "createBy", "createTime",
        "updateBy", "updateTime", "remark", "params", "operatedName"})
@EqualsAndHashCode(callSuper = false)
@Data
public class Floor extends BaseEntity {
    @TableId(value = "id", type = IdType.AUTO)
    private Integer id;
    /**
     * 楼层名称
     */
    private String floorName;
}
