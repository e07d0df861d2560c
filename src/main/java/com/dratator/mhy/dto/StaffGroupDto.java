/*
 * Adds a relatedNum count to StaffGroup, and generated equality compares only relatedNum, not the
 * inherited fields.
 */
package com.dratator.mhy.dto;

import com.dratator.mhy.entity.StaffGroup;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(callSuper=false)
public class StaffGroupDto extends StaffGroup {

    private Integer relatedNum;

}
