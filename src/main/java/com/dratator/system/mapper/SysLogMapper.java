/*
 * MyBatis-Plus mapper for SysLog: the generic CRUD methods plus one list query that takes a SysLog
 * as its criteria.
 */
package com.dratator.system.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.dratator.system.entity.SysLog;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

@Mapper
@Repository
public interface SysLogMapper extends BaseMapper<SysLog> {

    List<SysLog> selectLogList(SysLog sysLog);
}
