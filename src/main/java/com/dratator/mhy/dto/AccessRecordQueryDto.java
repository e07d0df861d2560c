/*
 * Timestamp-only query body; Java serialization skips its token field.
 */
package com.dratator.mhy.dto;

import lombok.Data;

/**
 * 不继承ApiBaseQuery：token为transient，不计入验签拼接的字段值
 */
@Data
public class AccessRecordQueryDto {

    private String time;

    private transient String token;
}
