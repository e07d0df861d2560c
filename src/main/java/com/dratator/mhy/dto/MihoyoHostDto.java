/*
 * Holds three host strings keyed test, uat and prod; chained setters return this, so several
 * assignments fit in one expression.
 */
package com.dratator.mhy.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * 米を呼ぶhost情報
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@Accessors(chain = true)
@ToString
public class MihoyoHostDto {

    private String test;
    private String uat;
    private String prod;
}
