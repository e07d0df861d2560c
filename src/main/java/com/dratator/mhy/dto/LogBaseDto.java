/*
 * Holds a single operatedName string with Lombok-generated accessors and toString.
 */
package com.dratator.mhy.dto;

import lombok.Data;

@Data
public class LogBaseDto {

    private String operatedName;
}
