package com.dratator.system.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

/**
 * 菜单权限 sys_menu, parentId 为 0 的是顶级菜单
 */
@TableName("sys_menu")
@Data
public class SysMenu {

    @TableId(value = "id", type = IdType.AUTO)
    private Long id;

    /** 父菜单id */
    private Long parentId;

    /** 菜单名称 */
    private String menuName;

    /** 地址, 也是登录用户的权限标识 */
    private String url;

    /** 类型 M目录 C菜单 F按钮 */
    private String menuType;
}
