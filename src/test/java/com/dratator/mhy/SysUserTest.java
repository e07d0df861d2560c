/*
 * Drives the user-management endpoints and checks the results through sysUserService. One test
 * walks a new user through add, list, uniqueness checks, edit, status change, password reset and
 * removal. The other checks the refusals for a taken name, phone or email and for user 1. Each
 * test removes the user it created by the end.
 */
package com.dratator.mhy;

import com.dratator.system.entity.SysUser;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

class SysUserTest extends BaseTest {
    /**
     * Built from the current time for each test instance. It serves as login name, phone and email
     * prefix, so all three are new for each test.
     */
    final String name = "u" + System.currentTimeMillis();

    @Test
    void userLifecycle() throws Exception {
        // No password is sent, so the stored one must be the bcrypt hash of 123456.
        postJson("/system/user/add", Map.of("userName", name, "nickName", "甲", "phone", name, "email", name + "@x"))
                .andExpect(jsonPath("$.code").value(0));
        SysUser added = sysUserService.selectUserByLoginName(name);
        assertThat(added.getCreateBy()).isEqualTo("admin");
        assertThat(new BCryptPasswordEncoder().matches("123456", added.getPassword())).isTrue();
        Long id = added.getId();

        postJson("/system/user/list", Map.of("userName", name, "pageNum", 1, "pageSize", 10))
                .andExpect(jsonPath("$.total").value(1)).andExpect(jsonPath("$.data[0].id").value(id));
        // The check endpoints answer 1 when a value is taken. Passing the owner's own id makes the
        // phone check answer 0.
        postJson("/system/user/checkLoginNameUnique", Map.of("userName", name)).andExpect(content().string("1"));
        postJson("/system/user/checkPhoneUnique", Map.of("phone", name)).andExpect(content().string("1"));
        postJson("/system/user/checkPhoneUnique", Map.of("id", id, "phone", name)).andExpect(content().string("0"));
        postJson("/system/user/checkEmailUnique", Map.of("email", name + "@x")).andExpect(content().string("1"));

        postJson("/system/user/edit", Map.of("id", id, "nickName", "乙", "phone", name, "email", name + "@x"))
                .andExpect(jsonPath("$.code").value(0));
        postJson("/system/user/changeStatus", Map.of("id", id, "status", "1")).andExpect(jsonPath("$.code").value(0));
        // The new password is stored hashed, so it is checked with bcrypt below rather than
        // compared as text.
        postJson("/system/user/resetPwd", Map.of("id", id, "password", "n3w")).andExpect(jsonPath("$.code").value(0));
        postJson("/system/user/findById", Map.of("id", id)).andExpect(jsonPath("$.data.nickName").value("乙"))
                .andExpect(jsonPath("$.data.status").value("1"));
        assertThat(new BCryptPasswordEncoder().matches("n3w", sysUserService.selectUserById(id).getPassword())).isTrue();

        postJson("/system/user/remove", Map.of("id", id)).andExpect(jsonPath("$.code").value(0));
        assertThat(sysUserService.selectUserById(id)).isNull();
    }

    @Test
    void takenNamePhoneEmailAndAdministratorAreRefused() throws Exception {
        // Creates the user whose name, phone and email the following adds then try to reuse.
        postJson("/system/user/add", Map.of("userName", name, "phone", name, "email", name + "@x"));
        postJson("/system/user/add", Map.of("userName", name)).andExpect(jsonPath("$.msg").value("新增用户 ' " + name + " ' 失败，账号已存在"));
        postJson("/system/user/add", Map.of("userName", name + "b", "phone", name)).andExpect(jsonPath("$.msg").value("新增用户 ' " + name + " ' 失败，手机号码已存在"));
        // For a taken email, the message quotes the email, not the user name.
        postJson("/system/user/add", Map.of("userName", name + "b", "email", name + "@x")).andExpect(jsonPath("$.msg").value("新增用户 ' " + name + "@x ' 失败，邮箱已存在"));
        // User 1 may not take another user's phone, be removed, or have its status changed. Its
        // status stays "0".
        postJson("/system/user/edit", Map.of("id", 1, "phone", name)).andExpect(jsonPath("$.msg").value("修改用户 ' " + name + " ' 失败，手机号码已存在"));
        postJson("/system/user/remove", Map.of("id", 1)).andExpect(jsonPath("$.msg").value("不允许删除超级管理员用户"));
        postJson("/system/user/changeStatus", Map.of("id", 1, "status", "1")).andExpect(jsonPath("$.msg").value("不允许操作超级管理员用户"));
        assertThat(sysUserService.selectUserById(1L).getStatus()).isEqualTo("0");
        // Removes the user through the service, since this test has no removal step through the
        // endpoints.
        sysUserService.deleteUserById(sysUserService.selectUserByLoginName(name).getId());
    }
}
