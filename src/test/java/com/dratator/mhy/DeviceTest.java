/*
 * Exercises the device and floor CRUD endpoints and three Excel exports through BaseTest's
 * helpers, checking JSON replies with JsonPath and reading exported sheets with Hutool's
 * ExcelUtil. Each test builds a millisecond-based name so its rows don't collide with rows already
 * in the database. Rows that the API calls leave behind are deleted through JdbcTemplate at the
 * end of each test.
 */
package com.dratator.mhy;

import cn.hutool.poi.excel.ExcelUtil;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

class DeviceTest extends BaseTest {
    /**
     * An instance field, so each test method gets its own prefix, since JUnit creates a new
     * instance per test by default.
     */
    final String name = "d" + System.currentTimeMillis();

    @Autowired
    JdbcTemplate jdbc;

    @Test
    void devicesAddListEditRemove() throws Exception {
        // A second device whose id and name share the same prefix. It lets the name-filtered list
        // below report two matches while returning a single row.
        postJson("/device/add", Map.of("deviceId", name + "b", "deviceName", name + "b", "floorId", 7)).andExpect(jsonPath("$.code").value(0));
        postJson("/device/add", Map.of("deviceId", name, "deviceName", name, "floorId", 7)).andExpect(jsonPath("$.code").value(0));
        // The deviceName filter matches both devices. total counts every match, while pageSize 1
        // limits data to one row.
        postJson("/device/list", Map.of("deviceName", name, "pageNum", 1, "pageSize", 1))
                .andExpect(jsonPath("$.total").value(2)).andExpect(jsonPath("$.data.length()").value(1));
        // Filtering by deviceId gives one match even though the "b" device shares the prefix.
        // createBy is filled from the admin identity that sent the request.
        String page = postJson("/device/list", Map.of("deviceId", name, "pageNum", 1, "pageSize", 10))
                .andExpect(jsonPath("$.total").value(1)).andExpect(jsonPath("$.data[0].createBy").value("admin"))
                .andReturn().getResponse().getContentAsString();
        int id = JSON.parseObject(page).getJSONArray("data").getJSONObject(0).getIntValue("id");

        postJson("/device/edit", Map.of("id", id, "deviceName", name + "x")).andExpect(jsonPath("$.code").value(0));
        // JsonPath filter selecting the listAll entry whose id equals the new device. A property
        // name is appended to it for each check.
        String byId = "$.data[?(@.id == " + id + ")].";
        // The edit sent only id and deviceName, so deviceId and floorId must keep their original
        // values.
        postJson("/device/listAll", "{}").andExpect(jsonPath(byId + "deviceName").value(name + "x"))
                .andExpect(jsonPath(byId + "deviceId").value(name)).andExpect(jsonPath(byId + "floorId").value(7));

        postJson("/device/remove?id=" + id, "{}").andExpect(jsonPath("$.code").value(0));
        // Removing the same id a second time returns code 1, so a missing device is reported as a
        // failure.
        postJson("/device/remove?id=" + id, "{}").andExpect(jsonPath("$.code").value(1));
        postJson("/device/list", Map.of("deviceId", name)).andExpect(jsonPath("$.total").value(0));
        // The "b" device was never removed through the API, so its row is deleted straight from
        // device_lay.
        jdbc.update("delete from device_lay where device_id = ?", name + "b");
    }

    @Test
    void floorsListTheirDevices() throws Exception {
        postJson("/floor/add", Map.of("floorName", name)).andExpect(jsonPath("$.code").value(0));
        // The add reply is not used for the id. It is read back by name and creator instead.
        Integer floorId = jdbc.queryForObject("select id from floor where floor_name = ? and create_by = 'admin'", Integer.class, name);
        postJson("/device/add", Map.of("deviceId", name, "deviceName", name, "floorId", floorId));

        // Listing a floor by id returns the devices on it, here exactly the one just added.
        postJson("/floor/list", Map.of("id", floorId)).andExpect(jsonPath("$.length()").value(1))
                .andExpect(jsonPath("$[0].deviceName").value(name));
        postJson("/floor/edit", Map.of("id", floorId, "floorName", name + "f")).andExpect(jsonPath("$.code").value(0));
        // After the rename the floor is found by its new name, and the row carries the floor's id
        // as floorId.
        postJson("/floor/list", Map.of("floorName", name + "f")).andExpect(jsonPath("$[0].floorId").value(floorId));

        postJson("/floor/remove?id=" + floorId, "{}").andExpect(jsonPath("$.code").value(0));
        // Once the floor is removed the list is empty. The device row added to it is still in
        // device_lay, hence the delete below.
        postJson("/floor/list", Map.of("id", floorId)).andExpect(jsonPath("$.length()").value(0));
        jdbc.update("delete from device_lay where device_id = ?", name);
    }

    @Test
    void exportsHoldDatabaseAndPlatformRows() throws Exception {
        // Rows are inserted directly with SQL, so the exports must read them from the database.
        jdbc.update("insert into staff (employee_id, name, serial_number, yt_number, domain_no) values (?, '导出员工', ?, ?, ?)",
                name, name, "c" + name, "dom." + name);
        jdbc.update("insert into visitor_info (visitor_id, name, job_no, card_number) values (?, '导出访客', ?, ?)", name, name, "v" + name);

        // The expected file name in Content-Disposition is kept with the spelling the endpoint
        // sends.
        List<List<Object>> rows = sheet("/export/employees", "empolyees.xlsx");
        assertThat(rows.get(0)).containsExactly("员工ID", "姓名", "域账号", "工号", "卡号", "状态");
        // Columns follow the header: employee_id, name, domain_no, serial_number, yt_number, then
        // the status label.
        assertThat(rows).contains(List.of(name, "导出员工", "dom." + name, name, "c" + name, "未删除"));
        assertThat(sheet("/export/visitors", "visitors.xlsx")).contains(List.of(name, "导出访客", name, "v" + name, "未删除"));
        // 只导出门禁设备
        assertThat(sheet("/export/devices", "devices.xlsx")).contains(List.of("dev-east-1", "东门闸机1", "192.0.2.11", "东门"))
                .noneMatch(row -> row.get(0).equals("dev-cam-1"));

        jdbc.update("delete from staff where employee_id = ?", name);
        jdbc.update("delete from visitor_info where visitor_id = ?", name);
    }

    private List<List<Object>> sheet(String url, String file) throws Exception {
        // The header is asserted before the body bytes are taken.
        byte[] body = getAs(url).andExpect(header().string("Content-Disposition", "attachment; filename=" + file))
                .andReturn().getResponse().getContentAsByteArray();
        // read() returns every row, including the header, as lists of cell values.
        return ExcelUtil.getReader(new ByteArrayInputStream(body)).read();
    }
}
