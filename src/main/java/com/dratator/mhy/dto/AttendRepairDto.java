/*
 * A batch of attendance records supplementing one date, tagged with a version and a flag for the
 * last batch.
 */
package com.dratator.mhy.dto;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 考勤补数据
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AttendRepairDto {

    private String attendDate;

    /**
     * 补数据版本
     */
    private String attendVersion;

    /**
     * 是否最后一次补数据
     */
    private Boolean isMax;

    @Builder.Default
    private List<AttendRecordDto> attendList = new ArrayList<>();
}
