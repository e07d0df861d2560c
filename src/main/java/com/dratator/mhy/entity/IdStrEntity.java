/*
 * Request body with one String id and no validation constraint.
 */
package com.dratator.mhy.entity;

import lombok.Data;

/**
 * 按字符串id操作的请求体
 */
@Data
public class IdStrEntity {
    private String id;
}
