/*
 * Declares MyBatis data access for AccessDevice rows. MyBatis-Plus BaseMapper supplies generic
 * CRUD, and the extra methods are bound to mapped statements of the same name; two of them
 * translate between an Integer policy id and String device ids, returning lists in both
 * directions.
 */
package com.dratator.mhy.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.dratator.mhy.entity.AccessDevice;
import com.dratator.mhy.vo.MeetingAppointmentVo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

@Mapper
@Repository
public interface AccessDeviceMapper extends BaseMapper<AccessDevice> {
    int deleteByPrimaryKey(Integer id);

    /**
     * Redeclares BaseMapper's insert; like the other writes here, its int result is the affected
     * row count.
     */
    @Override
    int insert(AccessDevice record);

    AccessDevice selectByPrimaryKey(Integer id);
    List<AccessDevice> selectAll();
    List<AccessDevice> selectBySelf(AccessDevice t);
    int updateByPrimaryKey(AccessDevice record);

    int deleteBySelf(AccessDevice t);
    //根据策略ID获取对应device_id
    List<String> getDeviceIdByAccessId(Integer id);
    //根据设备ID获取对应策略ID
    List<Integer> getAccessIdByDeviceId(String deviceId);
    /**
     * Takes no argument, so the rule for which appointments count as current is fixed inside its
     * statement.
     */
    List<MeetingAppointmentVo> getCurrentAppointment();
}
