package com.dratator.system.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.dratator.common.entity.BaseEntity;
import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

import lombok.Data;

/**
 * 操作日志 sys_log, 被操作人 operatedName 来自 BaseEntity
 */
@TableName(value = "sys_log", excludeProperty = { "pageNum", "pageSize", "orderByColumn", "isAsc", "searchValue",
        "createBy", "createTime", "updateBy", "updateTime", "remark", "params" })
@Data
public class SysLog extends BaseEntity {

    @TableId(value = "id", type = IdType.AUTO)
    private Long id;

    /** 事件描述 */
    private String title;

    /** 操作类型, BusinessType 的 ordinal */
    private Integer businessType;

    /** 方法名称 */
    private String method;

    /** 请求方式 */
    private String requestMethod;

    /** 操作人 */
    private String operName;

    /** IP地址 */
    private String operIp;

    /** 请求参数 */
    private String operParam;

    /** 返回结果 */
    private String jsonResult;

    /** 状态, BusinessStatus 的 ordinal */
    private Integer status;

    /** 错误消息 */
    private String errorMsg;

    /** 图片id */
    private String img;

    /** 操作时间, 入库时由数据库生成 */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date operTime;

    /** 查询: 开始时间 */
    @TableField(exist = false)
    private String beginTime;

    /** 查询: 结束时间 */
    @TableField(exist = false)
    private String endTime;
}
