/*
 * User service that builds most of its queries with MyBatis-Plus lambda wrappers over sys_user.
 * List filtering adds a condition only for fields that are non-empty. The uniqueness checks turn a
 * row count into "1" (taken) or "0" (free). The status and password updates touch only the columns
 * they name. Deleting a user removes its role links first and then the user row, inside one
 * transaction.
 */
package com.dratator.system.service.impl;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.dratator.common.exception.BusinessException;
import com.dratator.system.entity.SysUser;
import com.dratator.system.mapper.SysUserMapper;
import com.dratator.system.service.SysUserService;

import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class SysUserServiceImpl extends ServiceImpl<SysUserMapper, SysUser> implements SysUserService {

    @Override
    public List<SysUser> selectUserList(SysUser user) {
        // Each like or eq is skipped when its field is null or empty, so an empty SysUser lists
        // every user. For example, userName "adm" with status "0" gives userName LIKE '%adm%' AND
        // status = '0'.
        return lambdaQuery().like(StrUtil.isNotEmpty(user.getUserName()), SysUser::getUserName, user.getUserName())
                .like(StrUtil.isNotEmpty(user.getNickName()), SysUser::getNickName, user.getNickName())
                .like(StrUtil.isNotEmpty(user.getPhone()), SysUser::getPhone, user.getPhone())
                .eq(StrUtil.isNotEmpty(user.getStatus()), SysUser::getStatus, user.getStatus()).list();
    }

    @Override
    public SysUser selectUserById(Long id) {
        return getById(id);
    }

    @Override
    public SysUser selectUserByLoginName(String userName) {
        // Returns null when no user has this name. one() expects at most one match, which relies
        // on login names being kept unique through checkLoginNameUnique.
        return lambdaQuery().eq(SysUser::getUserName, userName).one();
    }

    @Override
    public String checkLoginNameUnique(String userName) {
        // Counts every row with this name, including the caller's own. It therefore fits new users
        // only: an edit that keeps its own name would get "1".
        return lambdaQuery().eq(SysUser::getUserName, userName).count() > 0 ? "1" : "0";
    }

    @Override
    public String checkPhoneUnique(SysUser user) {
        // An empty phone short-circuits to "0" with no query, so any number of users may leave it
        // blank. When an id is given, that user's own row is left out. For example, user 5 saving
        // its current phone gets "0", while user 6 trying the same phone gets "1".
        return StrUtil.isNotEmpty(user.getPhone()) && lambdaQuery().eq(SysUser::getPhone, user.getPhone())
                .ne(user.getId() != null, SysUser::getId, user.getId()).count() > 0 ? "1" : "0";
    }

    @Override
    public String checkEmailUnique(SysUser user) {
        // Same rule as the phone check, applied to email: blank means "0", and the user's own row
        // is left out when an id is given.
        return StrUtil.isNotEmpty(user.getEmail()) && lambdaQuery().eq(SysUser::getEmail, user.getEmail())
                .ne(user.getId() != null, SysUser::getId, user.getId()).count() > 0 ? "1" : "0";
    }

    @Override
    public void checkUserAllowed(SysUser user) {
        // The null check comes first because a user that is not yet saved has no id. The
        // comparison unboxes the Long, and only id 1 is refused.
        if (user.getId() != null && user.getId() == 1L) {
            throw new BusinessException("不允许操作超级管理员用户");
        }
    }

    @Override
    public int insertUser(SysUser user) {
        return baseMapper.insert(user);
    }

    @Override
    public int updateUser(SysUser user) {
        return baseMapper.updateById(user);
    }

    @Override
    public int changeStatus(SysUser user) {
        // Sets only the status column and leaves all others untouched. update() returns a boolean,
        // which is mapped to 1 or 0.
        return lambdaUpdate().eq(SysUser::getId, user.getId()).set(SysUser::getStatus, user.getStatus()).update() ? 1 : 0;
    }

    @Override
    public int resetUserPwd(SysUser user) {
        // Stores the password value exactly as given, so the caller must already have encoded it.
        // The same update also records updateBy.
        return lambdaUpdate().eq(SysUser::getId, user.getId()).set(SysUser::getPassword, user.getPassword())
                .set(SysUser::getUpdateBy, user.getUpdateBy()).update() ? 1 : 0;
    }

    @Override
    @Transactional
    public int deleteUserById(Long id) {
        // Role links are removed first so no link is left pointing at a deleted user.
        // @Transactional rolls back both deletes if a runtime exception follows.
        baseMapper.deleteUserRole(id);
        // Only the sys_user count is returned; the number of role links removed is not reported.
        return baseMapper.deleteById(id);
    }
}
