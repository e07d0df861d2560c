/*
 * StaffGroup plus a required staffId, two Boolean flags and a count. Lombok's @Data and @ToString
 * here leave the inherited StaffGroup fields out of equals and toString.
 */
package com.dratator.mhy.dto;

import com.dratator.mhy.entity.StaffGroup;

import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class Group4StaffDto extends StaffGroup {

    @NotNull(message = "员工id不能为空")
    private Integer staffId;

    private Boolean isStaff;

    private Boolean isSel;

    private Integer relatedNum;
}
