/*
 * Serializable Lombok data holder that pairs a policy's name and person count with a second name
 * and count, and carries a list of employee IDs.
 */
package com.dratator.mhy.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.List;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class PolicyVerifyDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String policyName;

    private Integer personNum;

    private String ytPolicyName;

    private Integer ytPersonNum;

    private List<String> diffEmployeeIds;

}
