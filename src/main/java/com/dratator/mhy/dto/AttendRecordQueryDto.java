/*
 * Attendance query over a date range on top of ApiBaseQuery. Its builder sets only startDate and
 * endDate; time and token need setters.
 */
package com.dratator.mhy.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 考勤查询条件，日期格式 yyyy-MM-dd
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AttendRecordQueryDto extends ApiBaseQuery {

    private String startDate;

    private String endDate;
}
