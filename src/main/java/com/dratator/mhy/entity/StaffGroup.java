/*
 * MyBatis-Plus entity for table staff_group: a named group of staff with a classify id, a status
 * and a delete status. status and deleteStatus are strings, so code compares values such as "1" or
 * "2" as text, not as numbers. Inherited paging fields are excluded from the mapping.
 */
package com.dratator.mhy.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.dratator.common.entity.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 员工分组
 */
@TableName(value = "staff_group", excludeProperty = {"pageNum", "pageSize", "orderByColumn", "isAsc", "searchValue", "createBy", "createTime",
        "updateBy", "updateTime", "remark", "params", "operatedName"})
@EqualsAndHashCode(callSuper = false)
@Data
public class StaffGroup extends BaseEntity {
    @TableId(value = "id", type = IdType.AUTO)
    private Integer id;
    /**
     * 分组名称
     */
    private String groupName;
    /**
     * 开放日id
     */
    private String classifyId;
    /**
     * 状态 1已同步策略 2人员有变更
     */
    private String status;
    /**
     * 删除状态
     */
    private String deleteStatus;
}
