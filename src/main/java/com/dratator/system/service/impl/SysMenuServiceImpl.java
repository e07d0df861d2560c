/*
 * Menu service that adds no logic over SysMenuMapper. Each method forwards to the annotated select
 * of the same name, so that SQL alone decides ordering and de-duplication.
 */
package com.dratator.system.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.dratator.system.entity.SysMenu;
import com.dratator.system.mapper.SysMenuMapper;
import com.dratator.system.service.SysMenuService;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class SysMenuServiceImpl extends ServiceImpl<SysMenuMapper, SysMenu> implements SysMenuService {

    @Override
    public List<SysMenu> selectMenusByUserId(Long userId) {
        // A null userId matches no rows, because an equality test against null is never true, so
        // the result is an empty list.
        return baseMapper.selectMenusByUserId(userId);
    }

    @Override
    public List<SysMenu> selectMenusByRoleId(Long roleId) {
        return baseMapper.selectMenusByRoleId(roleId);
    }

    @Override
    public List<SysMenu> selectMenuTree() {
        return baseMapper.selectMenuTree();
    }
}
