/*
 * Tests staff groups, group classifications, policy–staff relations and department policies
 * through the HTTP endpoints. Service, mapper, JDBC and platform calls set up data and check
 * outcomes. The helpers post and parse JSON (call), create a staff with random name and serial
 * number (staff), and add a group and look up its id (group). Random numeric suffixes keep names
 * apart across runs. policyStaffRelations swaps the AccessService inside AccessPolicyService for
 * one that fails, then restores it in a finally block.
 */
package com.dratator.mhy;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.RandomUtil;
import cn.hutool.poi.excel.ExcelUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dratator.mhy.dto.Group4StaffDto;
import com.dratator.mhy.dto.Staff4GroupDto;
import com.dratator.mhy.entity.AccessPolicy;
import com.dratator.mhy.entity.Staff;
import com.dratator.mhy.entity.StaffGroupClassify;
import com.dratator.mhy.entity.YtEmployee;
import com.dratator.mhy.jobs.JobManager;
import com.dratator.mhy.mapper.AccessPolicyMapper;
import com.dratator.mhy.service.AccessPolicyService;
import com.dratator.mhy.service.StaffService;
import com.hxmz.dto.business.AccessPolicyUpdate;
import com.hxmz.service.AccessService;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import javax.annotation.Resource;
import javax.validation.Validator;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.util.AopTestUtils;
import org.springframework.test.util.ReflectionTestUtils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class StaffGroupTest extends BaseTest {
    @Autowired
    StaffService staffService;
    @Autowired
    AccessPolicyService accessPolicyService;
    @Autowired
    AccessPolicyMapper accessPolicyMapper;
    @Resource(name = "SmartAccessService")
    AccessService accessService;
    @Autowired
    JobManager jobManager;
    @Autowired
    JdbcTemplate jdbc;
    @Autowired
    Validator validator;

    JSONObject call(String url, Object body) throws Exception {
        // Decodes explicitly as UTF-8 because the replies hold Chinese text and
        // MockHttpServletResponse otherwise falls back to ISO-8859-1 when no charset is set.
        return JSON.parseObject(postJson(url, body).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
    }

    String excel(String url) throws Exception {
        byte[] bytes = getAs(url).andReturn().getResponse().getContentAsByteArray();
        // Returns the rows' toString, e.g. "[[a, b], [c, d]]", so tests check it with contains.
        return ExcelUtil.getReader(new ByteArrayInputStream(bytes)).read().toString();
    }

    Staff staff() {
        YtEmployee dto = new YtEmployee();
        dto.setName("组员" + RandomUtil.randomNumbers(6));
        dto.setSerialNumber("G" + RandomUtil.randomNumbers(9));
        // The returned Staff supplies the id, serial number, name and employeeId that later checks
        // use.
        return staffService.addStaff(dto);
    }

    /** Adds a group through /staffGroup/add; returns its id */
    int group(String name) throws Exception {
        // The id comes from the first row of a name-filtered list, which relies on the random name
        // matching only this group.
        assertEquals(0, call("/staffGroup/add", JSON.parseObject("{\"groupName\":\"" + name + "\"}")).getIntValue("code"));
        return call("/staffGroup/list", JSON.parseObject("{\"pageNum\":1,\"pageSize\":5,\"groupName\":\"" + name + "\"}"))
                .getJSONArray("data").getJSONObject(0).getIntValue("id");
    }

    String groupS(int groupId, Staff staff) {
        // JSON for addGroupS and delGroupS is built by hand from the group id and the staff's id.
        return "{\"groupId\":" + groupId + ",\"staffId\":" + staff.getId() + "}";
    }

    @Test
    void staffGroups() throws Exception {
        String name = "分组" + RandomUtil.randomNumbers(8);
        int id = group(name);
        // Adding a second group with the same name is refused with code 1.
        JSONObject ret = call("/staffGroup/add", JSON.parseObject("{\"groupName\":\"" + name + "\"}"));
        assertEquals(1, ret.getIntValue("code"));
        assertTrue(ret.getString("msg").contains("分组名称已存在"));

        Staff one = staff();
        assertEquals(0, call("/staffGroup/addGroupS", groupS(id, one)).getIntValue("code"));
        // The same link is added twice without checking the reply. relatedNum staying at 1 shows
        // that the duplicate is not counted.
        call("/staffGroup/addGroupS", groupS(id, one));
        JSONObject row = call("/staffGroup/list", JSON.parseObject("{\"groupName\":\"" + name + "\"}")).getJSONArray("data").getJSONObject(0);
        assertEquals(1, row.getIntValue("relatedNum"));
        // status reads "2" here, after a member change with no sync. The sync test sees "1" after
        // a successful sync.
        assertEquals("2", row.getString("status"));

        // linked ones first, in both directions
        JSONObject page = call("/staffGroup/list5Staff", JSON.parseObject("{\"pageNum\":1,\"pageSize\":1,\"staffId\":" + one.getId() + "}"));
        // pageSize 1 keeps only the first row, which must be the linked group, flagged isStaff.
        assertEquals(id, page.getJSONArray("data").getJSONObject(0).getIntValue("id"));
        assertTrue(page.getJSONArray("data").getJSONObject(0).getBoolean("isStaff"));
        page = call("/staff/listGroup", JSON.parseObject("{\"pageNum\":1,\"pageSize\":1,\"groupId\":" + id + "}"));
        assertEquals(one.getId(), page.getJSONArray("data").getJSONObject(0).getLong("id"));
        assertTrue(page.getJSONArray("data").getJSONObject(0).getBoolean("isGroup"));
        // Bean Validation runs on empty DTOs, and the first violation message is checked for each.
        assertEquals("员工id不能为空", validator.validate(new Group4StaffDto()).iterator().next().getMessage());
        assertEquals("分组id不能为空", validator.validate(new Staff4GroupDto()).iterator().next().getMessage());

        assertTrue(excel("/staffGroup/exportStaffGroupAll").contains(one.getSerialNumber()));
        // The per-group export puts the group name and the member's name in adjacent cells, so
        // they appear joined by ", " in the rows' text.
        assertTrue(excel("/staffGroup/exportStaffGroup?groupId=" + id).contains(name + ", " + one.getName()));

        // 改名不能占用另一个分组的名称, 保留自己的名称可以
        String other = "分组" + RandomUtil.randomNumbers(8);
        group(other);
        ret = call("/staffGroup/edit", JSON.parseObject("{\"id\":" + id + ",\"groupName\":\"" + other + "\"}"));
        // The exact message, including the spaces inside the quotes, is compared.
        assertEquals("修改分组 ' " + other + " '失败，分组名称已存在", ret.getString("msg"));
        // Saving a group under its own current name is allowed.
        assertEquals(0, call("/staffGroup/edit", JSON.parseObject("{\"id\":" + id + ",\"groupName\":\"" + name + "\"}")).getIntValue("code"));
        assertEquals(0, call("/staffGroup/edit", JSON.parseObject("{\"id\":" + id + ",\"groupName\":\"" + name + "改\"}")).getIntValue("code"));
        // After the unlink, listAll must show the renamed group with relatedNum 0.
        assertEquals(0, call("/staffGroup/delGroupS", groupS(id, one)).getIntValue("code"));
        JSONArray all = call("/staffGroup/listAll", "{}").getJSONArray("data");
        assertTrue(all.stream().anyMatch(g -> ((JSONObject) g).getString("groupName").equals(name + "改")
                && ((JSONObject) g).getIntValue("relatedNum") == 0));

        assertEquals(0, call("/staffGroup/remove", JSON.parseObject("{\"id\":" + id + "}")).getIntValue("code"));
        // Neither the old nor the renamed group appears anywhere in listAll after removal.
        assertFalse(call("/staffGroup/listAll", "{}").toJSONString().contains(name));
        // a removed group's name is free again
        group(name);
    }

    @Test
    void syncGroupPolicy() throws Exception {
        int id = group("同步" + RandomUtil.randomNumbers(8));
        Staff one = staff(), two = staff();
        call("/staffGroup/addGroupS", groupS(id, one));
        // Syncing a group that no policy uses fails with code 500.
        assertEquals(500, call("/staffGroup/syncAccessPolicy", JSON.parseObject("{\"id\":" + id + "}")).getIntValue("code"));

        // A policy bound to this group and device dev-east-1. The second member is added only
        // after the policy exists, and the sync must still push both.
        AccessPolicy policy = AccessPolicy.builder().name("分组策略" + id).enable(1).groupIds(Collections.singletonList(id))
                .deviceIds(Collections.singletonList("dev-east-1")).build();
        accessPolicyService.addPolicy(policy, true);
        call("/staffGroup/addGroupS", groupS(id, two));
        assertEquals(0, call("/staffGroup/syncAccessPolicy", JSON.parseObject("{\"id\":" + id + "}")).getIntValue("code"));
        // ytId, read from the policy object after addPolicy, names the policy on the platform.
        List<String> employees = Arrays.asList(accessService.getAccessPolicies(policy.getYtId()).employeeIds);
        assertTrue(employees.containsAll(Arrays.asList(one.getEmployeeId(), two.getEmployeeId())));
        // The partial name "同步" can match groups from earlier runs, so the row is picked by id.
        assertEquals("1", call("/staffGroup/list", JSON.parseObject("{\"groupName\":\"同步\"}")).getJSONArray("data").stream()
                .filter(g -> ((JSONObject) g).getIntValue("id") == id).map(g -> ((JSONObject) g).getString("status")).findFirst().get());
    }

    @Test
    void groupClassifies() throws Exception {
        // Two top-level nodes, the first with two children. The tree is saved twice.
        String tree = "[{\"classifyName\":\"开放日\",\"children\":[{\"classifyName\":\"周一\"},{\"classifyName\":\"周二\"}]},{\"classifyName\":\"常规\"}]";
        for (int i = 0; i < 2; i++) {
            assertEquals(0, call("/staffGroup/saveStaffGroupClassify", tree).getIntValue("code"));
        }
        JSONArray top = call("/staffGroup/queryStaffGroupClassify", "{}").getJSONArray("data");
        // Saving twice still yields two top-level nodes, so a save replaces the stored tree
        // instead of appending to it.
        assertEquals(2, top.size());
        assertEquals("周二", top.getJSONObject(0).getJSONArray("children").getJSONObject(1).getString("classifyName"));
        // A node with children reports isLeaf false.
        assertFalse(top.getJSONObject(0).getBoolean("isLeaf"));

        // 有上下级的节点可放进集合, 也可打印
        StaffGroupClassify parent = new StaffGroupClassify(), child = new StaffGroupClassify();
        child.setParent(parent);
        parent.setChildren(Collections.singletonList(child));
        // Parent and child refer to each other, yet hashing and toString finish, and the set keeps
        // both as distinct.
        assertEquals(2, new HashSet<>(Arrays.asList(parent, child)).size());
        assertTrue(child.toString().contains("children"));
    }

    @Test
    void policyStaffRelations() throws Exception {
        Staff staff = staff();
        AccessPolicy policy = AccessPolicy.builder().name("关联策略" + RandomUtil.randomNumbers(8))
                .deviceIds(Collections.singletonList("dev-east-1")).build();
        accessPolicyService.addPolicy(policy);
        JSONObject relation = JSON.parseObject("{\"policyId\":" + policy.getId() + ",\"staffId\":" + staff.getId() + ",\"isRelation\":true}");
        assertEquals("关联成功", call("/policyStaff/policyRelationStaff", relation).getString("msg"));
        // Relating the same pair again is refused, as is a policy id of -1.
        assertEquals("非法参数", call("/policyStaff/policyRelationStaff", relation).getString("msg"));
        assertEquals("非法参数", call("/policyStaff/policyRelationStaff", JSON.parseObject("{\"policyId\":-1,\"staffId\":" + staff.getId() + ",\"isRelation\":true}")).getString("msg"));

        // pageSize 1000 with the policy name filter returns the row for this staff.
        JSONObject row = call("/policyStaff/policyRelationPage", JSON.parseObject("{\"staffId\":" + staff.getId()
                + ",\"pageSize\":1000,\"policyName\":\"" + policy.getName() + "\"}")).getJSONArray("data").getJSONObject(0);
        assertTrue(row.getBoolean("isRelation"));
        // id is the policy_staff relation id, used below for the date update and the direct SQL.
        int id = row.getIntValue("id");
        JSONObject page = call("/policyStaff/staffRelationPage", JSON.parseObject("{\"policyId\":" + policy.getId() + ",\"pageSize\":1}"));
        assertEquals(staff.getName(), page.getJSONArray("data").getJSONObject(0).getString("staffName"));

        Date now = new Date();
        JSONObject dates = new JSONObject();
        dates.put("id", id);
        // Dates are sent as epoch milliseconds. A start one hour after the end is rejected.
        dates.put("validStartDate", DateUtil.offsetHour(now, 1).getTime());
        dates.put("validEndDate", now.getTime());
        assertEquals("开始时间不能大于结束时间", call("/policyStaff/updateValidDateByPrimaryKey", dates).getString("msg"));
        dates.put("validStartDate", DateUtil.offsetHour(now, -1).getTime());
        dates.put("validEndDate", DateUtil.offsetHour(now, 1).getTime());
        // A window from an hour ago to an hour ahead is accepted with the same message as a
        // relation.
        assertEquals("关联成功", call("/policyStaff/updateValidDateByPrimaryKey", dates).getString("msg"));

        // inside its window the relation is opened on the platform
        jobManager.cancleStaffRelationTask();
        // The platform id is read back from the database row through the mapper.
        String ytId = accessPolicyMapper.selectByPrimaryKey(policy.getId()).getYtId();
        // Only this staff's employee is on the platform policy after the job runs.
        assertEquals(Collections.singletonList(staff.getEmployeeId()), Arrays.asList(accessService.getAccessPolicies(ytId).employeeIds));

        // a second staff whose opening the platform refuses stays queued, and opens on the next run
        Staff two = staff();
        JSONObject relation2 = JSON.parseObject("{\"policyId\":" + policy.getId() + ",\"staffId\":" + two.getId() + ",\"isRelation\":true}");
        // Unwraps the proxy and replaces its accessService with one whose updateAccessPolicies
        // always throws.
        Object impl = AopTestUtils.getTargetObject(accessPolicyService);
        ReflectionTestUtils.setField(impl, "accessService", new AccessService() {
            @Override
            public com.hxmz.dto.business.AccessPolicy updateAccessPolicies(String id, AccessPolicyUpdate update) {
                throw new IllegalStateException("平台不可用");
            }
        });
        try {
            // Both the relation call and the job run while the platform call throws.
            call("/policyStaff/policyRelationStaff", relation2);
            jobManager.cancleStaffRelationTask();
        } finally {
            // The real service is put back even if the calls fail.
            ReflectionTestUtils.setField(impl, "accessService", accessService);
        }
        String row2 = "select %s from policy_staff where policy_id = " + policy.getId() + " and staff_id = " + two.getId();
        // The failed opening leaves async_status at "2", so the row stays queued for the next run.
        assertEquals("2", jdbc.queryForObject(String.format(row2, "async_status"), String.class));
        // With the real service restored, the next run opens the queued relation.
        jobManager.cancleStaffRelationTask();
        assertTrue(Arrays.asList(accessService.getAccessPolicies(ytId).employeeIds).contains(two.getEmployeeId()));
        // The export path takes the policy name and a literal "null" as its second segment.
        assertTrue(excel("/policyStaff/exportRelationPolicy/" + policy.getName() + "/null").contains(staff.getName()));

        // once the window is over it is cancelled, the second is switched off; the emptied policy leaves the platform
        relation2.put("id", jdbc.queryForObject(String.format(row2, "id"), Integer.class));
        // Carrying the row id with isRelation false switches the second relation off.
        relation2.put("isRelation", false);
        call("/policyStaff/policyRelationStaff", relation2);
        // Moves the first relation's window into the past: it started two hours ago and ended a
        // minute ago.
        jdbc.update("update policy_staff set valid_start_date = ?, valid_end_date = ? where id = ?",
                DateUtil.offsetHour(now, -2), DateUtil.offsetMinute(now, -1), id);
        jobManager.cancleStaffRelationTask();
        // With no relation left open, the policy is gone from the platform and the lookup returns
        // null.
        assertNull(accessService.getAccessPolicies(ytId));
        // The expired relation is marked with is_relation 0.
        assertEquals(0, jdbc.queryForObject("select is_relation from policy_staff where id = ?", Integer.class, id));
    }

    @Test
    void departmentPolicies() throws Exception {
        JSONArray policies = call("/department/policies", "{}").getJSONArray("data");
        // The department policy list must include one with policyFlag 1 and the department dept-b.
        assertTrue(policies.toJSONString().contains("\"policyFlag\":1") && policies.toJSONString().contains("dept-b"));
    }
}
