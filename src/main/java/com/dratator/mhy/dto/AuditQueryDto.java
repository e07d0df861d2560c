package com.dratator.mhy.dto;

import com.dratator.common.entity.BaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 审计日志查询条件（分页、搜索值等取自BaseEntity）
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class AuditQueryDto extends BaseEntity {

}
