/*
 * Visitor query by job number, with page number and page size.
 */
package com.dratator.mhy.dto;

import lombok.Data;

@Data
public class MihoyoVisitorQuery extends ApiBaseQuery {

    /**
     * 工号
     */
    private String jobNo;

    private Integer pageNo;

    private Integer pageSize;
}
