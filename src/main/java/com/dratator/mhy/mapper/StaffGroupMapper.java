/*
 * MyBatis mapper for staff groups. Listings by example and by name return StaffGroupDto views, and
 * the group-to-staff query takes and returns Group4StaffDto. Single-object lookups give null when
 * nothing matches and throw TooManyResultsException when several rows do.
 */
package com.dratator.mhy.mapper;

import com.dratator.mhy.dto.Group4StaffDto;
import com.dratator.mhy.dto.StaffGroupDto;
import com.dratator.mhy.entity.StaffGroup;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

@Mapper
@Repository
public interface StaffGroupMapper {
    //查询人员组
    List<StaffGroupDto> selectStaffGroup(StaffGroup staffGroup);

    //插入人员组
    int insert(StaffGroup record);

    //删除指定id人员组
    int deleteByPrimaryKey(Integer id);

    //根据id获取人员组
    StaffGroup selectByPrimaryKey(Integer id);

    //获取全部人员组
    List<StaffGroup> selectAll();

    //根据人员组名称查询
    StaffGroupDto selectStaffGroup8Name(StaffGroup staffGroup);

    //更新指定人员组
    int updateByPrimaryKey(StaffGroup record);

    //根据对应的人员组查找人员
    List<Group4StaffDto> selectGroup5Staff(Group4StaffDto group4StaffDto);
}
