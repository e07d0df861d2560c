/*
 * Carries two employee IDs, with setters that return this for chaining and equality that ignores
 * ApiBaseQuery fields.
 */
package com.dratator.mhy.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@EqualsAndHashCode(callSuper = false)
public class StaffCopyAuthDto extends ApiBaseQuery {

    private String employId;

    private String employIdCopy;

}
