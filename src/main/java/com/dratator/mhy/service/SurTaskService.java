/*
 * Declares SurTask create, read, update and delete, SysUserTask user-to-task link rows, and bulk
 * batch and sync methods that take lists.
 */
package com.dratator.mhy.service;

import com.dratator.mhy.entity.SurTask;
import com.dratator.mhy.entity.SysUserTask;

import java.util.List;

public interface SurTaskService {

    List<SurTask> selectSurTask(SurTask task);

    List<SurTask> selectAllTask();

    List<Long> selectSurTaskByUserId(long userId);

    int insertSurTask(SurTask task);

    int deleteSurTaskById(int id);

    int updateSurTask(SurTask task);

    /**
     * Returns nothing, unlike the batch methods, which report an int.
     */
    void synSurTask(List<SurTask> list);

    int deleteSurTaskByUserId(int id);

    int batchUserTask(List<SysUserTask> sysTaskList);

    int batchSurTask(List<SurTask> objList);

    List<String> selectTaskIds();

    List<SysUserTask> selectUserTask();
}
