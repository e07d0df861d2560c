/*
 * Carries paging, sorting, search and audit fields for query and entity objects.
 * BaseController.startPage reads pageNum, pageSize, orderByColumn and isAsc from it. Table-mapped
 * subclasses exclude all these properties from their columns. Both dates serialize as yyyy-MM-dd
 * HH:mm:ss in GMT+8.
 */
package com.dratator.common.entity;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import lombok.Data;

/**
 * Entity基类: 分页、排序与审计字段
 */
@Data
public class BaseEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 当前页 */
    private Integer pageNum;
    /** 每页条数 */
    private Integer pageSize;
    /** 排序列 */
    private String orderByColumn;
    /** 排序方向 asc/desc */
    private String isAsc;
    /** 搜索值 */
    private String searchValue;
    /** 创建者 */
    private String createBy;
    /** 创建时间 */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date createTime;
    /** 更新者 */
    private String updateBy;
    /** 更新时间 */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date updateTime;
    /** 备注 */
    private String remark;
    /** 请求参数 */
    private Map<String, Object> params = new HashMap<>();
    /** 操作对象 */
    private String operatedName;
}
