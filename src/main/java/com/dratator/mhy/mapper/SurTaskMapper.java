/*
 * MyBatis mapper for attendance task groups and the user-to-group links held as SysUserTask.
 * Single-row writes sit beside list-based batch writes and a void sync call that takes a whole
 * list. User links can be deleted by user id and inserted in bulk, and two no-argument queries
 * read back all task ids and all user links.
 */
package com.dratator.mhy.mapper;

import com.dratator.mhy.entity.SurTask;
import com.dratator.mhy.entity.SysUserTask;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

@Mapper
@Repository
public interface SurTaskMapper {
    //查询考勤组列表
    List<SurTask> selectSurTask(SurTask surTask);

    //查询所有考勤班组
    List<SurTask> selectAllTask();

    //查询用户id对应班组id
    List<Long> selectSurTaskByUserId(long id);

    //插入指定考勤班组
    int insertSurTask(SurTask surTask);

    //删除指定id考勤班组关系
    int deleteSurTaskById(int id);

    //删除用户id对应关系
    int deleteSurTaskByUserId(long id);

    //更新指定考勤班组
    int updateSurTask(SurTask surTask);

    //同步考勤班组数据
    void synSurTask(List<SurTask> surTask);

    //批量插入用户班组关系
    int batchUserTask(List<SysUserTask> userTask);

    //批量处理考勤班组
    int batchSurTask(List<SurTask> surTask);

    /**
     * Returns task ids as Strings, although the user lookup above yields Long ids.
     */
    List<String> selectTaskIds();

    List<SysUserTask> selectUserTask();
}
