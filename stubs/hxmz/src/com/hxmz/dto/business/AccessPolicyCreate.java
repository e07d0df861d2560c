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
public class AccessPolicyCreate {
    private String name;
    private String[] deviceIds;
    private String[] employeeIds;
    private String[] employeeDepartmentIds;
    private Boolean enable;
    private ValidTime validTime;
}
