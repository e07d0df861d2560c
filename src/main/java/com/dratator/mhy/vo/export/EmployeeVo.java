/*
 * Holds one employee's six string fields, with Lombok generating accessors, equality, toString,
 * both constructors and a builder.
 */
package com.dratator.mhy.vo.export;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The builder depends on the all-arguments constructor, since declaring a no-arguments constructor
 * stops Lombok from generating one for it.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class EmployeeVo {

    /**
     * 员工编号
     */
    private String employeeId;

    private String name;

    private String domainNo;

    private String serialNumber;

    private String cardNumber;

    private String deleteStatus;

}
