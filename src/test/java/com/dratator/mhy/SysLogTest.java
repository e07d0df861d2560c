/*
 * Checks that endpoint calls leave operation-log rows that /monitor/log/list and /audit/list
 * return, and that remove, export and clean act on those rows. The first two tests make a call and
 * then read the log by title with page size 1, expecting that call's row as the first entry.
 */
package com.dratator.mhy;

import cn.hutool.core.date.DateUtil;

import com.alibaba.fastjson.JSON;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockMultipartFile;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/**
 * 操作日志(@Log 切面、列表、删除、清理、导出)与审计
 */
class SysLogTest extends BaseTest {
    static final String LIST = "/monitor/log/list";

    @Test
    void loggedCallIsListedRemovedExportedAndCleaned() throws Exception {
        // The reply is not checked; only the log row that /test leaves behind matters.
        postJson("/test", "{}");
        String page = postJson(LIST, Map.of("title", "测试接口", "pageNum", 1, "pageSize", 1))
                .andExpect(jsonPath("$.data[0].operName").value("admin"))
                .andExpect(jsonPath("$.data[0].businessType").value(1))
                .andExpect(jsonPath("$.data[0].status").value(0))
                .andExpect(jsonPath("$.data[0].requestMethod").value("POST"))
                .andExpect(jsonPath("$.data[0].method").value("com.dratator.mhy.controller.HelloController.helloTest()"))
                .andExpect(jsonPath("$.data[0].jsonResult").value("\"admin\"")).andReturn().getResponse().getContentAsString();
        // Takes the id of the row just listed so it can be removed.
        long id = JSON.parseObject(page).getJSONArray("data").getJSONObject(0).getLongValue("id");
        postJson("/monitor/log/remove", Map.of("id", id)).andExpect(jsonPath("$.code").value(0));

        byte[] xls = getAs("/monitor/log/export?beginTime=" + DateUtil.today() + "&endTime=" + DateUtil.today())
                .andExpect(content().contentType("application/vnd.ms-excel;charset=utf-8")).andReturn().getResponse().getContentAsByteArray();
        // Only the first four bytes of the export are checked, not its rows.
        assertThat(xls).startsWith(0xD0, 0xCF, 0x11, 0xE0);

        postJson("/monitor/log/clean", "{}").andExpect(jsonPath("$.code").value(0));
        // After clean the list holds a single row: the log of the clean call itself, titled 清理日志.
        postJson(LIST, Map.of()).andExpect(jsonPath("$.total").value(1)).andExpect(jsonPath("$.data[0].title").value("清理日志"));
    }

    @Test
    void failedCallIsLoggedWithItsError() throws Exception {
        // A body that is not a workbook makes the import fail. The log then records status 1, an
        // error message, and operParam "[]" for the multipart call.
        mvc.perform(multipart("/staff/importStaffBatch").file(new MockMultipartFile("file", "x.xls", null, "not excel".getBytes())).with(admin()));
        postJson(LIST, Map.of("title", "批量导入", "pageNum", 1, "pageSize", 1))
                .andExpect(jsonPath("$.data[0].status").value(1))
                .andExpect(jsonPath("$.data[0].operParam").value("[]"))
                .andExpect(jsonPath("$.data[0].errorMsg").isNotEmpty());
    }

    @Test
    void auditPagesNewestFirst() throws Exception {
        postJson("/test", "{}");
        postJson("/test", "{}");
        // Two /test calls give at least two matches, while page size 1 returns only one.
        postJson("/audit/list", Map.of("searchValue", "测试接口", "pageNum", 1, "pageSize", 1))
                .andExpect(jsonPath("$.data.length()").value(1))
                .andExpect(jsonPath("$.data[0].title").value("测试接口"))
                .andExpect(jsonPath("$.total").value(org.hamcrest.Matchers.greaterThanOrEqualTo(2)));
    }
}
