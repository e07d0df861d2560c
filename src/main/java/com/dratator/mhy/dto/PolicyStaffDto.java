/*
 * Carries a policy id, a staff id and an isRelation flag stating whether that pair is linked.
 */
package com.dratator.mhy.dto;

import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.Accessors;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@Accessors(chain = true)
@ToString
public class PolicyStaffDto {

    /**
     * id has no constraint and may be null, unlike the three fields below, which validation
     * requires.
     */
    private Integer id;
    /**
     * 政策id
     */
    @NotNull
    private Integer policyId;
    /**
     * staffId
     */
    @NotNull
    private Integer staffId;
    /**
     * 是否关联
     */
    @NotNull
    private Boolean isRelation;
}
