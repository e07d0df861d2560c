/*
 * Reads the current user from Spring Security's thread-bound context and hashes passwords with
 * BCrypt. Each getter checks for the anonymous principal before casting the principal to
 * LoginUser, and returns a fixed fallback value when the principal is anonymous.
 */
package com.dratator.mhy.util;

import com.dratator.mhy.security.LoginUser;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

/**
 * @Description: 安全服务工具类
 */
public class SecurityUtils {
    /**
     * 获取Authentication
     */
    public static Authentication getAuthentication() {
        return SecurityContextHolder.getContext().getAuthentication();
    }

    /**
     * 生成BCryptPasswordEncoder密码
     *
     * @param password 密码
     * @return 加密字符串
     */
    public static String encryptPassword(String password) {
        BCryptPasswordEncoder passwordEncoder = new BCryptPasswordEncoder();
        // BCrypt adds a random salt, so the same password encodes to a different string on each
        // call.
        return passwordEncoder.encode(password);
    }

    /**
     * 获取用户
     **/
    public static LoginUser getLoginUser() {
        // Spring's anonymous authentication stores the string anonymousUser as the principal; any
        // other principal is assumed to be a LoginUser, and a different type would fail the cast.
        if (getAuthentication().getPrincipal().equals("anonymousUser")) return null;
        return (LoginUser) getAuthentication().getPrincipal();
    }

    /**
     * 获取用户ID
     */
    public static long getUserId() {
        // Anonymous requests get the id 0.
        if (getAuthentication().getPrincipal().equals("anonymousUser")) return 0L;
        return ((LoginUser) getAuthentication().getPrincipal()).getUser().getId();
    }

    /**
     * 获取用户账户
     */
    public static String getUserName() {
        if (getAuthentication().getPrincipal().equals("anonymousUser")) return "anonymousUser";
        return ((LoginUser) getAuthentication().getPrincipal()).getUsername();
    }

    /**
     * 获取用户昵称
     */
    public static String getNickName() {
        if (getAuthentication().getPrincipal().equals("anonymousUser")) return "匿名用户";
        return ((LoginUser) getAuthentication().getPrincipal()).getUser().getNickName();
    }

    /**
     * 设置用户代理信息
     *
     * @param loginUser 登录信息
     */
    public static void setUserAgent(LoginUser loginUser) {

    }
}
