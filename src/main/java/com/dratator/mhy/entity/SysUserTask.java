package com.dratator.mhy.entity;

import lombok.Data;

/**
 * 用户与监控任务关系
 */
@Data
public class SysUserTask {
    /**
     * 用户id
     */
    private Long userId;
    /**
     * 监控任务id(sur_task.id)
     */
    private Long taskId;
    /**
     * 智能侧任务id
     */
    private String ytTaskId;
}
