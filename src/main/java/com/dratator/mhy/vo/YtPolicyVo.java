/*
 * Pairs a policy's device and employee data with yt-prefixed counterparts; Lombok generates
 * builder, constructors and chainable accessors.
 */
package com.dratator.mhy.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

import java.util.List;

@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
@Accessors(chain = true)
public class YtPolicyVo {
    private String ytId;
    private String policyName;
    private String ytPolicyName;
    /**
     * Counts are separate fields, so nothing keeps deviceNum equal to the size of deviceIds.
     */
    private Integer deviceNum;
    private Integer ytDeviceNum;
    private Integer employeeNum;
    private Integer ytEmployeeNum;
    private List<String> deviceIds;
    private List<String> ytDeviceIds;
    private List<String> employeeIds;
    private List<String> ytEmployeeIds;
}
