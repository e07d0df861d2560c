/*
 * MyBatis-Plus entity for table visitor_info. It holds one visitor's platform id, name, card and
 * job numbers, organization, category, visit start and end times as text, and retrieval image ids.
 * Four fields marked exist = false never touch the table: the category name, and the device ids,
 * names and comma-joined device text. With excludeProperty covering the inherited fields, only the
 * ten declared columns are read and written.
 */
package com.dratator.mhy.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.dratator.common.entity.BaseEntity;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 访客信息
 */
@TableName(value = "visitor_info", excludeProperty = {"pageNum", "pageSize", "orderByColumn", "isAsc", "searchValue", "createBy", "createTime",
        "updateBy", "updateTime", "remark", "params", "operatedName"})
@EqualsAndHashCode(callSuper = false)
@Data
public class VisitorInfo extends BaseEntity {
    @TableId(value = "id", type = IdType.AUTO)
    private Long id;
    /**
     * 智能侧访客id
     */
    private String visitorId;
    /**
     * 姓名
     */
    private String name;
    /**
     * 卡号
     */
    private String cardNumber;
    /**
     * 工号
     */
    private String jobNo;
    /**
     * 组织
     */
    private String organization;
    /**
     * 人员属性
     */
    private String visitorCategory;
    /**
     * 访问开始时间
     */
    private String visitStartTime;
    /**
     * 访问结束时间
     */
    private String visitEndTime;
    /**
     * 检索图片id
     */
    private String retrievalImages;
    /**
     * 人员属性名称
     */
    @TableField(exist = false)
    private String visitorCategoryName;
    /**
     * 设备id集合
     */
    @TableField(exist = false)
    private List<String> deviceIds;
    /**
     * 设备名称集合
     */
    @TableField(exist = false)
    private List<String> deviceNames;
    /**
     * 设备名称(逗号分隔)
     */
    @TableField(exist = false)
    private String devices;
}
