/*
 * One staff-to-policy row: both ids, the policy name, a relation flag and the validity window of
 * the link.
 */
package com.dratator.mhy.vo;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

import lombok.Data;

/**
 * 员工关联策略
 */
@Data
public class PolicyRelationVo {
    private Integer id;
    private Integer policyId;
    private Integer staffId;
    private String policyName;
    private Boolean isRelation;
    /**
     * Jackson writes and reads this pattern in GMT+8 whatever the server zone, so seconds are
     * dropped.
     */
    @JsonFormat(pattern="yyyy-MM-dd HH:mm", timezone="GMT+8")
    private Date validStartDate;
    @JsonFormat(pattern="yyyy-MM-dd HH:mm", timezone="GMT+8")
    private Date validEndDate;
}
