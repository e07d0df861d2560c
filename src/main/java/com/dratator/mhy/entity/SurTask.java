/*
 * Monitoring task with a local Long id, the platform task id and a name.
 */
package com.dratator.mhy.entity;

import lombok.Data;

/**
 * 监控任务
 */
@Data
public class SurTask {
    private Long id;
    /**
     * 智能侧任务id
     */
    private String taskId;
    /**
     * 任务名称
     */
    private String taskName;
}
