/*
 * Menu queries: generic CRUD from BaseMapper plus three annotated selects. Each select sorts by
 * parent_id and then order_num, so top-level rows (parent_id 0) come first and siblings keep their
 * configured order.
 */
package com.dratator.system.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.dratator.system.entity.SysMenu;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Select;
import org.springframework.stereotype.Repository;

@Mapper
@Repository
public interface SysMenuMapper extends BaseMapper<SysMenu> {

    /**
     * distinct is needed because a user whose roles share a menu would otherwise get that menu
     * once for each role.
     */
    @Select("select distinct m.* from sys_menu m join sys_role_menu rm on rm.menu_id = m.id"
            + " join sys_user_role ur on ur.role_id = rm.role_id where ur.user_id = #{userId} order by m.parent_id, m.order_num")
    List<SysMenu> selectMenusByUserId(Long userId);

    /**
     * A single role has one sys_role_menu row per menu, so this query needs no distinct.
     */
    @Select("select m.* from sys_menu m join sys_role_menu rm on rm.menu_id = m.id"
            + " where rm.role_id = #{roleId} order by m.parent_id, m.order_num")
    List<SysMenu> selectMenusByRoleId(Long roleId);

    /**
     * Reads every menu row without filtering; callers build the tree from the parentId links.
     */
    @Select("select * from sys_menu order by parent_id, order_num")
    List<SysMenu> selectMenuTree();
}
