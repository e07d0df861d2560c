/*
 * Manages links between access policies and staff members, each stored as a row with a relation
 * flag, an async status of "1" or "2" and an optional validity window. Creating or editing a link,
 * or changing its dates, sets that status so that one of two selection methods will pick the row
 * up. openPolicyRelationStaff takes linked rows with status "2" whose window covers the current
 * time, and cancelPolicyRelationStaff takes status "1" rows that are expired or unlinked. Both
 * pass their rows to syncAccessPolicy, which groups them by policy and hands each group to
 * AccessPolicyService.updatePolicySmartStaff with an add or remove flag. The paging methods turn
 * the page number into a row offset before querying the mapper.
 */
package com.dratator.mhy.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.hxmz.api.IImagesService;
import com.hxmz.service.AccessService;
import com.dratator.common.exception.BusinessException;
import com.dratator.common.page.TableData;
import com.dratator.mhy.dto.PolicyRelationDto;
import com.dratator.mhy.dto.PolicyStaffDto;
import com.dratator.mhy.dto.StaffRelationDto;
import com.dratator.mhy.entity.AccessPolicy;
import com.dratator.mhy.entity.PolicyStaff;
import com.dratator.mhy.entity.Staff;
import com.dratator.mhy.mapper.AccessPolicyMapper;
import com.dratator.mhy.mapper.PolicyStaffMapper;
import com.dratator.mhy.service.AccessPolicyService;
import com.dratator.mhy.service.PolicyStaffService;
import com.dratator.mhy.service.StaffService;
import com.dratator.mhy.util.SecurityUtils;
import com.dratator.mhy.util.YtMock;
import com.dratator.mhy.vo.PolicyExportVo;
import com.dratator.mhy.vo.PolicyRelationVo;
import com.dratator.mhy.vo.StaffRelationVo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.transaction.Transactional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class PolicyStaffServiceImpl implements PolicyStaffService {

    private static final Logger log = LoggerFactory.getLogger(PolicyStaffServiceImpl.class);

    /**
     * Read from the yt.test property; when true, getYtImage returns YtMock.getPersonImage()
     * instead of calling imagesService.
     */
    @Value("${yt.test}")
    private Boolean test;

    @Resource
    private PolicyStaffMapper policyStaffMapper;

    @Resource
    private AccessPolicyMapper accessPolicyMapper;

    @Autowired
    private StaffService staffService;

    @Autowired
    private AccessPolicyService accessPolicyService;

    @Autowired
    private IImagesService imagesService;

    @Resource(name = "SmartAccessService")
    AccessService      accessService;

    /**
     * 策略关联人员
     *
     * @param param 入参
     * @return 是否成功
     */
    @Override
    public boolean policyRelationStaff(PolicyStaffDto param) {
        Integer id = param.getId();
        Integer policyId = param.getPolicyId();
        Integer staffId = param.getStaffId();
        // Only a request with both ids null is refused here; each branch below does its own
        // further checks.
        if (policyId == null && staffId == null) {
            throw new BusinessException("缺失参数");
        }
        final int rows;
        // A null id means a new link is created; otherwise the existing row with that primary key
        // is updated.
        if (id == null) {
            AccessPolicy accessPolicy = accessPolicyService.selectByPrimaryKey(policyId);
            Staff staff = staffService.selectStaffById(staffId);
            int count = policyStaffMapper.selectCount(policyId, staffId);
            // Creation is refused if the policy or staff is not found or a row for the same
            // policy/staff pair already exists (count > 0), so this path stores each pair at most
            // once.
            if (accessPolicy == null || staff == null || count > 0) {
                throw new BusinessException("非法参数");
            }
            PolicyStaff policyStaff = new PolicyStaff();
            // Matching properties are copied from the DTO first, then status "2" is set so
            // openPolicyRelationStaff can select the row once its flag and dates match.
            BeanUtil.copyProperties(param, policyStaff);
            policyStaff.setAsyncStatus("2");
            policyStaff.setCreateBy(SecurityUtils.getUserName());
            policyStaff.setCreateTime(new Date());
            rows = policyStaffMapper.insert(policyStaff);
        } else {
            PolicyStaff policyStaff = policyStaffMapper.selectByPrimaryKey(id);
            if (policyStaff == null) {
                throw new BusinessException("非法参数");
            }
            policyStaff.setIsRelation(param.getIsRelation());
            // isRelation is a Boolean unboxed here, so a null value throws NullPointerException
            // before the update happens.
            if (!param.getIsRelation()) {
                // Unlinking clears the validity window, so both dates are stored as null.
                policyStaff.setValidStartDate(null);
                policyStaff.setValidEndDate(null);
            }

            // Linked rows get "2", which openPolicyRelationStaff selects; unlinked rows get "1",
            // which cancelPolicyRelationStaff selects.
            if (param.getIsRelation()) {
                policyStaff.setAsyncStatus("2");
            }else {
                policyStaff.setAsyncStatus("1");
            }

            policyStaff.setUpdateBy(SecurityUtils.getUserName());
            policyStaff.setUpdateTime(new Date());
            rows = policyStaffMapper.updateByPrimaryKey(policyStaff);

        }
        return rows > 0;
    }

    @Override
    @Transactional
    public void cancelPolicyRelationStaff() {
        // The query is async_status = '1' AND (valid_end_date < now OR is_relation = false); a
        // linked row with a null end date matches neither branch, because a SQL comparison with
        // null is not true.
        Date now = DateUtil.date();
        List<PolicyStaff> policyStaffList = policyStaffMapper.selectList(new QueryWrapper<PolicyStaff>()
            .eq("async_status", "1")
            .and(query -> {
                query.lt("valid_end_date", now);
                query.or(orQuery -> {
                    orQuery.eq("is_relation", false);
                });
            })
        );

        if (CollectionUtils.isEmpty(policyStaffList)) {
            return;
        }
        // false tells each policy to remove these staff.
        syncAccessPolicy(policyStaffList, false);
    }

    /**
     * 策略关系人员，筛选符合开通的策略
     */
    @Override
    @Transactional
    public void openPolicyRelationStaff() {

        Date now = DateUtil.date();

        // The query is is_relation = true AND async_status = '2' AND ((start < now AND end > now)
        // OR both dates null). For example, a window from 09:00 to 18:00 is picked at 12:00, while
        // a row with only one date set matches neither branch.
        List<PolicyStaff> policyStaffList = policyStaffMapper.selectList(new QueryWrapper<PolicyStaff>()
            .eq("is_relation", true)
            .eq("async_status", "2")
            .and(query -> {
                query.lt("valid_start_date", now)
                    .gt("valid_end_date", now);
                query.or(orQuery -> {
                    orQuery.isNull("valid_start_date").isNull("valid_end_date");
                });
            })
        );
        if (CollUtil.isEmpty(policyStaffList)) {
            return;
        }
        syncAccessPolicy(policyStaffList, true);
    }

    @Override
    public boolean updateValidDateByPrimaryKey(Integer id, Date validStartDate, Date validEndDate) {
        // A null date means that end of the window is cleared; it is not left as it was.
        if (id == null) {
            throw new BusinessException("缺失参数");
        }
        // Start and end are compared only when both are given; equal dates pass, because Date
        // comparison returns 0 for them, and only a start after the end returns 1.
        if (validStartDate != null && validEndDate != null) {
            int compare = DateUtil.compare(validStartDate, validEndDate);
            if (compare == 1) {
                throw new BusinessException("开始时间不能大于结束时间");
            }
        }
        // Formatting and then parsing with the seconds fixed at 00 truncates to the minute; for
        // example, 10:15:42.300 is stored as 10:15:00.000.
        String formatPattern = "yyyy-MM-dd HH:mm:00";
        String startDateStr = validStartDate == null ? null : DateUtil.format(validStartDate, formatPattern);
        String endDateStr = validEndDate == null ? null : DateUtil.format(validEndDate, formatPattern);

        PolicyStaff policyStaff = policyStaffMapper.selectByPrimaryKey(id);
        if (policyStaff == null) {
            throw new BusinessException("非法参数");
        }
        policyStaff.setValidStartDate(startDateStr == null ? null : DateUtil.parse(startDateStr, formatPattern));
        policyStaff.setValidEndDate(endDateStr == null ? null : DateUtil.parse(endDateStr, formatPattern));
        policyStaff.setUpdateBy(SecurityUtils.getUserName());
        policyStaff.setUpdateTime(new Date());
        // The status is reset to "2" so that openPolicyRelationStaff re-evaluates the row against
        // the new window.
        policyStaff.setAsyncStatus("2");
        int rows = policyStaffMapper.updateByPrimaryKey(policyStaff);
        return rows > 0;
    }

    @Override
    public TableData policyRelationPage(PolicyRelationDto param) {
        // The defaults are page 1 and size 10 when either value is missing or not positive.
        if (param.getPageNo() == null || param.getPageNo() <= 0) {
            param.setPageNo(1);
        }
        if (param.getPageSize() == null || param.getPageSize()<= 0) {
            param.setPageSize(10);
        }
        // pageNo is overwritten with the row offset, so page 3 of size 10 becomes 20; both the
        // list query and the count query receive this changed DTO.
        param.setPageNo((param.getPageNo() - 1) * param.getPageSize());

        List<PolicyRelationVo> policyRelations = policyStaffMapper.policyRelationPageList(param);
        int total = policyStaffMapper.policyRelationPageCount(param);

        TableData tableData = new TableData(policyRelations, total);
        tableData.setCode(0);

        return tableData;
    }

    @Override
    public TableData staffRelationPage(StaffRelationDto param) {
        if (param.getPageNo() == null || param.getPageNo() <= 0) {
            param.setPageNo(1);
        }
        if (param.getPageSize() == null || param.getPageSize()<= 0) {
            param.setPageSize(10);
        }
        // This uses the same page-to-offset conversion as policyRelationPage; for example, page 2
        // of size 5 becomes offset 5.
        param.setPageNo((param.getPageNo() - 1) * param.getPageSize());

        List<StaffRelationVo> staffRelations = policyStaffMapper.staffRelationPageList(param);
        int total = policyStaffMapper.staffRelationPageCount(param);

        TableData tableData = new TableData(staffRelations, total);
        tableData.setCode(0);

        return tableData;
    }

    /**
     * In test mode it returns the mock image; otherwise it looks the image up by id, and any
     * exception falls back to returning the input string unchanged.
     */
    private String getYtImage(String image) {
        try {
            if (test) {
                return YtMock.getPersonImage();
            }
            return imagesService.getImageById(image);
        } catch (Exception e) {
            return image;
        }
    }

    /**
     * 同步策略
     * @param policyStaffs 编辑后的策略人员关系
     * @param isAdd 如果是刚开放，所有人员都开放；否则所有人员都移除
     */
    @Override
    public void syncAccessPolicy(List<PolicyStaff> policyStaffs, Boolean isAdd) {

        // A null or empty list does nothing.
        if (CollUtil.isNotEmpty(policyStaffs)) {

            // 分组，同一个策略，多个人员
            Map<Integer, List<PolicyStaff>> policyStaffMap = new HashMap<>();
            // Rows are grouped by policy id and keep their input order within each group; because
            // a HashMap is used, the order in which policies are visited is unspecified.
            policyStaffs.forEach(policyStaff -> {
                if (!policyStaffMap.containsKey(policyStaff.getPolicyId())) {
                    policyStaffMap.put(policyStaff.getPolicyId(), new ArrayList<>());
                }
                policyStaffMap.get(policyStaff.getPolicyId()).add(policyStaff);
            });


            // 更新通行策略
            for (Map.Entry<Integer, List<PolicyStaff>> staffEntry : policyStaffMap.entrySet()) {

                // Each policy is handled in its own try block, so a failure is only logged and the
                // remaining policies are still processed; the exception is not rethrown to the
                // caller.
                try {
                    AccessPolicy accessPolicy = accessPolicyMapper.selectById(staffEntry.getKey());
                    // Policy ids that no longer match a row are skipped without logging.
                    if (accessPolicy != null) {
                        accessPolicyService.updatePolicySmartStaff(accessPolicy, staffEntry.getValue(), isAdd);
                    }
                }catch (Exception e) {
                    log.error("sync access policy error: ", e);
                    log.error("sync acces policy error " + staffEntry.getKey());
                }


            }
        }
    }

    @Override
    public List<PolicyExportVo> exportPolicyList(String policyName, List<String> classifyIds) {
        // Both filters are passed unchanged to the mapper query.
        return policyStaffMapper.exportPolicyList(policyName, classifyIds);
    }
}
