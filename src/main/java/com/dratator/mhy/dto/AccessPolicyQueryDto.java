/*
 * Query body that needs only ApiBaseQuery's timestamp and token.
 */
package com.dratator.mhy.dto;

import lombok.Data;

@Data
public class AccessPolicyQueryDto extends ApiBaseQuery {

}
