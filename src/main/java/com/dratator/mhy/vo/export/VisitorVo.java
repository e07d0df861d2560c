/*
 * Holds one visitor's six string fields, mirroring the employee record, with Lombok generating
 * accessors, equality, toString, both constructors and a builder.
 */
package com.dratator.mhy.vo.export;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Removing the all-arguments constructor would break the builder, because the no-arguments
 * constructor suppresses Lombok's own.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class VisitorVo {

    /**
     * 访客编号
     */
    private String visitorId;

    private String name;

    private String domainNo;

    private String serialNumber;

    private String cardNumber;

    private String deleteStatus;

}
