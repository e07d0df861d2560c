/*
 * Holds one staff member's link to a policy, with display details and a relation flag; Lombok
 * generates the builder, both constructors and chainable setters.
 */
package com.dratator.mhy.vo;

import com.fasterxml.jackson.annotation.JsonFormat;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

import java.util.Date;

@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
@Accessors(chain = true)
public class StaffRelationVo {
    private Integer id;
    private Integer policyId;
    private Integer staffId;
    private String policyName;
    private String staffName;
    private String staffNumber;
    private String staffPhoto;
    private Boolean isRelation;
    /**
     * Jackson writes and reads both dates to the minute in GMT+8, so seconds are dropped on
     * output.
     */
    @JsonFormat(pattern="yyyy-MM-dd HH:mm", timezone="GMT+8")
    private Date validStartDate;
    @JsonFormat(pattern="yyyy-MM-dd HH:mm", timezone="GMT+8")
    private Date validEndDate;
}
