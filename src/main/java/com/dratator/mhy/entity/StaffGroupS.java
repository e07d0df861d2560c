/*
 * Join row linking one staff group to one staff member by their ids.
 */
package com.dratator.mhy.entity;

import lombok.Data;

/**
 * 员工分组与员工关系
 */
@Data
public class StaffGroupS {
    private Integer id;
    /**
     * 分组id
     */
    private Integer groupId;
    /**
     * 员工id
     */
    private Integer staffId;
}
