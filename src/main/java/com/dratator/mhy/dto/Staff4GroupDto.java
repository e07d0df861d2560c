/*
 * Extends the Staff entity with group fields, using Lombok constructors and accessors.
 */
package com.dratator.mhy.dto;

import com.dratator.mhy.entity.Staff;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import javax.validation.constraints.NotNull;

@Data
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(callSuper = false)
public class Staff4GroupDto extends Staff {

    /**
     * A null groupId fails only when Bean Validation is actually run.
     */
    @NotNull(message = "分组id不能为空")
    private Integer groupId;

    /**
     * Generated equals and hashCode compare only these subclass fields, because callSuper is
     * false.
     */
    private Boolean isGroup;

    private Boolean isSel;

    private Integer relatedNum;

}
