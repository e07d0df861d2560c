/*
 * Plain staff fields: platform id, name, domain account, employee number and card number.
 */
package com.dratator.mhy.dto;

import lombok.Data;

/**
 * 员工基本信息
 */
@Data
public class BaseStaff {

    private String employeeId;

    private String name;

    private String domainNo;

    /**
     * 工号
     */
    private String serialNumber;

    /**
     * 卡号
     */
    private String ytNumber;
}
