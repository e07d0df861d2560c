/*
 * Services survey tasks and user-to-task assignments, and nearly every method passes straight
 * through to SurTaskMapper. The exception is batchUserTask, which first clears the existing tasks
 * of one user and then inserts the new assignment rows.
 */
package com.dratator.mhy.service.impl;

import com.dratator.mhy.entity.SurTask;
import com.dratator.mhy.entity.SysUserTask;
import com.dratator.mhy.mapper.SurTaskMapper;
import com.dratator.mhy.service.SurTaskService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SurTaskServiceImpl implements SurTaskService {

    @Autowired
    SurTaskMapper taskMapper;


    @Override
    public List<SurTask> selectSurTask(SurTask surTask) {
        return taskMapper.selectSurTask(surTask);
    }

    @Override
    public List<SurTask> selectAllTask() {
        return taskMapper.selectAllTask();
    }

    @Override
    public List<Long> selectSurTaskByUserId(long userId) {
        return taskMapper.selectSurTaskByUserId(userId);
    }

    @Override
    public int insertSurTask(SurTask surTask) {
        return taskMapper.insertSurTask(surTask);
    }

    @Override
    public int deleteSurTaskById(int id) {
        return taskMapper.deleteSurTaskById(id);
    }

    @Override
    public int updateSurTask(SurTask surTask) {
        return taskMapper.updateSurTask(surTask);
    }

    @Override
    public void synSurTask(List<SurTask> taskList) {
        taskMapper.synSurTask(taskList);
    }

    @Override
    public int deleteSurTaskByUserId(int userId) {
        return taskMapper.deleteSurTaskByUserId(userId);
    }

    @Override
    public int batchUserTask(List<SysUserTask> userTaskList) {
        // An empty list returns 0 without touching the data, and a null list throws
        // NullPointerException. Only the first entry's user is cleared before the batch insert, so
        // entries for other users are added without their old rows being removed. The mapper's
        // insert count is returned.
        if (userTaskList.size() != 0) {
            taskMapper.deleteSurTaskByUserId(userTaskList.get(0).getUserId());
            return taskMapper.batchUserTask(userTaskList);
        }
        return 0;
    }

    @Override
    public int batchSurTask(List<SurTask> surTask) {
        return taskMapper.batchSurTask(surTask);
    }

    @Override
    public List<String> selectTaskIds() {
        return taskMapper.selectTaskIds();
    }

    @Override
    public List<SysUserTask> selectUserTask() {
        return taskMapper.selectUserTask();
    }

}
