/*
 * Holds one access policy, with Lombok generating accessors, equals, hashCode, toString, a builder
 * and both no-argument and all-argument constructors. The table annotation keeps the listed
 * property names out of MyBatis-Plus column mapping. Fields marked exist=false carry request or
 * view data, such as the group, employee, device and classify id lists and the relation count, and
 * MyBatis-Plus never reads them from or writes them to the table. When Bean Validation runs,
 * deviceIds must be non-null and non-empty, otherwise the policy fails with the configured
 * message.
 */
package com.dratator.mhy.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.dratator.common.entity.BaseEntity;

import java.util.List;

import javax.validation.constraints.NotEmpty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * (AccessPolicy)实体类
 */
@TableName(excludeProperty = { "pageNum", "pageSize", "orderByColumn", "isAsc", "searchValue", "createBy", "createTime",
        "updateBy", "updateTime", "remark", "params", "operatedName" })
@Data
@AllArgsConstructor
@Builder
@NoArgsConstructor
public class AccessPolicy extends BaseEntity {

    // The database assigns this id by auto-increment, so leave it null on insert; MyBatis-Plus
    // writes the generated key back into the field afterwards.
    @TableId(value = "id", type = IdType.AUTO)
    private Integer id;

    /**
     * 云为策略id
     */
    private String ytId;

    /**
     * 策略名称
     */
    private String name;

    /**
     * 云为策略名称
     */
    private String ytName;

    /**
     * 是否启用
     */
    private Integer enable;

    /**
     * 生效时间
     */
    private String startTime;

    /**
     * 过期时间
     */
    private String endTime;

    /**
     * 员工名称
     */
    private String employeeNames;

    /**
     * 设备名称
     */
    private String deviceNames;

    /**
     * 是否全周
     */
    private String isGeneral;

    /**
     * 开放日id
     */
    private String classifyId;

    /**
     * 是否开启非会议时间通行
     */
    private Integer nonMeeting;

    /**
     * 会议设备id
     */
    private String meetingDeviceIds;

    /**
     * 通行组id集合
     */
    @TableField(exist = false)
    private List<Integer> groupIds;

    /**
     * 员工id集合
     */
    @TableField(exist = false)
    private List<String> employeeIds;

    /**
     * 设备id集合
     */
    @TableField(exist = false)
    @NotEmpty(message = "请选择设备")
    private List<String> deviceIds;

    /**
     * 关联数量
     */
    @TableField(exist = false)
    private Integer relationCount;

    /**
     * 开放日id集合
     */
    @TableField(exist = false)
    private List<String> classifyIds;

    /**
     * 是否排除会议
     */
    @TableField(exist = false)
    private String excludeMetting;

}
