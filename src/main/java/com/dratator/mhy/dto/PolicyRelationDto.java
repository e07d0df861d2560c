/*
 * Query filter for policies tied to a staff member, optionally narrowed by policy name and a list
 * of classify ids, and paged by page number and size.
 */
package com.dratator.mhy.dto;

import java.util.List;

import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

/**
 * Only staffId is constrained, so the name, id list and paging fields may all be null when
 * validated.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@Accessors(chain = true)
public class PolicyRelationDto {
    /**
     * staffId
     */
    @NotNull
    private Integer staffId;
    /**
     * 政策文件
     */
    private String policyName;
    /**
     * classfy集合
     */
    private List<String> classifyIds;
    /**
     * 页码
     */
    private Integer pageNo;
    /**
     * pageSize
     */
    private Integer pageSize;
}
