/*
 * Declares StaffGroup create, read, update and delete, adding and removing memberships through
 * StaffGroupS records, and an access-policy sync for one group id.
 */
package com.dratator.mhy.service;

import com.dratator.mhy.dto.Group4StaffDto;
import com.dratator.mhy.dto.StaffGroupDto;
import com.dratator.mhy.entity.StaffGroup;
import com.dratator.mhy.entity.StaffGroupS;

import java.util.List;

public interface StaffGroupService {
    List<StaffGroupDto> selectStaffGroup(StaffGroup staffGroup);

    /**
     * Returns a single StaffGroupDto for a filter, where selectStaffGroup returns a list.
     */
    StaffGroupDto selectStaffGroup8Name(StaffGroup staffGroup);

    int insertStaffGroup(StaffGroup staffGroup);

    int deleteStaffGroupById(Integer id);

    int updateStaffGroup(StaffGroup staffGroup);

    StaffGroup selectStaffGroupById(Integer gId);

    List<StaffGroupS> selectStaffGroupS(StaffGroupS staffGroupS);

    void addGroupS(StaffGroupS staffGroupS);

    void syncAccessPolicy(Integer groupId);

    void delGroupS(StaffGroupS staffGroupS);

    List<Group4StaffDto> selectGroup5Staff(Group4StaffDto group5Staff);

}
