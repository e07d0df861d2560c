/*
 * MyBatis mapper for StaffGroupS rows, offering single and batch delete, key and example lookups,
 * and a key query by group id and staff id.
 */
package com.dratator.mhy.mapper;

import com.dratator.mhy.entity.StaffGroupS;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Mapper
@Repository
public interface StaffGroupSMapper {
    int deleteByPrimaryKey(Integer id);

    int deleteByPrimaryKeys(@Param("ids") List<Integer> ids);

    int insert(StaffGroupS record);

    int updateByPrimaryKey(StaffGroupS record);

    StaffGroupS selectByPrimaryKey(Integer id);

    List<StaffGroupS> selectAll();

    List<StaffGroupS> selectBySelf(StaffGroupS staffGroupS);

    /**
     * Returns a list, so zero or several keys may match; the two unannotated arguments are reached
     * as param1 and param2.
     */
    List<Integer> getPrimaryKeyByGroupIdAndStaffId(Integer groupId,Integer staffId);
}
