/*
 * Device query criteria built on ApiBaseQuery with one trait string. The Lombok builder sets only
 * trait.
 */
package com.dratator.mhy.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @ClassName DeviceQuery.java
 * @Description 设备查询条件
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DeviceQuery extends ApiBaseQuery {

    private String trait;

}
