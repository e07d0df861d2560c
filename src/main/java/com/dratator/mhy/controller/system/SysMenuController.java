/*
 * Answers menu permission lookups by user or by role, and builds the complete menu hierarchy as a
 * JSON string. menuTreeData loads a flat list from selectMenuTree. addChild then nests that list
 * recursively by parentId, starting from root id 0. Only menus whose chain of parents leads back
 * to 0 appear in the tree.
 */
package com.dratator.mhy.controller.system;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dratator.common.web.controller.BaseController;
import com.dratator.system.entity.SysMenu;
import com.dratator.system.service.SysMenuService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description:菜单处理
 */
@Api(tags = "菜单接口")
@RestController
@RequestMapping("/system/menu")
public class SysMenuController extends BaseController {
    /**
     * Menu service behind all three endpoints.
     */
    @Autowired
    private SysMenuService menuService;

    @ApiOperation("查询用户的权限")
    @GetMapping("/listByUserId")
    public List<SysMenu> listByUserId(Long userId){
        return menuService.selectMenusByUserId(userId);
    }

    @ApiOperation("查询角色的权限")
    @GetMapping("/listByRoleId")
    public List<SysMenu> listByRoleId(Long roleId){
        return menuService.selectMenusByRoleId(roleId);
    }

    @ApiOperation("查询所有菜单")
    @GetMapping("/menuTree")
    public String menuTreeData()  {
        List<SysMenu> trees = menuService.selectMenuTree();
        JSONArray jsonArray = new JSONArray();
        // 0L is the root parentId, so top-level menus must carry parentId 0 to appear at all.
        addChild(0L, jsonArray, trees);
        return JSONObject.toJSONString(jsonArray);
    }

    /**
     * Collects every menu whose parentId equals the given one into an object with id, menuName,
     * url and menuType. It then recurses with that menu's own id to gather its children. A
     * "children" key is added only when that recursion found something, so leaves have no children
     * key. Example: A(id 1, parent 0) and B(id 2, parent 1) yield [{id:1,…,children:[{id:2,…}]}].
     * Each call scans the whole list.
     */
    public  void addChild(long parentId, JSONArray jsonArray, List<SysMenu> menuList) {
        for (int i = 0; i < menuList.size(); i++) {
            SysMenu sysMenu = menuList.get(i);
            if (sysMenu.getParentId() != parentId) continue;
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("id", sysMenu.getId());
            jsonObject.put("menuName", sysMenu.getMenuName());
            jsonObject.put("url", sysMenu.getUrl());
            jsonObject.put("menuType", sysMenu.getMenuType());

            JSONArray arrayChildren = new JSONArray();
            addChild(sysMenu.getId(), arrayChildren, menuList);
            if (arrayChildren.size() != 0) {
                jsonObject.put("children", arrayChildren);
            }
            jsonArray.add(jsonObject);
        }

    }
}
