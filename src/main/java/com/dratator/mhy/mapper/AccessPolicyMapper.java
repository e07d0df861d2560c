/*
 * Mapper for access policies that extends MyBatis-Plus BaseMapper and adds lookups by key, by
 * ytId, by group id and by device ids, plus targeted column updates.
 */
package com.dratator.mhy.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.dratator.mhy.entity.AccessPolicy;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

@Mapper
@Repository
public interface AccessPolicyMapper extends BaseMapper<AccessPolicy> {

    int deleteByPrimaryKey(Integer id);
    AccessPolicy selectByPrimaryKey(Integer id);
    /**
     * Returns a single object, so MyBatis yields null when no row matches and throws
     * TooManyResultsException when several do.
     */
    AccessPolicy selectByYtId(String ytId);
    List<AccessPolicy> selectAll();
    List<AccessPolicy> selectBySelf(AccessPolicy t);
    int updateByPrimaryKey(AccessPolicy record);

    List<AccessPolicy> selectByGroupId(Integer groupId);

    int updateClassifyIdByPrimaryKey(Integer id, String classifyId);
    /**
     * 获取一般策略列表
     */
    List<AccessPolicy> getGeneralPolicies();

    /**
     * Same two-argument form; nonMeeting is a Boolean, so null can reach the statement.
     */
    int updateNonMeetingByYtId(String ytId, Boolean nonMeeting);
    //根据会议设备ID获取对应策略ID
    String getYtIdByMeetingDeviceIds(String deviceIds);
}
