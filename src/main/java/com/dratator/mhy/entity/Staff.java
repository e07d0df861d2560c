/*
 * MyBatis-Plus entity for table staff: name, employee and card numbers, domain account, platform
 * person and department ids, data source, group id and group names. Lombok supplies the builder
 * and both constructors. The builder sets only the fields declared here, not the paging fields
 * inherited from BaseEntity. As with the other tables, every inherited field is kept out of the
 * SQL.
 */
package com.dratator.mhy.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.dratator.common.entity.BaseEntity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * 员工
 */
@TableName(value = "staff", excludeProperty = {"pageNum", "pageSize", "orderByColumn", "isAsc", "searchValue", "createBy", "createTime",
        "updateBy", "updateTime", "remark", "params", "operatedName"})
@EqualsAndHashCode(callSuper = false)
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class Staff extends BaseEntity {
    @TableId(value = "id", type = IdType.AUTO)
    private Long id;
    /**
     * 姓名
     */
    private String name;
    /**
     * 工号
     */
    private String serialNumber;
    /**
     * 卡号
     */
    private String ytNumber;
    /**
     * 域账号
     */
    private String domainNo;
    /**
     * 智能侧人员id
     */
    private String employeeId;
    /**
     * 数据来源
     */
    private String dataSrc;
    /**
     * 智能侧部门id
     */
    private String departmentId;
    /**
     * 分组id(查询条件)
     */
    private Integer groupId;
    /**
     * 员工策略
     */
    private String groupNames;
}
