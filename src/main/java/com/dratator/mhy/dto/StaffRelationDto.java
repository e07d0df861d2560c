/*
 * Query parameters with a required policyId, optional staff name and number filters, and page
 * values; Lombok supplies a builder, chained setters and both constructors.
 */
package com.dratator.mhy.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

import javax.validation.constraints.NotNull;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Accessors(chain = true)
@Builder
public class StaffRelationDto {

    @NotNull
    private Integer policyId;

    private String staffName;

    private String staffNumber;

    private Integer pageNo;

    private Integer pageSize;

}
