/*
 * Request body with one Long id; bean validation rejects it when the id is null.
 */
package com.dratator.mhy.entity;

import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * 按id操作的请求体
 */
@Data
public class IdEntity {
    @NotNull(message = "id不能为空")
    private Long id;
}
