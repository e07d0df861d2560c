/*
 * Carries one record of an employee passing a device, with the time kept as a string. Lombok
 * generates accessors, a builder and both constructors, and setters return this for chaining.
 */
package com.dratator.mhy.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@Accessors(chain = true)
public class EmployeePassageVo {

        /**
         * 员工姓名
         */
        private String employeeName;

        /**
         * 员工编号
         */
        private String serialNumber;

        /**
         * 设备名称
         */
        private String deviceName;

        /**
         * 通行时间
         */
        private String passageTime;

}
