/*
 * Manages system users: paged listing, lookup, create, edit, status change, delete, password
 * reset, uniqueness checks, and the current user's profile with a menu tree. Create and edit first
 * call the service's phone and email uniqueness checks, and create also checks the login name. The
 * controller treats a result of "1" from any of these as a conflict and returns an error before
 * writing. Passwords are either the value stored under config key sys.user.initPassword or a
 * client value, and both are encrypted with SecurityUtils before saving. The createBy and updateBy
 * audit fields come from SecurityUtils.getUserName().
 */
package com.dratator.mhy.controller.system;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dratator.common.annotation.Log;
import com.dratator.common.entity.HttpResult;
import com.dratator.common.enums.BusinessType;
import com.dratator.common.exception.BusinessException;
import com.dratator.common.page.TableData;
import com.dratator.common.web.controller.BaseController;
import com.dratator.mhy.entity.IdEntity;
import com.dratator.mhy.util.SecurityUtils;
import com.dratator.system.entity.SysMenu;
import com.dratator.system.entity.SysRole;
import com.dratator.system.entity.SysUser;
import com.dratator.system.service.SysConfigService;
import com.dratator.system.service.SysMenuService;
import com.dratator.system.service.SysRoleService;
import com.dratator.system.service.SysUserService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description:用户信息
 */
@Api(tags = "系统用户接口")
@RestController
@RequestMapping("/system/user")
public class SysUserController extends BaseController {
    private String prefix = "system/user";

    @Autowired
    private SysUserService userService;

    @Autowired
    private SysRoleService roleService;
    /**
     * Read only for the sys.user.initPassword key, in addSave and resetPwdSave.
     */
    @Autowired
    SysConfigService configService;

    /**
     * Used only by userInfo to load the logged-in user's menus.
     */
    @Autowired
    private SysMenuService menuService;

    @ApiOperation("查询用户")
    @PostMapping("/list")
    public TableData list(@RequestBody SysUser user)  {
        // Paging is set up from the request body before selectUserList runs.
        startPage(user);
        List<SysUser> list = userService.selectUserList(user);

        return getDataTable(list);
    }

    @ApiOperation("根据id查询用户 ")
    @PostMapping("/findById")
    public HttpResult findById(@RequestBody SysRole role)  {

        // The body is bound as a SysRole, and only its id is used as the user id to look up.
        return HttpResult.success(userService.selectUserById(role.getId()));
    }

    @Log(title = "新增用户", businessType = BusinessType.INSERT)
    @ApiOperation("新增用户")
    @PostMapping("/add")
    public HttpResult addSave(@RequestBody SysUser user)  {
        // The checks run in order: login name, then phone, then email. The first conflict returns
        // an error that names the clashing value, and nothing is inserted. The login name check
        // takes only the name, while the other two receive the whole user.
        if ("1".equals(userService.checkLoginNameUnique(user.getUserName())))
        {
            return error("新增用户 ' " + user.getUserName() + " ' 失败，账号已存在");
        }
        else if ("1".equals(userService.checkPhoneUnique(user)))
        {
            return error("新增用户 ' " + user.getPhone() + " ' 失败，手机号码已存在");
        }
        else if ("1".equals(userService.checkEmailUnique(user)))
        {
            return error("新增用户 ' " + user.getEmail() + " ' 失败，邮箱已存在");
        }
        // Any password the client sent is overwritten by the configured initial password, which is
        // then encrypted in place. So every user created here starts with that password.
        String password=configService.selectConfigByKey("sys.user.initPassword");
        user.setPassword(password);
        user.setPassword(SecurityUtils.encryptPassword(user.getPassword()));
        user.setCreateBy(SecurityUtils.getUserName());
        return httpResponse(userService.insertUser(user));
    }

    
    @PostMapping("/changeStatus")
    public HttpResult changeStatus(@RequestBody SysUser user)
    {
        userService.checkUserAllowed(user);
        return httpResponse(userService.changeStatus(user));
    }

    @Log(title = "修改用户", businessType = BusinessType.UPDATE)
    @ApiOperation("修改用户信息")
    @PostMapping("/edit")
    public HttpResult editSave(@RequestBody SysUser user) {
         // Only phone and email are checked on edit; the user name is not checked again.
         if ("1".equals(userService.checkPhoneUnique(user)))
        {
            return error("修改用户 ' " + user.getPhone() + " ' 失败，手机号码已存在");
        }
        else if ("1".equals(userService.checkEmailUnique(user)))
        {
            return error("修改用户 ' " + user.getEmail() + " ' 失败，邮箱已存在");
        }
        user.setUpdateBy(SecurityUtils.getUserName());
        return httpResponse(userService.updateUser(user));
    }

    @Log(title = "删除用户", businessType = BusinessType.DELETE)
    @ApiOperation("删除用户")
    @PostMapping("/remove")
    public HttpResult  remove(@RequestBody IdEntity idEntity) {
         // Id 1 is refused. The BusinessException thrown for it is caught by this same catch, so
         // its message reaches the client through error(). Any other exception from the delete
         // also becomes an error response carrying its message.
         try{
        if (idEntity.getId() == 1) {
            throw new BusinessException("不允许删除超级管理员用户");
        }
        return httpResponse(userService.deleteUserById(idEntity.getId()));
             }catch(Exception e){
                 return error(e.getMessage());
             }
    }

    @Log(title = "重置密码", businessType = BusinessType.UPDATE)
    @ApiOperation("重置密码")
    @PostMapping("/resetPwd")
    public HttpResult resetPwdSave(@RequestBody SysUser sysUser)
    {
        // The configured initial password is read on every call but used only when the body's
        // password is null or empty. Otherwise the client's password is kept. Either way it is
        // encrypted before resetUserPwd.
        String password=configService.selectConfigByKey("sys.user.initPassword");
        if(StrUtil.isEmpty(sysUser.getPassword())) {
            sysUser.setPassword(password);
        }

        sysUser.setPassword(SecurityUtils.encryptPassword(sysUser.getPassword()));
        sysUser.setUpdateBy(SecurityUtils.getUserName());
        return  httpResponse(userService.resetUserPwd(sysUser));
     }

    /**
     * Returns the service's raw string, which addSave treats as a conflict when it is "1".
     */
    @PostMapping("/checkLoginNameUnique")
    public String checkLoginNameUnique(@RequestBody SysUser sysUser)
    {
        return userService.checkLoginNameUnique(sysUser.getUserName());
    }

    @PostMapping("/checkPhoneUnique")
    @ResponseBody
    public String checkPhoneUnique(@RequestBody SysUser sysUser)
    {
        return userService.checkPhoneUnique(sysUser);
    }

    @PostMapping("/checkEmailUnique")
    @ResponseBody
    public String checkEmailUnique(@RequestBody SysUser sysUser)
    {
        return userService.checkEmailUnique(sysUser);
    }

    @ApiOperation("当前用户信息 ")
    @GetMapping("/userInfo")
    @ResponseBody
    public  String userInfo() {
        // The menus, nickname and id all come from the logged-in user via SecurityUtils. The menus
        // are nested from root 0 into the "permission" array.
        List<SysMenu> menuList = menuService.selectMenusByUserId(SecurityUtils.getUserId());
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("nickName",SecurityUtils.getNickName());
        jsonObject.put("id",SecurityUtils.getUserId());
        JSONArray jsonArray = new JSONArray();
        addChild(0L, jsonArray, menuList);
        jsonObject.put("permission", jsonArray);
        return jsonObject.toJSONString();
    }

    /**
     * Nests menus by parentId the same way as SysMenuController.addChild, but leaves id out of
     * each node. The client receives only menuName, url, menuType and any children. Example: A(id
     * 1, parent 0) with child B(id 2, parent 1) gives [{menuName:A,…,children:[{menuName:B,…}]}].
     */
    public  void addChild(long parentId, JSONArray jsonArray, List<SysMenu> menuList) {
        for (int i = 0; i < menuList.size(); i++) {
            SysMenu sysMenu = menuList.get(i);
            if (sysMenu.getParentId() != parentId) continue;
            JSONObject jsonObject = new JSONObject();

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
