package com.dratator.system.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.dratator.system.entity.SysMenu;

import java.util.List;

/**
 * 菜单业务
 */
public interface SysMenuService extends IService<SysMenu> {

    /** 用户经其角色拥有的菜单 */
    List<SysMenu> selectMenusByUserId(Long userId);

    /** 角色拥有的菜单 */
    List<SysMenu> selectMenusByRoleId(Long roleId);

    /** 全部菜单 */
    List<SysMenu> selectMenuTree();
}
