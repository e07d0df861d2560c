/*
 * Keeps a local visitor table and a visitor-to-device link table in step with a remote visitor
 * service reached through IVisitorsService. Every write goes to the remote service first, and the
 * Visitor it returns feeds the local insert or update. Device links are keyed by the remote
 * visitor id and are rewritten by deleting and then inserting. Times are stored locally as the
 * entered strings, converted to UTC for the remote side, and remote UTC strings are converted with
 * YTDateUtil.utcStrToCstStr when pulled. Reads add device ids and names to local rows through the
 * link table and DeviceLayMapper.
 */
package com.dratator.mhy.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;

import com.hxmz.api.IImagesService;
import com.hxmz.api.IVisitorsService;
import com.hxmz.dto.base.PagedResponse;
import com.hxmz.dto.business.Visitor;
import com.hxmz.dto.business.VisitorCreate;
import com.hxmz.dto.business.VisitorUpdate;
import com.hxmz.dto.query.PagedQuery;
import com.dratator.common.exception.BusinessException;
import com.dratator.mhy.common.enums.VisitorCategoryEnum;
import com.dratator.mhy.dto.MihoyoVisitorRenewal;
import com.dratator.mhy.dto.VisitorDeviceDto;
import com.dratator.mhy.entity.VisitorInfo;
import com.dratator.mhy.entity.YtVisitor;
import com.dratator.mhy.mapper.DeviceLayMapper;
import com.dratator.mhy.mapper.VisitorInfoMapper;
import com.dratator.mhy.service.ApiService;
import com.dratator.mhy.service.VisitorInfoService;
import com.dratator.mhy.util.SecurityUtils;
import com.dratator.mhy.util.YTDateUtil;
import com.dratator.mhy.vo.KeyMapVo;
import com.dratator.mhy.vo.MihoyoVisitorVo;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Service
public class VisitorInfoServiceImpl extends com.hxmz.service.base.BaseService implements VisitorInfoService {
    /**
     * Only renewalVisitor logs through this logger.
     */
    private static final Logger log = LoggerFactory.getLogger(VisitorInfoServiceImpl.class);
    @Resource
    private VisitorInfoMapper visitorInfoMapper;
    @Autowired
    private IVisitorsService visitorsService;
    @Autowired
    private ApiService apiService;
    @Resource
    private DeviceLayMapper deviceLayMapper;
    /**
     * Used only by editVisitor, to upload a retrieval image whose id differs from the one the
     * remote record holds.
     */
    @Autowired
    IImagesService imagesService;
    /**
     * 分页拉取远端访客并同步到本地
     */
    @Override
    public void asyncVisitors() {
        // Offset paging: start grows by limit after each page, and the loop ends only when the
        // remote returns null or an empty page. With 250 remote visitors, pages are read at 0, 100
        // and 200, then start 300 returns nothing and the method returns.
        int start = 0;
        final int limit = 100;
        while (true) {
            PagedQuery pagedQuery = PagedQuery.builder()
                    .start(start)
                    .limit(limit)
                    .build();
            PagedResponse<Visitor> response = visitorsService.queryVisitorsPaged(pagedQuery);
            if (response == null || CollUtil.isEmpty(response.result)) {
                return;
            }
            List<Visitor> visitors = response.result;
            visitors.stream().forEach(item -> {
                VisitorInfo visitorInfo = new VisitorInfo();
                // The local id is excluded from the copy, and retrievalImages is excluded because
                // the remote holds an array while the local row holds one string. The remote id
                // goes into visitorId instead.
                BeanUtil.copyProperties(item, visitorInfo, "id", "retrievalImages");
                visitorInfo.setId(null);
                visitorInfo.setCreateTime(new Date());
                visitorInfo.setUpdateTime(new Date());
                visitorInfo.setVisitorId(item.id);
                // Remote times are UTC strings and are converted before storage. A blank time
                // keeps whatever the property copy put there.
                if (!StrUtil.isBlank(item.visitStartTime)) {
                    visitorInfo.setVisitStartTime(YTDateUtil.utcStrToCstStr(item.visitStartTime));
                }
                if (!StrUtil.isBlank(item.visitEndTime)) {
                    visitorInfo.setVisitEndTime(YTDateUtil.utcStrToCstStr(item.visitEndTime));
                }
                // Only the first retrieval image id is kept locally.
                if (item.retrievalImages != null && item.retrievalImages.length > 0) {
                    visitorInfo.setRetrievalImages(item.retrievalImages[0]);
                }
                visitorInfoMapper.insertVisitor(visitorInfo);
                // Link rows use the remote id item.id, not the generated local id, and are written
                // only when the remote lists devices.
                if (item.deviceIds != null && item.deviceIds.length > 0) {
                    visitorInfoMapper.insertVisitorDevice(item.id, Arrays.asList(item.deviceIds));
                }
            });
            start += limit;
        }
    }
    /**
     * 通过ID查询
     *
     * @param id ID
     * @return 对象信息
     */
    @Override
    public VisitorInfo selectOneById(Long id) {
        return visitorInfoMapper.selectOneById(id);
    }
    @Override
    public List<VisitorInfo> selectVisitorList(VisitorInfo visitorInfo) {
        List<VisitorInfo> visitorInfos = visitorInfoMapper.selectVisitorList(visitorInfo);
        if (!CollectionUtils.isEmpty(visitorInfos)) {
            visitorInfos.forEach(item -> {
                List<String> deviceIds = visitorInfoMapper.selectDeviceIdsByVisitorId(item.getVisitorId());
                item.setDeviceIds(deviceIds);
                if (!CollectionUtils.isEmpty(deviceIds)) {
                    List<String> deviceNames = deviceLayMapper.selectDeviceNamesByDeviceIds(deviceIds);
                    item.setDevices(deviceNames.stream().collect(Collectors.joining(",")));
                    item.setDeviceNames(deviceNames);
                }
            });
        }
        return visitorInfos;
    }
    @Override
    @Transactional
    public VisitorInfo addVisitor(YtVisitor ytVisitor) {

        // Job number, category and organization come from the request. The later copy from the
        // returned Visitor ignores only id and retrievalImages.
        VisitorInfo visitorInfo = new VisitorInfo();
        visitorInfo.setJobNo(ytVisitor.getJobNo());
        visitorInfo.setVisitorCategory(ytVisitor.getVisitorCategory());
        visitorInfo.setOrganization(ytVisitor.getOrganization());

        VisitorCreate visitorCreate = new VisitorCreate();
        // Images and device ids are skipped here because the request holds a String and a List
        // while VisitorCreate holds arrays; both are converted below. Non-blank times are
        // replaced: parsed by DateUtil.parse, shifted with getUTCTime, then formatted by
        // toYtDateTime.
        BeanUtil.copyProperties(ytVisitor, visitorCreate, "id", "retrievalImages", "deviceIds");
        if (!StrUtil.isBlank(ytVisitor.getVisitStartTime())) {
            visitorCreate.visitStartTime = YTDateUtil.toYtDateTime(
                    YTDateUtil.getUTCTime(DateUtil.parse(ytVisitor.getVisitStartTime())));
        }
        if (!StrUtil.isBlank(ytVisitor.getVisitEndTime())) {
            visitorCreate.visitEndTime = YTDateUtil.toYtDateTime(
                    YTDateUtil.getUTCTime(DateUtil.parse(ytVisitor.getVisitEndTime())));
        }
        if (!StrUtil.isBlank(ytVisitor.getRetrievalImages())) {
            // The single image id becomes a one-element array.
            visitorCreate.retrievalImages = Arrays.asList(ytVisitor.getRetrievalImages()).stream().toArray(String[]::new);
        }
        if (CollUtil.isNotEmpty(ytVisitor.getDeviceIds())) {
            visitorCreate.deviceIds = ytVisitor.getDeviceIds().stream().toArray(String[]::new);
        }
        // When the remote create returns null, nothing is written locally and the method returns
        // null.
        Visitor visitor = visitorsService.createVisitor(visitorCreate);
        if (visitor != null) {
            Date currentDate = new Date();
            BeanUtil.copyProperties(visitor, visitorInfo, "id", "retrievalImages");
            String[] deviceIds = visitor.deviceIds;
            visitorInfo.setVisitorId(visitor.id);
            visitorInfo.setCreateTime(currentDate);
            visitorInfo.setUpdateTime(currentDate);
            visitorInfo.setCreateBy(SecurityUtils.getUserName());
            visitorInfo.setUpdateBy(SecurityUtils.getUserName());
            if (visitor.retrievalImages != null && visitor.retrievalImages.length > 0) {
                visitorInfo.setRetrievalImages(visitor.retrievalImages[0]);
            }
            // The local row keeps the submitted local time strings, not the UTC values the remote
            // returned.
            if (!StrUtil.isBlank(ytVisitor.getVisitStartTime())) {
                visitorInfo.setVisitStartTime(ytVisitor.getVisitStartTime());
            }
            if (!StrUtil.isBlank(ytVisitor.getVisitEndTime())) {
                visitorInfo.setVisitEndTime(ytVisitor.getVisitEndTime());
            }
            visitorInfoMapper.insertVisitor(visitorInfo);
            // Link rows come from the device ids the remote service returned, not the ids
            // requested.
            visitorInfoMapper.insertVisitorDevice(visitor.id, Arrays.asList(deviceIds));
            visitorInfo.setDeviceIds(Arrays.asList(deviceIds));
            return visitorInfo;
        }
        return null;
    }

    @Override
    @Transactional
    public VisitorInfo editVisitor(YtVisitor ytVisitor) {
        // The lookup uses the local id, and null is returned when there is no local row. The
        // current remote record is copied into the update first, so any field left blank in the
        // request keeps its remote value.
        VisitorInfo visitorInfo = visitorInfoMapper.selectOneById(ytVisitor.getId());
        if (visitorInfo != null) {
            String visitorId = visitorInfo.getVisitorId();
            Visitor oldVisitor = visitorsService.getVisitor(visitorId);
            VisitorUpdate visitorUpdate = new VisitorUpdate();
            BeanUtil.copyProperties(oldVisitor, visitorUpdate);
            if (!StrUtil.isBlank(ytVisitor.getRetrievalImages())) {
                String oldImageId = oldVisitor != null && oldVisitor.retrievalImages != null && oldVisitor.retrievalImages.length > 0 ?
                        oldVisitor.retrievalImages[0] : null;
                // 检索图片id经过判等
                if (StrUtil.equals(ytVisitor.getRetrievalImages(), oldImageId)) {
                    // The id matches the remote one, so it is sent again unchanged. Otherwise the
                    // value is passed to uploadImage and the id it returns is sent.
                    visitorUpdate.retrievalImages = Arrays.asList(ytVisitor.getRetrievalImages())
                            .stream().toArray(String[]::new);
                } else {
                    // 检索图片id重新上传access接口
                    String newImageId = imagesService.uploadImage(true, ytVisitor.getRetrievalImages());
                    visitorUpdate.retrievalImages = new String[] { newImageId };
                }
            }
            if (!StrUtil.isBlank(ytVisitor.getName())) {
                visitorUpdate.name = ytVisitor.getName();
            }
            if (!StrUtil.isBlank(ytVisitor.getCardNumber())) {
                visitorUpdate.cardNumber = ytVisitor.getCardNumber();
            }
            if (!StrUtil.isBlank(ytVisitor.getVisitStartTime())) {
                visitorUpdate.visitStartTime = YTDateUtil.toYtDateTime(
                        YTDateUtil.getUTCTime(DateUtil.parse(ytVisitor.getVisitStartTime())));
            }
            if (!StrUtil.isBlank(ytVisitor.getVisitEndTime())) {
                visitorUpdate.visitEndTime = YTDateUtil.toYtDateTime(
                        YTDateUtil.getUTCTime(DateUtil.parse(ytVisitor.getVisitEndTime())));
            }
            if (!StrUtil.isBlank(ytVisitor.getRemark())) {
                visitorUpdate.remark = ytVisitor.getRemark();
            }
            // Unlike the other fields, devices have no blank check. The remote device list is
            // always replaced by the request's list, and an empty list sends no devices.
            visitorUpdate.deviceIds = ytVisitor.getDeviceIds().stream().toArray(String[]::new);
            Visitor visitor = visitorsService.updateVisitor(visitorId, visitorUpdate);
            // No local write has happened yet when this throws.
            if (visitor == null) {
                throw new BusinessException("访客不存在!");
            }
            // Times left blank keep their local values; the remote ones are in UTC.
            BeanUtil.copyProperties(visitor, visitorInfo, "id", "retrievalImages", "visitStartTime", "visitEndTime");
            // These three local-only fields are overwritten from the request without a blank
            // check, so a null clears them.
            visitorInfo.setJobNo(ytVisitor.getJobNo());
            visitorInfo.setVisitorCategory(ytVisitor.getVisitorCategory());
            visitorInfo.setOrganization(ytVisitor.getOrganization());

            if (visitor.retrievalImages != null && visitor.retrievalImages.length > 0) {
                visitorInfo.setRetrievalImages(visitor.retrievalImages[0]);
            }
            if (!StrUtil.isBlank(ytVisitor.getVisitStartTime())) {
                visitorInfo.setVisitStartTime(ytVisitor.getVisitStartTime());
            }
            if (!StrUtil.isBlank(ytVisitor.getVisitEndTime())) {
                visitorInfo.setVisitEndTime(ytVisitor.getVisitEndTime());
            }
            visitorInfo.setUpdateTime(new Date());
            visitorInfo.setUpdateBy(SecurityUtils.getUserName());
            visitorInfoMapper.updateVisitor(visitorInfo);
            // Delete then insert leaves exactly the device set the remote update returned.
            visitorInfoMapper.deleteVisitorDevice(visitorId);
            visitorInfoMapper.insertVisitorDevice(visitorId, Arrays.asList(visitor.deviceIds));
            return visitorInfo;
        }
        return null;
    }
    @Transactional
    @Override
    public Boolean removeVisitor(VisitorInfo visitorInfo) {
        // Deletes the remote visitor first, then the local row by local id, then the links by
        // remote id. The result reflects only the local row delete: false when the id matches no
        // row, even though the other two deletes still ran.
        Long id = visitorInfo.getId();
        String visitorId  = visitorInfo.getVisitorId();
        visitorsService.deleteVisitor(visitorId);
        int delRows = visitorInfoMapper.deleteById(id);
        visitorInfoMapper.deleteVisitorDevice(visitorId);
        return delRows > 0;
    }
    @Transactional
    @Override
    public Boolean relationDevices(VisitorDeviceDto param) {
        // The local row is found by remote visitor id. Only the device list changes; the other
        // fields come from the current remote record. The result is false when there is no local
        // row or the remote update returns null, and in both cases the links are left untouched.
        VisitorInfo visitorInfo = visitorInfoMapper.selectOneByVisitorId(param.getVisitorId());
        if (visitorInfo != null) {
            Visitor oldVisitor = visitorsService.getVisitor(visitorInfo.getVisitorId());
            VisitorUpdate visitorUpdate = new VisitorUpdate();
            BeanUtil.copyProperties(oldVisitor, visitorUpdate);
            visitorUpdate.deviceIds = param.getDeviceIds().stream().toArray(String[]::new);
            Visitor visitor = visitorsService.updateVisitor(param.getVisitorId(), visitorUpdate);
            if (visitor == null) {
                return false;
            }
            visitorInfoMapper.deleteVisitorDevice(visitorInfo.getVisitorId());
            visitorInfoMapper.insertVisitorDevice(visitorInfo.getVisitorId(), Arrays.asList(visitor.deviceIds));
            return true;
        }
        return false;
    }

    @Override
    public List<VisitorInfo> selectExportVisitors() {
        // Maps each category code to its description. A code with no matching enum constant gets a
        // null name, and blank codes are not looked up.
        Map<String, String> visitorCategoryMap = new HashMap<>();
        Arrays.stream(VisitorCategoryEnum.values()).forEach(item -> {
            visitorCategoryMap.put(item.getVaule(), item.getDescribe());
        });
        List<VisitorInfo> visitorInfos = visitorInfoMapper.selectExportVisitors();
        if (!CollectionUtils.isEmpty(visitorInfos)) {
            visitorInfos.forEach(item -> {
                String visitorCategory = item.getVisitorCategory();
                if (StrUtil.isNotBlank(visitorCategory)) {
                    item.setVisitorCategoryName(visitorCategoryMap.get(item.getVisitorCategory()));
                }
                List<String> deviceIds = visitorInfoMapper.selectDeviceIdsByVisitorId(item.getVisitorId());
                item.setDeviceIds(deviceIds);
                if (!CollectionUtils.isEmpty(deviceIds)) {
                    List<String> deviceNames = deviceLayMapper.selectDeviceNamesByDeviceIds(deviceIds);
                    item.setDevices(deviceNames.stream().collect(Collectors.joining(",")));
                    item.setDeviceNames(deviceNames);
                }
            });
        }
        return visitorInfos;
    }

    @Override
    public List<KeyMapVo> getVisitorCategories() {
        // Produces one label/value pair per enum constant, in declaration order.
        return Arrays.stream(VisitorCategoryEnum.values()).map(item -> {
            KeyMapVo keyMap = new KeyMapVo();
            keyMap.setLabel(item.getDescribe());
            keyMap.setValue(item.getVaule());
            return keyMap;
        }).collect(Collectors.toList());
    }

    @Override
    public int updateExtendVisitor(String visitorName, String jobNo, String organization,
                                   String visitorCategory) {
        // Returns the mapper's affected-row count.
        return visitorInfoMapper.updateExtendVisitor(visitorName, jobNo, organization, visitorCategory);
    }

    @Override
    public Map<String, Object> queryMihoyoVisitorPage(String jobNo, Integer pageNo, Integer pageSize) {
        Map<String, Object> result = new HashMap<>();
        result.put("pageNo", pageNo);
        result.put("pageSize", pageSize);
        // Counts first. With no rows, the early return echoes pageNo and pageSize as passed, even
        // null, without the normalization below.
        int total = visitorInfoMapper.queryMiHoyoVisitorCount(jobNo);
        if (total <= 0) {
            result.put("total", 0);
            result.put("data", Collections.EMPTY_LIST);
            return result;
        }
        // Page numbers at or below 1 become 1. Page sizes null or at most 10 become 10, so smaller
        // sizes are raised. With pageNo 3 and pageSize 20, the list query gets offset (3-1)*20 =
        // 40 and limit 20.
        pageNo = (pageNo == null || pageNo.intValue() <= 1) ? 1 : pageNo;
        pageSize = pageSize == null || pageSize <= 10 ? 10 : pageSize;
        result.put("pageNo", pageNo);
        result.put("pageSize", pageSize);
        List<MihoyoVisitorVo> mihoyoVisitors = visitorInfoMapper.queryMihoyoVisitorList(jobNo, (pageNo - 1) * pageSize, pageSize);
        result.put("total", total);
        result.put("data", mihoyoVisitors);
        return result;
    }

    @Override
    public Boolean renewalVisitor(MihoyoVisitorRenewal param) {
        // The same pattern parses the submitted start and formats the local end time, so the start
        // must match it or parsing fails.
        final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
        String jobNo = param.getJobNo();
        // 默认延期180天
        Integer duration = param.getDuration() == null || param.getDuration() <= 0 ?
                180: param.getDuration();

        // The start string goes unchanged into the local row and, converted to UTC, to the remote
        // side.
        String visitStartTime = param.getVisitStartTime();

        // The end is the start plus duration days: a start at 08:00 with duration 30 ends 30 days
        // later at 08:00. A missing or non-positive duration gives 180 days.
        Date visitEndTime = DateUtil.offsetDay(DateUtil.parse(visitStartTime, DATE_FORMAT), duration);
        // This runs after the end date is computed, so a badly formatted start fails before any
        // lookup.
        List<VisitorInfo> visitorInfos = visitorInfoMapper.queryMihoyoVisitorByJobNo(jobNo);

        if (CollectionUtils.isEmpty(visitorInfos)) {
            throw new RuntimeException("访客工号: " + jobNo + ", 记录为空");
        }

        // Exactly one local row per job number is required: none throws above, and several throw
        // below.
        if (visitorInfos.size() == 1) {
            VisitorInfo visitorInfo = visitorInfos.get(0);
            String visitorId = visitorInfo.getVisitorId();

            Visitor ytVisitor = visitorsService.getVisitor(visitorId);
            VisitorUpdate visitorUpdate = new VisitorUpdate();
            // Unlike editVisitor, the update is filled from the local row. Only the device list is
            // taken from the remote record, which is why getVisitor is called.
            BeanUtil.copyProperties(visitorInfo, visitorUpdate);
            // 保留原有的访问设备
            visitorUpdate.deviceIds = ytVisitor.deviceIds;
            visitorUpdate.visitStartTime = YTDateUtil.toYtDateTime(
                    YTDateUtil.getUTCTime(DateUtil.parse(visitStartTime, DATE_FORMAT)));
            visitorUpdate.visitEndTime = YTDateUtil.toYtDateTime(YTDateUtil.getUTCTime(visitEndTime));
            Visitor visitor = visitorsService.updateVisitor(visitorId, visitorUpdate);
            if (visitor != null) {
                // The local update uses the id the remote returned. The result is true only when
                // at least one local row changed.
                int updateRows = visitorInfoMapper.renewalVisitTime(visitor.id, visitStartTime, DateUtil.format(visitEndTime, DATE_FORMAT));
                // param.getDuration() is logged as passed, so a defaulted 180-day renewal logs the
                // original null or non-positive value.
                log.info("renewal visitor info: [visitorId:{}, jobNo:{}, duration:{}, visitStartTime:{}, visitEndTime:{}]",
                        visitor.id, jobNo, param.getDuration(), visitStartTime,
                        DateUtil.format(visitEndTime, DATE_FORMAT));
                return updateRows > 0;
            } else {
                log.error("renewal visitor error: [visitorId:{}, jobNo:{}, duration:{}, visitStartTime:{}, visitEndTime:{}]",
                        visitorId, jobNo, param.getDuration(), visitStartTime,
                        DateUtil.format(visitEndTime, DATE_FORMAT));
                // A null remote update is logged and then thrown, and the local row is left
                // unchanged.
                throw new RuntimeException("访客工号: " + jobNo + ", 不存在");
            }
        } else {
            throw new RuntimeException("访客工号: " + jobNo + ", 有多条记录");
        }
    }
}
