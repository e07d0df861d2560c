/*
 * User service contract: lookups, uniqueness checks that answer "0" or "1", a guard for the super
 * administrator, and writes that return affected row counts.
 */
package com.dratator.system.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.dratator.system.entity.SysUser;

import java.util.List;

/**
 * 用户业务; 唯一性校验返回 "0" 唯一, "1" 已存在
 */
public interface SysUserService extends IService<SysUser> {

    List<SysUser> selectUserList(SysUser user);

    SysUser selectUserById(Long id);

    SysUser selectUserByLoginName(String userName);

    String checkLoginNameUnique(String userName);

    /**
     * The phone and email checks leave out the user's own row when it carries an id, so an edit
     * does not clash with its own values.
     */
    String checkPhoneUnique(SysUser user);

    String checkEmailUnique(SysUser user);

    /**
     * 超级管理员(id 1)不允许操作, 否则抛出 BusinessException
     */
    void checkUserAllowed(SysUser user);

    int insertUser(SysUser user);

    int updateUser(SysUser user);

    int changeStatus(SysUser user);

    int resetUserPwd(SysUser user);

    int deleteUserById(Long id);
}
