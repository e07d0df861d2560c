/*
 * Handles staff groups and their membership rows, and keeps a group status field that changes with
 * membership and policy syncs. Adding or removing members sets the group's status to "2", while
 * syncAccessPolicy sets it to "1" and pushes every policy linked to the group through
 * AccessPolicyService.syncPolicy. The remaining methods pass straight through to the two mappers.
 */
package com.dratator.mhy.service.impl;

import cn.hutool.core.collection.CollUtil;

import com.hxmz.api.IImagesService;
import com.dratator.common.exception.BusinessException;
import com.dratator.mhy.dto.Group4StaffDto;
import com.dratator.mhy.dto.StaffGroupDto;
import com.dratator.mhy.entity.AccessPolicy;
import com.dratator.mhy.entity.StaffGroup;
import com.dratator.mhy.entity.StaffGroupS;
import com.dratator.mhy.mapper.AccessPolicyMapper;
import com.dratator.mhy.mapper.StaffGroupMapper;
import com.dratator.mhy.mapper.StaffGroupSMapper;
import com.dratator.mhy.service.AccessPolicyService;
import com.dratator.mhy.service.StaffGroupService;
import com.dratator.mhy.util.SecurityUtils;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class StaffGroupServiceImpl implements StaffGroupService {

    @Autowired
    StaffGroupMapper groupMapper;

    @Autowired
    IImagesService imagesService;

    @Autowired
    StaffGroupSMapper staffGroupSMapper;

    @Autowired
    AccessPolicyService accessPolicyService;

    @Autowired
    AccessPolicyMapper accessPolicyMapper;

    @Override
    public List<StaffGroupDto> selectStaffGroup(StaffGroup staffGroup) {

        return groupMapper.selectStaffGroup(staffGroup);
    }

    @Override
    public StaffGroupDto selectStaffGroup8Name(StaffGroup staffGroup) {
        return groupMapper.selectStaffGroup8Name(staffGroup);
    }

    @Override
    public int insertStaffGroup(StaffGroup staffGroup) {
        // New groups start with status "1" and deleteStatus "0", whatever the caller set.
        staffGroup.setStatus("1");
        staffGroup.setCreateTime(new Date());
        staffGroup.setDeleteStatus("0");
        return groupMapper.insert(staffGroup);
    }

    @Override
    public int deleteStaffGroupById(Integer id) {
        return groupMapper.deleteByPrimaryKey(id);
    }

    @Override
    public int updateStaffGroup(StaffGroup staffGroup) {
        // Only the group name and classify id are taken from the input, and the update user and
        // time are stamped; an unknown id makes selectByPrimaryKey return null, and the next line
        // then throws NullPointerException.
        StaffGroup old = groupMapper.selectByPrimaryKey(staffGroup.getId());
        old.setGroupName(staffGroup.getGroupName());
        old.setUpdateBy(SecurityUtils.getUserName());
        old.setClassifyId(staffGroup.getClassifyId());
        old.setUpdateTime(new Date());
        return groupMapper.updateByPrimaryKey(old);
    }

    @Override
    public StaffGroup selectStaffGroupById(Integer id) {
        return groupMapper.selectByPrimaryKey(id);
    }

    @Override
    public List<StaffGroupS> selectStaffGroupS(StaffGroupS staffGroupS) {
        return staffGroupSMapper.selectBySelf(staffGroupS);
    }

    @Override
    public void addGroupS(StaffGroupS staffGroupS) {
        // The given object is used as the filter, and a row is inserted only when nothing matches,
        // so repeating a call does not add duplicates; the group status changes only when an
        // insert happens.
        List<StaffGroupS> existGroup = staffGroupSMapper.selectBySelf(staffGroupS);
        if (CollUtil.isEmpty(existGroup)) {
            staffGroupSMapper.insert(staffGroupS);

            // The group is loaded after the insert, so an unknown group id fails here after the
            // membership row is already written.
            StaffGroup staffGroup = groupMapper.selectByPrimaryKey(staffGroupS.getGroupId());
            staffGroup.setStatus("2");
            groupMapper.updateByPrimaryKey(staffGroup);
        }
    }

    @Override
    public void syncAccessPolicy(Integer groupId) {
        // With no policies for the group, a BusinessException is thrown and the group status is
        // left unchanged.
        List<AccessPolicy> accessPolicies = accessPolicyMapper.selectByGroupId(groupId);
        if (CollUtil.isNotEmpty(accessPolicies)) {
            StaffGroup staffGroup = groupMapper.selectByPrimaryKey(groupId);
            // The status is set to "1" before the policies are pushed, and selOtherInfo is called
            // once on the whole list before syncPolicy runs for each policy with true.
            staffGroup.setStatus("1");
            groupMapper.updateByPrimaryKey(staffGroup);
            accessPolicyService.selOtherInfo(accessPolicies);
            accessPolicies.stream().forEach(accessPolicy -> {
                accessPolicyService.syncPolicy(accessPolicy,true);
            });
        } else {
            throw new BusinessException("没有匹配到策略");
        }
    }

    @Override
    public void delGroupS(StaffGroupS staffGroupS) {
        // Every row matching the filter is deleted one at a time by id, and the group status
        // becomes "2" only if at least one row matched.
        List<StaffGroupS> existGroup = staffGroupSMapper.selectBySelf(staffGroupS);
        if (CollUtil.isNotEmpty(existGroup)) {
            existGroup.stream().forEach(member -> {
                staffGroupSMapper.deleteByPrimaryKey(member.getId());
            });
            StaffGroup staffGroup = groupMapper.selectByPrimaryKey(staffGroupS.getGroupId());
            staffGroup.setStatus("2");
            groupMapper.updateByPrimaryKey(staffGroup);
        }
    }

    @Override
    public List<Group4StaffDto> selectGroup5Staff(Group4StaffDto group4StaffDto) {
        return groupMapper.selectGroup5Staff(group4StaffDto);
    }

}
