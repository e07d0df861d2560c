/*
 * Checks the menu endpoints. User 1 and role 1 each see five menus and role 999 sees none. The
 * tree has two roots; the first holds three children, and the third of those points to
 * /monitor/log.
 */
package com.dratator.mhy;

import org.junit.jupiter.api.Test;

import static org.hamcrest.Matchers.hasSize;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

class SysMenuTest extends BaseTest {
    @Test
    void menusOfUserRoleAndTree() throws Exception {
        getAs("/system/menu/listByUserId?userId=1").andExpect(jsonPath("$", hasSize(5)))
                .andExpect(jsonPath("$[0].menuName").value("系统管理"));
        getAs("/system/menu/listByRoleId?roleId=1").andExpect(jsonPath("$", hasSize(5)));
        getAs("/system/menu/listByRoleId?roleId=999").andExpect(jsonPath("$", hasSize(0)));
        getAs("/system/menu/menuTree").andExpect(jsonPath("$", hasSize(2)))
                .andExpect(jsonPath("$[0].children", hasSize(3)))
                .andExpect(jsonPath("$[0].children[2].url").value("/monitor/log"));
    }
}
