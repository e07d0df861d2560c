/*
 * Adapts a SysUser to Spring Security's UserDetails. Username and password come from the wrapped
 * user, and authorities are held as given. The four account-state checks always return true, so no
 * account is treated as expired, locked or disabled. Lombok generates the accessors and
 * constructors.
 */
package com.dratator.mhy.security;

import com.dratator.system.entity.SysUser;

import java.util.List;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 登录用户: 包装 SysUser 的 UserDetails, 随会话保存
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class LoginUser implements UserDetails {
    private static final long serialVersionUID = 1L;

    private SysUser user;

    private List<GrantedAuthority> authorities;

    @Override
    public String getPassword() {
        // Throws NullPointerException when built with the no-argument constructor and no user was
        // set.
        return user.getPassword();
    }

    @Override
    public String getUsername() {
        return user.getUserName();
    }

    @Override
    public boolean isAccountNonExpired() {
        return true;
    }

    @Override
    public boolean isAccountNonLocked() {
        return true;
    }

    @Override
    public boolean isCredentialsNonExpired() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
