/*
 * Start and end dates of one relation's validity, keyed by its id.
 */
package com.dratator.mhy.dto;

import java.util.Date;

import lombok.Data;

/**
 * 策略人员关系有效期
 */
@Data
public class RelationValidDateDto {

    private Integer id;

    private Date validStartDate;

    private Date validEndDate;
}
