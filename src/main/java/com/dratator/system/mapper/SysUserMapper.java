/*
 * User mapper: generic CRUD on sys_user plus one statement that clears a user's rows in
 * sys_user_role.
 */
package com.dratator.system.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.dratator.system.entity.SysUser;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

@Mapper
@Repository
public interface SysUserMapper extends BaseMapper<SysUser> {

    /**
     * Returns the number of role links removed, which is zero when the user had none.
     */
    @Delete("delete from sys_user_role where user_id = #{userId}")
    int deleteUserRole(Long userId);
}
