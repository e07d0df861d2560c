/*
 * Integration tests for the visitor endpoints that check each request against the local visitor
 * table (through the mappers), the platform (through IVisitorsService) and, for removal, the
 * sys_log table. Each test makes its own devices and a visitor with a random name, so lookups by
 * name or job number find only that test's rows. Admin calls go through call or multipart, while
 * the partner API is reached with plain JSON posts signed by an md5 token. The platform stores
 * times in UTC, and the expected values show a local time 8 hours ahead of it.
 */
package com.dratator.mhy;

import cn.hutool.core.util.IdUtil;
import cn.hutool.poi.excel.ExcelReader;
import cn.hutool.poi.excel.ExcelUtil;
import cn.hutool.poi.excel.ExcelWriter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dratator.mhy.entity.DeviceLay;
import com.dratator.mhy.entity.VisitorInfo;
import com.dratator.mhy.mapper.DeviceLayMapper;
import com.dratator.mhy.mapper.VisitorInfoMapper;
import com.hxmz.api.IVisitorsService;
import com.hxmz.dto.business.Visitor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.util.DigestUtils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

class VisitorTest extends BaseTest {
    /**
     * The mappers and jdbc read local storage directly and visitorsService reads the platform, so
     * the tests can see each side apart from the endpoint's reply.
     */
    @Autowired
    VisitorInfoMapper visitorInfoMapper;
    @Autowired
    DeviceLayMapper deviceLayMapper;
    @Autowired
    IVisitorsService visitorsService;
    @Autowired
    JdbcTemplate jdbc;

    private JSONObject call(String url, Object body) throws Exception {
        // getContentAsString decodes with UTF-8 when the response names no charset, which the
        // Chinese messages compared below need.
        return JSON.parseObject(postJson(url, body).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
    }

    /** A local device with a unique id and name */
    private String device(String name) {
        DeviceLay deviceLay = new DeviceLay();
        // The id is "i9-" plus a 32-hex UUID, so no two calls clash; tests pass it as a deviceIds
        // entry and expect the name back as a device name in list and export.
        deviceLay.setDeviceId("i9-" + IdUtil.fastSimpleUUID());
        deviceLay.setDeviceName(name);
        deviceLayMapper.insertDevice(deviceLay);
        return deviceLay.getDeviceId();
    }

    private JSONObject visitorBody(String name, String... deviceIds) {
        JSONObject body = new JSONObject();
        body.put("name", name);
        body.put("cardNumber", "2077");
        // Derived from the name's hash, so the job number follows the name and may be negative,
        // e.g. "V-123456".
        body.put("jobNo", "V" + name.hashCode());
        body.put("organization", "外部");
        body.put("visitorCategory", "mi_station");
        // Local wall-clock time; the platform copy is checked as 8 hours earlier in UTC (09:00
        // here becomes 01:00Z).
        body.put("visitStartTime", "2030-01-01 09:00:00");
        body.put("visitEndTime", "2030-01-02 18:00:00");
        body.put("retrievalImages", "img-visitor-001");
        body.put("deviceIds", Arrays.asList(deviceIds));
        return body;
    }

    private VisitorInfo add(String name, String... deviceIds) throws Exception {
        // Requires code 0, then finds the row by name; get(0) throws if the add stored nothing,
        // and uniqueName keeps the match to one row.
        assertEquals(0, call("/visitor/add", visitorBody(name, deviceIds)).getIntValue("code"));
        VisitorInfo query = new VisitorInfo();
        query.setName(name);
        return visitorInfoMapper.selectVisitorList(query).get(0);
    }

    private String uniqueName() {
        // "访客" plus the first 10 hex characters of a UUID, unique enough that a name filter
        // returns one visitor.
        return "访客" + IdUtil.fastSimpleUUID().substring(0, 10);
    }

    @Test
    void addAndListReachPlatformAndTable() throws Exception {
        String d1 = device("一号门"), d2 = device("二号门");
        String name = uniqueName();
        VisitorInfo local = add(name, d1, d2);
        assertEquals("mi_station", local.getVisitorCategory());
        assertEquals("2030-01-01 09:00:00", local.getVisitStartTime());
        assertEquals("img-visitor-001", local.getRetrievalImages());
        Visitor remote = visitorsService.getVisitor(local.getVisitorId());
        assertEquals(name, remote.name);
        // 2030-01-01 09:00:00 local minus 8 hours gives 01:00 UTC on the same day.
        assertEquals("2030-01-01T01:00:00Z", remote.visitStartTime);
        assertArrayEquals(new String[] {"img-visitor-001"}, remote.retrievalImages);
        // The platform keeps the device ids in the order they were sent.
        assertArrayEquals(new String[] {d1, d2}, remote.deviceIds);

        JSONObject filter = new JSONObject();
        filter.put("name", name);
        filter.put("visitorCategory", "mi_station");
        filter.put("pageNum", 1);
        filter.put("pageSize", 10);
        JSONObject page = call("/visitor/list", filter);
        assertEquals(1, page.getLongValue("total"));
        JSONObject row = page.getJSONArray("data").getJSONObject(0);
        // The list maps each stored device id back to its local device name; a set is compared
        // because the order of names is not checked.
        assertEquals(Set.of("一号门", "二号门"), new HashSet<>(row.getJSONArray("deviceNames").toJavaList(String.class)));
        filter.put("visitorCategory", "biz_epiboly");
        // Same name, other category: the category filter alone must drop the row.
        assertEquals(0, call("/visitor/list", filter).getLongValue("total"));
    }

    @Test
    void editChangesPlatformAndTableAndNamePatternIsEnforced() throws Exception {
        String device = device("三号门");
        VisitorInfo local = add(uniqueName(), device);
        String newName = uniqueName() + " (改)";
        JSONObject body = visitorBody(newName, device);
        body.put("id", local.getId());
        body.put("visitorCategory", "adm_epiboly");
        body.put("visitEndTime", "2030-02-01 18:00:00");
        // With no start time in the edit, the stored start stays 2030-01-01 09:00:00, as checked
        // below.
        body.remove("visitStartTime");
        // Base64 content rather than an image id, so the edit must upload a new image and store
        // the new id.
        body.put("retrievalImages", "iVBORw0KGgo=");
        assertEquals(0, call("/visitor/edit", body).getIntValue("code"));

        VisitorInfo edited = visitorInfoMapper.selectOneById(local.getId());
        assertEquals(newName, edited.getName());
        assertEquals("adm_epiboly", edited.getVisitorCategory());
        assertEquals("2030-02-01 18:00:00", edited.getVisitEndTime());
        assertEquals("2030-01-01 09:00:00", edited.getVisitStartTime());
        Visitor remote = visitorsService.getVisitor(local.getVisitorId());
        assertEquals(newName, remote.name);
        // 2030-02-01 18:00 local minus 8 hours is 10:00Z.
        assertEquals("2030-02-01T10:00:00Z", remote.visitEndTime);
        // a new photo is uploaded as a new image
        assertNotEquals("img-visitor-001", remote.retrievalImages[0]);
        assertEquals(remote.retrievalImages[0], edited.getRetrievalImages());
        // a visitor gone from the platform is refused
        visitorsService.deleteVisitor(local.getVisitorId());
        // Deleted on the platform only, yet the local row still exists; the edit must still fail
        // with this message.
        assertEquals("访客不存在!", call("/visitor/edit", body).getString("msg"));

        String badName = "bad<name>";
        JSONObject refused = call("/visitor/add", visitorBody(badName, device));
        assertEquals(1, refused.getIntValue("code"));
        // A refused name must not reach the platform at all, so the whole platform visitor listing
        // is searched for it.
        assertTrue(visitorsService.queryVisitorsPaged(null).result.stream().noneMatch(v -> badName.equals(v.name)));
    }

    @Test
    void removeDeletesOnPlatformAndLocallyAndLogs() throws Exception {
        String name = uniqueName();
        VisitorInfo local = add(name, device("四号门"));
        JSONObject id = new JSONObject();
        id.put("id", local.getId());
        assertEquals(0, call("/visitor/remove", id).getIntValue("code"));
        assertNull(visitorsService.getVisitor(local.getVisitorId()));
        assertNull(visitorInfoMapper.selectOneById(local.getId()));
        // Removal also clears the visitor's device links, not just the visitor row.
        assertTrue(visitorInfoMapper.selectDeviceIdsByVisitorId(local.getVisitorId()).isEmpty());
        // The log names the visitor as "id:name", e.g. "12:访客abc".
        assertEquals(1, jdbc.queryForObject("select count(*) from sys_log where title = '删除访客' and operated_name = ?",
                Integer.class, local.getId() + ":" + name));

        // an unknown id is refused and logged too
        id.put("id", -1);
        JSONObject missing = call("/visitor/remove", id);
        assertEquals("访客不存在!", missing.getString("msg"));
        // The query has no id filter, so any earlier rows with this message count too; hence "> 0"
        // rather than 1.
        assertTrue(jdbc.queryForObject("select count(*) from sys_log where title = '删除访客' and json_result like '%访客不存在%'",
                Integer.class) > 0);
    }

    @Test
    void relationDevicesReplacesDevices() throws Exception {
        VisitorInfo local = add(uniqueName(), device("五号门"));
        String d2 = device("六号门"), d3 = device("七号门");
        JSONObject body = new JSONObject();
        body.put("visitorId", local.getVisitorId());
        body.put("deviceIds", Arrays.asList(d2, d3));
        assertEquals(0, call("/visitor/relationDevices", body).getIntValue("code"));
        // The new list replaces the old one: the first device is gone from the platform's
        // deviceIds.
        assertArrayEquals(new String[] {d2, d3}, visitorsService.getVisitor(local.getVisitorId()).deviceIds);
        List<String> localIds = visitorInfoMapper.selectDeviceIdsByVisitorId(local.getVisitorId());
        assertEquals(2, localIds.size());
        assertTrue(localIds.containsAll(Arrays.asList(d2, d3)));

        body.put("visitorId", "no-such-visitor");
        // An id the platform never had and a visitor deleted on the platform both give the same
        // failure message.
        assertEquals("关联失败", call("/visitor/relationDevices", body).getString("msg"));
        visitorsService.deleteVisitor(local.getVisitorId());
        body.put("visitorId", local.getVisitorId());
        assertEquals("关联失败", call("/visitor/relationDevices", body).getString("msg"));
    }

    @Test
    void templateExportAndCategories() throws Exception {
        byte[] temp = getAs("/visitor/downloadImportTemp").andReturn().getResponse().getContentAsByteArray();
        // The import template is a header row with these four columns.
        assertEquals(Arrays.asList("姓名", "工号", "组织", "人员属性"),
                ExcelUtil.getReader(new ByteArrayInputStream(temp)).readRow(0));

        String name = uniqueName();
        add(name, device("八号门"));
        byte[] xls = getAs("/visitor/exportVisitorAll").andReturn().getResponse().getContentAsByteArray();
        ExcelReader reader = ExcelUtil.getReader(new ByteArrayInputStream(xls));
        // Row 0 holds the sheet title, row 1 the headers and data starts at row 2, which is why
        // read is given 1 and 2.
        assertEquals("访客信息表", reader.readCellValue(0, 0));
        Map<String, Object> row = reader.read(1, 2, Integer.MAX_VALUE).stream()
                .filter(r -> name.equals(r.get("姓名"))).findFirst().get();
        // The export shows the category's label, not its stored value mi_station.
        assertEquals("mi岗", row.get("人员属性"));
        assertEquals("八号门", row.get("访客设备"));

        JSONObject categories = JSON.parseObject(getAs("/visitor/getVisitorCategories").andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
        assertEquals(4, categories.getJSONArray("data").size());
        // The categories come back in a fixed order, with biz_epiboly at index 2.
        assertEquals("{\"label\":\"业务外包\",\"value\":\"biz_epiboly\"}", categories.getJSONArray("data").getString(2));
    }

    @Test
    void importUpdatesListedVisitorsAndCountsFailures() throws Exception {
        String name = uniqueName();
        VisitorInfo local = add(name, device("九号门"));
        ExcelWriter writer = ExcelUtil.getWriter();
        writer.writeHeadRow(Arrays.asList("姓名", "工号", "组织", "人员属性"));
        // The first row matches the added visitor by name and should overwrite job number,
        // organization and category, given by its label.
        writer.writeRow(Arrays.asList(name, "J-" + name, "新组织", "业务外包"));
        // job number too long for its column: the row fails
        writer.writeRow(Arrays.asList(name, String.join("", Collections.nCopies(70, "9")), "", ""));
        // A name with no stored visitor: the expected message below counts one success and one
        // failure for three rows, so this row counts as neither.
        writer.writeRow(Arrays.asList(uniqueName(), "J0", "", ""));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // true closes out once the workbook is written; out is an in-memory buffer, so nothing is
        // lost by it.
        writer.flush(out, true);
        writer.close();

        String result = mvc.perform(multipart("/visitor/importExtendVisitor")
                        .file(new MockMultipartFile("file", "v.xls", null, out.toByteArray())).with(admin()))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        assertEquals("批量导入访客成功1个，失败1个", JSON.parseObject(result).getString("msg"));
        VisitorInfo updated = visitorInfoMapper.selectOneById(local.getId());
        assertEquals("J-" + name, updated.getJobNo());
        assertEquals("新组织", updated.getOrganization());
        // The label 业务外包 is stored as its value biz_epiboly.
        assertEquals("biz_epiboly", updated.getVisitorCategory());
    }

    /** Signs a partner request as the partner does: md5 of the other fields' values by field name, plus the secret */
    private JSONObject signed(JSONObject body) {
        // time is added before signing, so it is part of the signed values.
        body.put("time", String.valueOf(System.currentTimeMillis()));
        // TreeMap orders the fields by name, so e.g. {jobNo:"A", pageNo:1, time:"5"} joins to
        // "A15" before the shared secret is appended.
        String values = new TreeMap<>(body).values().stream().map(String::valueOf).collect(Collectors.joining());
        // token is set after the digest, so it never signs itself; a body signed twice must drop
        // its old token first.
        body.put("token", DigestUtils.md5DigestAsHex((values + "YITU_SECRET_PLACEHOLDER").getBytes()));
        return body;
    }

    private JSONObject partner(String url, JSONObject body) throws Exception {
        // Posts only the JSON body, with no with(admin()) as in the import test, so the request
        // has only its token to pass the check.
        return JSON.parseObject(mvc.perform(post(url).contentType(MediaType.APPLICATION_JSON).content(body.toJSONString()))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
    }

    @Test
    void partnerQueriesAndRenewsVisitors() throws Exception {
        // jobNo is "API" plus 32 hex characters, 35 in all.
        String name = uniqueName(), jobNo = "API" + IdUtil.fastSimpleUUID();
        JSONObject visitor = visitorBody(name, device("十号门"));
        visitor.put("jobNo", jobNo);
        assertEquals(0, call("/visitor/add", visitor).getIntValue("code"));
        VisitorInfo local = visitorInfoMapper.queryMihoyoVisitorByJobNo(jobNo).get(0);

        JSONObject query = new JSONObject();
        // The first 20 characters still match this one visitor, so the query finds a job number by
        // a leading part of it.
        query.put("jobNo", jobNo.substring(0, 20));
        query.put("pageNo", 1);
        JSONObject page = partner("/api/visitor/query", signed(query)).getJSONObject("data");
        assertEquals(1, page.getIntValue("total"));
        assertEquals(name, page.getJSONArray("data").getJSONObject(0).getString("name"));
        // Changed after signing, so the digest no longer matches and the call is refused with code
        // 1031.
        query.put("token", "forged");
        assertEquals(1031, partner("/api/visitor/query", query).getIntValue("code"));

        // no duration: 180 days
        JSONObject renewal = new JSONObject();
        renewal.put("jobNo", jobNo);
        renewal.put("visitStartTime", "2031-03-01 08:00:00");
        assertEquals(0, partner("/api/visitor/renewal", signed(renewal)).getIntValue("code"));
        Visitor remote = visitorsService.getVisitor(local.getVisitorId());
        assertEquals("2031-03-01T00:00:00Z", remote.visitStartTime);
        // With no duration the end is 180 days after the start: 2031-03-01 plus 180 days is
        // 2031-08-28, at the same UTC time.
        assertEquals("2031-08-28T00:00:00Z", remote.visitEndTime);
        // The local table keeps the same end in local time, 8 hours after 00:00Z.
        assertEquals("2031-08-28 08:00:00", visitorInfoMapper.selectOneById(local.getId()).getVisitEndTime());

        renewal.put("jobNo", "no-such-job");
        // Without removing it the old token would be among the signed values and the new digest
        // would not match.
        renewal.remove("token");
        assertEquals("访客工号: no-such-job, 记录为空", partner("/api/visitor/renewal", signed(renewal)).getString("msg"));
    }
}
