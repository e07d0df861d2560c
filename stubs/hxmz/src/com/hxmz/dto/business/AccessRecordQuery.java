// Stand-in for the face-recognition / access-control platform's SDK.
package com.hxmz.dto.business;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

/** Unset filters match all; startTime and endTime (UTC) bound the record time, both inclusive. */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Accessors(chain = true)
public class AccessRecordQuery {
    private String personId;
    private String personType;
    private String[] deviceIds;
    private String[] passResults;
    private String startTime;
    private String endTime;
}
