/*
 * MyBatis-Plus mapper for sys_role with only the generic CRUD inherited from BaseMapper.
 */
package com.dratator.system.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.dratator.system.entity.SysRole;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

@Mapper
@Repository
public interface SysRoleMapper extends BaseMapper<SysRole> {
}
