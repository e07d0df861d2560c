/*
 * Carries only the fields inherited from ApiBaseQuery and adds none.
 */
package com.dratator.mhy.dto;

import lombok.Data;

@Data
public class GroupClassifyDto extends ApiBaseQuery {

}
