/*
 * Lombok data holder pairing a policy id with its name, built by builder or constructors.
 */
package com.dratator.mhy.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class MeetingAppointmentReturn {

    private String policyId;

    private String policyName;
}
