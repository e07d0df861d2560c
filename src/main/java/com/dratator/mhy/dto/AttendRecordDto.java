/*
 * One person's attendance for a day: platform id, employee number, domain number, name, date, and
 * start and end times with their devices, all as strings. Lombok builder and chained setters allow
 * fluent construction.
 */
package com.dratator.mhy.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

/**
 * 考勤记录
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Accessors(chain = true)
public class AttendRecordDto {

    /**
     * 平台人员id
     */
    private String personId;

    /**
     * 工号
     */
    private String employeeId;

    private String domainNumber;

    private String employeeName;

    private String attendDate;

    private String timeStart;

    private String timeEnd;

    private String deviceStart;

    private String deviceEnd;
}
