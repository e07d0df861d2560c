/*
 * Loads a user by login name for Spring Security and wraps it in a LoginUser with an empty
 * authority list. A missing user raises UsernameNotFoundException. A found user is printed to
 * standard output as JSON, with the password property filtered out.
 */
package com.dratator.mhy.security.service;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SimplePropertyPreFilter;
import com.dratator.common.util.StringUtils;
import com.dratator.mhy.security.LoginUser;
import com.dratator.system.entity.SysUser;
import com.dratator.system.service.SysMenuService;
import com.dratator.system.service.SysUserService;

import java.util.ArrayList;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Service;

@Service
public class YyUserDetailsService implements UserDetailsService {
    /** 打印用户信息时去掉密码 */
    private static final SimplePropertyPreFilter NO_PASSWORD = new SimplePropertyPreFilter();
    static {
        // Registered once at class load, before any call can serialize with the filter.
        NO_PASSWORD.getExcludes().add("password");
    }

    @Autowired
    private SysUserService userService;

    @Autowired
    private SysMenuService menuService;


    @Override
    public UserDetails loadUserByUsername(String username) {
        System.out.println("userName:"+username);
        SysUser user = userService.selectUserByLoginName(username);
        // Only null counts as missing; any returned record passes on to createLoginUser.
        if (StringUtils.isNull(user))
        {
            throw new UsernameNotFoundException("user.not.exists");
        }

        System.out.println("sysUser:"+JSONObject.toJSONString(user, NO_PASSWORD));
        UserDetails userDetails = createLoginUser(user);
        // The same filter is applied here because the LoginUser is built from the same user
        // record.
        System.out.println("userDetails:"+JSONObject.toJSONString(userDetails, NO_PASSWORD));

        return userDetails;


    }

    public UserDetails createLoginUser(SysUser user){

        // Authorities start empty here, unlike the authentication provider, which derives them
        // from menu URLs.
        return new LoginUser(user,new ArrayList<>());
    }
}
