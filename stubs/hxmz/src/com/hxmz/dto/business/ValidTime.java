// Stand-in for the face-recognition / access-control platform's SDK.
package com.hxmz.dto.business;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ValidTime {
    /** HH:mm */
    private String startTime;
    private String endTime;
    /** 1 (Monday) to 7 (Sunday) */
    private Integer[] validWeekday;
}
