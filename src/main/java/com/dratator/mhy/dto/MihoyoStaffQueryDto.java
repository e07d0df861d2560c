/*
 * Staff lookup by employee number or domain account, on top of the timestamp and token.
 */
package com.dratator.mhy.dto;

import lombok.Data;

/**
 * 按工号或域账号查询员工
 */
@Data
public class MihoyoStaffQueryDto extends ApiBaseQuery {

    private String empNo;

    private String domain;
}
