/*
 * Plain label/value pair; Lombok @Data generates getters, setters, equals and hashCode.
 */
package com.dratator.mhy.vo;

import lombok.Data;

/**
 * 下拉选项
 */
@Data
public class KeyMapVo {
    private String label;
    private String value;
}
