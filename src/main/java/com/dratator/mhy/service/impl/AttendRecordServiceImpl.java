/*
 * Builds per-person daily attendance rows by merging access passages with attendance-service
 * records, stores them through a JPA repository and pushes changed rows to an HTTP API.
 * queryAccessRecords is the daily path: it saves the day's error-device snapshot, reduces paged
 * passages to each person's earliest and latest time, merges in the attendance view and upserts
 * rows with a data version. repairAccessRecords compares stored snapshots with the devices now in
 * error and reruns affected days for recovered devices only. Both paths publish
 * AttendRepairedEvent, which the async listener turns into retried, token-authorized POSTs; the
 * last methods delegate to a mapper.
 */
package com.dratator.mhy.service.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.ListUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.map.MapUtil;
import cn.hutool.core.thread.ThreadUtil;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.ContentType;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpUtil;
import cn.hutool.http.Method;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.hxmz.api.IAttendanceService;
import com.hxmz.api.IEmployeesService;
import com.hxmz.api.IImagesService;
import com.hxmz.dto.base.PagedResponse;
import com.hxmz.dto.business.AccessRecord;
import com.hxmz.dto.business.AccessRecordQuery;
import com.hxmz.dto.business.AttendanceRecord;
import com.hxmz.dto.business.AttendanceRecordQuery;
import com.hxmz.dto.business.Device;
import com.hxmz.dto.query.PagedQuery;
import com.hxmz.service.AccessService;
import com.dratator.common.exception.BusinessException;
import com.dratator.mhy.config.MihoyoApiProperties;
import com.dratator.mhy.dao.AttendDailyCountDao;
import com.dratator.mhy.dao.AttendRecordsDao;
import com.dratator.mhy.dto.AttendRecordDto;
import com.dratator.mhy.dto.AttendRecordQueryDto;
import com.dratator.mhy.dto.AttendRepairDto;
import com.dratator.mhy.entity.AttendDailyCount;
import com.dratator.mhy.entity.AttendRecord;
import com.dratator.mhy.entity.AttendRecords;
import com.dratator.mhy.entity.Staff;
import com.dratator.mhy.event.AttendRepairedEvent;
import com.dratator.mhy.mapper.AttendRecordMapper;
import com.dratator.mhy.service.AttendRecordService;
import com.dratator.mhy.service.EquipService;
import com.dratator.mhy.service.StaffService;
import com.dratator.mhy.util.RedisUtils;
import com.dratator.mhy.util.YTDateUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.transaction.Transactional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.event.EventListener;
import org.springframework.core.annotation.Order;
import org.springframework.data.domain.Example;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

/**
 * Spring keeps a single instance of this service by default, which matters for the lock used by
 * the token cache below.
 */
@Service
public class AttendRecordServiceImpl implements AttendRecordService {
    private static final Logger log = LoggerFactory.getLogger(AttendRecordServiceImpl.class);

    @Autowired
    AttendRecordMapper attendRecordMapper;

    @Autowired
    IImagesService imagesService;

    @Autowired
    StaffService staffService;

    @Resource(name = "SmartEmployeesService")
    IEmployeesService employeesService;

    /**
     * Source of the attendance-side records read by queryAttendRecordsReal; their times are
     * treated as UTC and converted to CST there.
     */
    @Autowired
    IAttendanceService attendanceService;
    /**
     * Source of raw access passages; it is queried once with limit 1 just to read the total, then
     * page by page.
     */
    @Resource(name = "SmartAccessService")
    AccessService accessService;

    /**
     * Holds one AttendDailyCount per attendance date, with the comma-joined, sorted error-device
     * ids that repairAccessRecords compares against to detect recovered devices.
     */
    @Autowired
    AttendDailyCountDao attendDailyCountDao;

    /**
     * Supplies the devices currently in error; their ids feed both the daily snapshot and the
     * repair comparison.
     */
    @Autowired
    EquipService equipService;


    /**
     * Stores one AttendRecords row per person id and attendance date; lookups by that pair go
     * through Example queries.
     */
    @Autowired
    AttendRecordsDao attendRecordsDao;


    /**
     * Reads stored rows whose attendDate lies between the query's start and end dates, both
     * inclusive as with SQL BETWEEN, and maps them to DTOs with personId and domainNumber left
     * unset. attendDate is stored as a yyyy-MM-dd string by queryAccessRecords, so the bounds must
     * use that same format to compare correctly.
     */
    @Override
    public List<AttendRecordDto> queryAttendRecordsLocal(AttendRecordQueryDto attendRecordQueryDto) {
        AttendanceRecordQuery query = new AttendanceRecordQuery();
        query.startDate = attendRecordQueryDto.getStartDate();
        query.endDate = attendRecordQueryDto.getEndDate();
        // The intersection cast makes the lambda Serializable as well as a Specification.
        Specification<AttendRecords> specification = (Specification<AttendRecords> & Serializable) (root, criteriaQuery, criteriaBuilder) -> {
            List<Predicate> predicates = new ArrayList<>();
            predicates.add(criteriaBuilder.between(root.get("attendDate"), attendRecordQueryDto.getStartDate(), attendRecordQueryDto.getEndDate()));

            // Only one predicate is ever added, so the single-predicate branch is the one taken.
            if (predicates.size() > 1) {
                return criteriaBuilder.and(predicates.toArray(new Predicate[predicates.size()]));
            } else if (predicates.size() == 1) {
                return predicates.get(0);
            } else {
                return null;
            }
        };
        List<AttendRecords> result = this.attendRecordsDao.findAll(specification);
        List<AttendRecordDto> returnList = new ArrayList<>();
        // No matching rows yield an empty list, never null.
        if (CollUtil.isNotEmpty(result)) {
            for (AttendRecords attendRecords : result) {
                returnList.add(
                        AttendRecordDto.builder()
                                .employeeId(attendRecords.getEmployeeId())
                                .employeeName(attendRecords.getEmployeeName())
                                .deviceEnd(attendRecords.getSignOutDeviceName())
                                .deviceStart(attendRecords.getSignInDeviceName())
                                .timeStart(attendRecords.getStartTime())
                                .timeEnd(attendRecords.getEndTime())
                                .attendDate(attendRecords.getAttendDate())
                                .build()
                );
            }
        }
        return returnList;
    }


    /**
     * Fetches the day's attendance records from the attendance service, drops any whose employee
     * id has no staff entry, and maps the rest to DTOs that carry the service's id as personId and
     * the staff serial number as employeeId. Returns null when the service gives no response,
     * which is why callers wrap the result with emptyIfNull.
     */
    @Override
    public List<AttendRecordDto> queryAttendRecordsReal(AttendRecordQueryDto attendRecordQueryDto) {
        AttendanceRecordQuery query = new AttendanceRecordQuery();
        query.startDate = attendRecordQueryDto.getStartDate();
        query.endDate = attendRecordQueryDto.getEndDate();

        // start 0 with limit 50000 reads a single page, so at most 50000 records are processed per
        // call.
        PagedResponse<AttendanceRecord> pagedResponse = attendanceService.queryAttendanceRecordsPaged(PagedQuery.
                builder().start(0).limit(50000).build(), query);
        if (pagedResponse != null) {
            List<AttendanceRecord> attendanceRecords = pagedResponse.result;
            List<AttendRecordDto> retList = new ArrayList<>();
            if (CollUtil.isNotEmpty(attendanceRecords)) {
                for (AttendanceRecord attendanceRecord : attendanceRecords) {
                    // One staff lookup per record; a missing staff entry skips the record
                    // entirely.
                    Staff staff = staffService.selectStaff8EmployeeId(attendanceRecord.employeeId);
                    if (staff == null) {
                        continue;
                    }
                    // Sign-in and sign-out are compared as strings, which orders them by time as
                    // long as both use the same fixed-width format; a sign-in later than the
                    // sign-out is swapped, e.g. in 18:05 / out 08:55 becomes in 08:55 / out 18:05.
                    // If either side is empty, no swap happens.
                    if (StrUtil.isAllNotEmpty(attendanceRecord.signInTime, attendanceRecord.signOutTime)) {
                        if (StrUtil.compare(attendanceRecord.signInTime, attendanceRecord.signOutTime, false) > 0) {
                            //交换进出门时间
                            String temp = attendanceRecord.signOutTime;
                            attendanceRecord.signOutTime = attendanceRecord.signInTime;
                            attendanceRecord.signInTime = temp;
                        }
                    }

                    // Both times are converted from UTC to CST here, so every DTO from this method
                    // is in CST, the zone the merge in queryAccessRecords compares against.
                    AttendRecordDto attendRecordDto = AttendRecordDto.builder()
                            .personId(attendanceRecord.employeeId)
                            .employeeId(staff.getSerialNumber())
                            .domainNumber(staff.getDomainNo())
                            .attendDate(attendanceRecord.date)
                            .employeeName(attendanceRecord.employeeName)
                            .timeStart(YTDateUtil.UTCToCSTString(attendanceRecord.signInTime))
                            .deviceStart(attendanceRecord.signInDeviceName)
                            .deviceEnd(attendanceRecord.signOutDeviceName)
                            .timeEnd(YTDateUtil.UTCToCSTString(attendanceRecord.signOutTime))
                            .build();
                    retList.add(attendRecordDto);
                }
            }


            return retList;
        }
        return null;
    }

    /**
     * Rebuilds the stored attendance rows for one day inside a single transaction. The day runs
     * from 07:30 on attendDate to 07:30 the next day, formatted in CST and then converted to UTC
     * for the access query, so attendDate D covers passages from D 07:30 up to D+1 07:30.
     */
    @Override
    @Transactional
    public void queryAccessRecords(Date attendDate) {
        String startTime = YTDateUtil.CSTToUTCString(DateUtil.format(attendDate, "yyyy-MM-dd 07:30:00"));
        String endTime = YTDateUtil.CSTToUTCString(DateUtil.format(DateUtil.offsetDay(attendDate, 1), "yyyy-MM-dd 07:30:00"));
        String attendDateStr = DateUtil.formatDate(attendDate);
        // Counted before any write: a non-zero count means the day was computed earlier, and only
        // in that case is a repair event published at the end.
        long preCount = this.attendRecordsDao.count(Example.of(new AttendRecords().setAttendDate(attendDateStr)));
        log.info("考勤统计开始-----" + attendDateStr);

        AccessRecordQuery recordQuery = AccessRecordQuery.builder().startTime(startTime).endTime(endTime).personType("EMPLOYEE").build();
        // limit 1 is used only to read the total count; the records returned by this call are
        // ignored.
        PagedResponse<AccessRecord> pagedResponse = accessService.queryAccessRecords(recordQuery, PagedQuery.builder().limit(1).start(0).build());

        int total = pagedResponse.total;
        int start = 0;
        log.info("通行记录总数-----" + total);
        // The daily snapshot is saved before paging, so it records the error devices as they are
        // at the time of this run.
        disposeDailyCount(attendDateStr, total);

        //key:人员id
        Map<String, AttendRecords> attendMap = new HashMap<>();
        // Pages of 2000 are read until the total is used up; with total 4500 the offsets are 0,
        // 2000 and 4000 while total goes 4500, 2500, 500, -1500, giving three requests. An empty
        // page still advances the loop.
        while (total > 0) {
            PagedResponse<AccessRecord> pagedResponsePart = accessService.queryAccessRecords(recordQuery, PagedQuery.builder().limit(2000).start(start * 2000).build());
            if (CollUtil.isNotEmpty(pagedResponsePart.result)) {
                log.info(";queryAccessRecords:" + pagedResponsePart.result.size() + ";queryAccessRecords:" + start);
                int size = pagedResponsePart.result.size();
                for (int i = 0; i < size; i++) {
                    boolean flag = false;
                    AccessRecord accessRecord = pagedResponsePart.result.get(i);
                    // 各个人员的最小通行时间，最大通行时间
                    flag = attendMap.containsKey(accessRecord.getPersonId());
                    if (flag) {
                        AttendRecords attendRecords = attendMap.get(accessRecord.getPersonId());

                        // else-if is enough because start never exceeds end, so a time earlier
                        // than the start cannot also be later than the end.
                        if (isMinDate(accessRecord.getTime(), attendRecords.getStartTime())) {
                            //当前通行记录日期比最小日期小
                            //设置最小日期 最小日期设备
                            attendRecords.setStartTime(accessRecord.getTime())
                                    .setSignInDeviceId(accessRecord.getDeviceId())
                                    .setSignInDeviceName(accessRecord.getDeviceName());
                        } else if (isMaxDate(accessRecord.getTime(), attendRecords.getEndTime())) {
                            //当前通行日期在当日考勤比比较中是，最新的时间
                            //设置出门时间及设备
                            attendRecords.setSignOutDeviceId(accessRecord.getDeviceId())
                                    .setSignOutDeviceName(accessRecord.getDeviceName())
                                    .setEndTime(accessRecord.getTime());
                        }
                    } else {
                        // The first passage seen for a person sets both start and end and both
                        // devices, so a person with a single passage gets equal in and out times.
                        AttendRecords recordsNew = new AttendRecords();
                        recordsNew.setPersonId(accessRecord.getPersonId())
                                .setAttendDate(attendDateStr)
                                .setEndTime(accessRecord.getTime())
                                .setEmployeeName(accessRecord.getName())
                                .setSignInDeviceId(accessRecord.getDeviceId())
                                .setSignInDeviceName(accessRecord.getDeviceName())
                                .setSignOutDeviceId(accessRecord.getDeviceId())
                                .setSignOutDeviceName(accessRecord.getDeviceName())
                                .setStartTime(accessRecord.getTime());
                        attendMap.put(accessRecord.getPersonId(), recordsNew);
                    }
                }

            }
            start++;
            total = total - 2000;
        }
        log.info("通行记录计算结束-----" + attendMap.size());
        // Attendance-service records for the same date, already in CST; a null result becomes an
        // empty list.
        List<AttendRecordDto> attendRecordDtos = CollUtil.emptyIfNull(queryAttendRecordsReal(AttendRecordQueryDto.builder().startDate(attendDateStr).endDate(attendDateStr).build()));
        log.info("考勤记录查询结果-----" + attendRecordDtos.size());

        // Counts processed attendance records so the persistence context is flushed every 500,
        // e.g. after the 500th and the 1000th.
        int flush = 0;
        //AB交集的数据
        List<AttendRecords> recordsList = new ArrayList<>();
        // Collects every row that updateAttendRecords inserts or changes; this list becomes the
        // payload of the repair event.
        List<AttendRecordDto> recordsListNewVersion = new ArrayList<>();
        // a, b and c count intersection, attendance-only and access-only persons; d is the number
        // of rows pushed and stays 0 when no event is sent.
        int a = 0;
        int b = 0;
        int c = 0;
        int d = 0;
        // AB的交集，A有B无，B有A无
        for (AttendRecordDto attendRecordDto : attendRecordDtos) {
            // Both sides are keyed by person id: the map key is the access record's personId, and
            // the DTO carries the attendance service's employeeId as personId.
            if (attendMap.containsKey(attendRecordDto.getPersonId())) {
                //AB的交集
                AttendRecords attendRecords = attendMap.get(attendRecordDto.getPersonId());
                //先设置人员信息的值
                attendRecords.setPersonId(attendRecordDto.getPersonId())
                        .setEmployeeId(attendRecordDto.getEmployeeId())
                        .setEmployeeName(attendRecordDto.getEmployeeName());
                // Access times are converted to CST before the comparison, so both sides are in
                // the same zone and format.
                attendRecords.setStartTime(YTDateUtil.UTCToCSTString(attendRecords.getStartTime()));
                attendRecords.setEndTime(YTDateUtil.UTCToCSTString(attendRecords.getEndTime()));
                //判断时间大小
                if (isMinDate(attendRecordDto.getTimeStart(), attendRecords.getStartTime())) {
                    attendRecords.setStartTime(attendRecordDto.getTimeStart());
                    attendRecords.setSignInDeviceName(attendRecordDto.getDeviceStart());
                }
                if (isMaxDate(attendRecordDto.getTimeEnd(), attendRecords.getEndTime())) {
                    attendRecords.setEndTime(attendRecordDto.getTimeEnd());
                    attendRecords.setSignOutDeviceName(attendRecordDto.getDeviceEnd());
                }

                // Version 0 is the value used for a newly inserted row; updateAttendRecords
                // computes the version for an existing one.
                attendRecords.setDataVersion(0);
                updateAttendRecords(attendDateStr, recordsListNewVersion, attendRecords);
                // Marks this map value as consumed so the access-only pass below leaves it out.
                recordsList.add(attendRecords);
                a++;
            } else {
                //A有B无
                AttendRecords attendRecords = new AttendRecords();
                // Attendance-only person: the row is built from the DTO alone, with no device ids,
                // since the DTO carries only device names.
                attendRecords.setAttendDate(attendDateStr);
                attendRecords.setPersonId(attendRecordDto.getPersonId());
                attendRecords.setEmployeeId(attendRecordDto.getEmployeeId());
                attendRecords.setEmployeeName(attendRecordDto.getEmployeeName());
                attendRecords.setStartTime(attendRecordDto.getTimeStart());
                attendRecords.setEndTime(attendRecordDto.getTimeEnd());
                attendRecords.setSignInDeviceName(attendRecordDto.getDeviceStart());
                attendRecords.setSignOutDeviceName(attendRecordDto.getDeviceEnd());
                attendRecords.setDataVersion(0);
                updateAttendRecords(attendDateStr, recordsListNewVersion, attendRecords);
                b++;
            }
            flush++;
            if (flush % 500 == 0) {
                this.attendRecordsDao.flush();
            }
        }

        //B有A无
        Collection<AttendRecords> recordsAllList = attendMap.values();
        // values() is a view of attendMap, so removeAll (matching by equals) also removes the
        // consumed entries from the map; what remains are persons seen only in access records.
        recordsAllList.removeAll(recordsList);
        if (CollUtil.isNotEmpty(recordsAllList)) {
            for (AttendRecords attendRecords : recordsAllList) {
                // These rows still hold UTC times and need the CST conversion before they are
                // stored.
                attendRecords.setStartTime(YTDateUtil.UTCToCSTString(attendRecords.getStartTime()));
                attendRecords.setEndTime(YTDateUtil.UTCToCSTString(attendRecords.getEndTime()));
                attendRecords.setDataVersion(0);
                updateAttendRecords(attendDateStr, recordsListNewVersion, attendRecords);
                c++;
            }
        }
        // 如果有补数据，推送补数据
        if (CollUtil.isNotEmpty(recordsListNewVersion)) {
            // On a first run for the day (preCount 0), nothing is pushed even if rows were
            // written.
            if (preCount > 0) {
                AttendRepairDto repairDto = new AttendRepairDto();
                repairDto.setAttendDate(attendDateStr);
                repairDto.setAttendList(recordsListNewVersion);
                // The version label is daily- followed by the current hour on a 24-hour clock,
                // e.g. daily-3 for a run at 03:10.
                repairDto.setAttendVersion("daily-" + DateUtil.hour(DateUtil.date(), true));
                repairDto.setIsMax(false);
                // The listener runs asynchronously, so publishing does not wait for the HTTP push.
                this.applicationEventPublisher.publishEvent(new AttendRepairedEvent(this, repairDto));
                d = recordsListNewVersion.size();
            }
        }

        log.info(StrUtil.format("考勤统计完成：交集：{}；A-B:{};B-A:{};补数据：{}", a, b, c, d));
        return;
    }

    /**
     * Upserts the date's AttendDailyCount with the current error devices and the access total. Ids
     * are sorted before joining so the same device set always gives the same string, which
     * repairAccessRecords compares for equality. errorTotal is set to the current error count, and
     * deviceCountError is not touched here.
     */
    private void disposeDailyCount(String attendDateStr, int total) {
        //err:异常设备
        List<Device> devices = equipService.queryErrorDevicesCurrent();
        List<String> deviceIds = devices.stream().map(device -> device.id).sorted().collect(Collectors.toList());

        AttendDailyCount attendDailyCount = new AttendDailyCount();
        // Reuses the existing row for the date, so a rerun overwrites it instead of adding a
        // second row.
        Optional<AttendDailyCount> attendDailyCountOld = attendDailyCountDao.findOne(Example.of(new AttendDailyCount().setAttendDate(attendDateStr)));
        if (attendDailyCountOld.isPresent()) {
            attendDailyCount = attendDailyCountOld.get();
        }

        attendDailyCount.setAttendDate(attendDateStr)
                .setDeviceIdsError(CollUtil.join(deviceIds, ","))
                .setErrorTotal(deviceIds.size())
                .setAccessCount(total);
        attendDailyCountDao.save(attendDailyCount);
    }

    /**
     * True when date1 is strictly earlier than date2 by string comparison. Empty counts as
     * missing: a present date1 beats a missing date2, a missing date1 never wins, and two missing
     * values give false. E.g. (07:45:00, 08:10:00) gives true, (08:10:00, 08:10:00) gives false,
     * (07:45:00, null) gives true, (null, 08:10:00) gives false.
     */
    private Boolean isMinDate(String date1, String date2) {
        if (StrUtil.isNotEmpty(date1) && StrUtil.isNotEmpty(date2)) {
            if (StrUtil.compare(date1, date2, false) < 0) {
                return true;
            } else {
                return false;
            }
        } else if (StrUtil.isEmpty(date1) && StrUtil.isEmpty(date2)) {
            return false;
        } else {
            if (StrUtil.isNotEmpty(date1)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Mirror of isMinDate: true when date1 is strictly later than date2, or when only date1 is
     * present. E.g. (18:30:00, 17:00:00) gives true, equal values give false, (null, 17:00:00)
     * gives false.
     */
    private Boolean isMaxDate(String date1, String date2) {
        if (StrUtil.isNotEmpty(date1) && StrUtil.isNotEmpty(date2)) {
            if (StrUtil.compare(date1, date2, false) > 0) {
                return true;
            } else {
                return false;
            }
        } else if (StrUtil.isEmpty(date1) && StrUtil.isEmpty(date2)) {
            return false;
        } else {
            if (StrUtil.isNotEmpty(date1)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Upserts one person's row for the date and appends the stored state to recordsListNewVersion
     * only when something is inserted or changed. An existing row is updated only if its start or
     * end string differs, and its version then goes up by one (null becomes 0), e.g. 2 becomes 3.
     * Unchanged rows are neither saved nor listed.
     */
    private void updateAttendRecords(String attendDateStr, List<AttendRecordDto> recordsListNewVersion, AttendRecords attendRecords) {
        try {
            Optional<AttendRecords> attendExistOptional =
                    this.attendRecordsDao.findOne(Example.of(new AttendRecords().setPersonId(attendRecords.getPersonId()).setAttendDate(attendDateStr)));
            if (attendExistOptional.isPresent()) {
                AttendRecords attendExist = attendExistOptional.get();
                // 时间有变化时覆盖进出门时间及设备，并升级数据版本
                if (!StrUtil.equals(attendExist.getStartTime(), attendRecords.getStartTime()) ||
                        !StrUtil.equals(attendExist.getEndTime(), attendRecords.getEndTime())
                ) {
                    attendExist.setStartTime(attendRecords.getStartTime())
                            .setSignInDeviceId(attendRecords.getSignInDeviceId())
                            .setSignInDeviceName(attendRecords.getSignInDeviceName())
                            .setEndTime(attendRecords.getEndTime())
                            .setSignOutDeviceId(attendRecords.getSignOutDeviceId())
                            .setSignOutDeviceName(attendRecords.getSignOutDeviceName())
                            .setDataVersion(attendExist.getDataVersion() == null ? 0 : attendExist.getDataVersion() + 1);
                    // The DTO is built after the fields are set, so the pushed data carries the
                    // new times and version.
                    recordsListNewVersion.add(attendExist.toAttendRecordDto());
                    this.attendRecordsDao.save(attendExist);
                }
            } else {
                //新人员插入，添加工号
                if (StrUtil.isEmpty(attendRecords.getEmployeeId())) {
                    try {
                        Staff staff = staffService.selectStaff8EmployeeId(attendRecords.getPersonId());
                        if (staff != null) {
                            attendRecords.setEmployeeId(staff.getSerialNumber());
                        }
                    } catch (Exception e) {
                        log.error("查询工号错误", e);
                    }
                }
                recordsListNewVersion.add(attendRecords.toAttendRecordDto());
                this.attendRecordsDao.save(attendRecords);
            }
        } catch (Exception e) {
            log.error("更新考勤异常" + attendRecords.getPersonId(), e);
        }
    }

    /**
     * Finds days whose stored error-device string differs from the current one. For each day where
     * some devices are no longer in error, it shrinks the stored list to the ones still failing
     * and recomputes the day from the recovered devices' passages only. E.g. stored d1,d2,d3 with
     * only d2 failing now: d1 and d3 are recovered, the stored value becomes d2 with count 1, and
     * the day is rerun for d1 and d3.
     */
    @Override
    public void repairAccessRecords() {
        //err:异常设备
        List<Device> devices = equipService.queryErrorDevicesCurrent();
        List<String> deviceIds = devices.stream().map(device -> device.id).sorted().collect(Collectors.toList());
        String deviceIdJoin = CollUtil.join(deviceIds, ",");
        log.info("deviceIdJoin:" + deviceIdJoin);
        Specification<AttendDailyCount> specification = new Specification<AttendDailyCount>() {
            @Override
            public Predicate toPredicate(Root<AttendDailyCount> root, CriteriaQuery<?> criteriaQuery, CriteriaBuilder criteriaBuilder) {
                List<Predicate> predicates = new ArrayList<>();
                // Rows whose deviceIdsError is null do not match notEqual under SQL null rules,
                // and an equal string means nothing has changed.
                predicates.add(criteriaBuilder.notEqual(root.get("deviceIdsError"), deviceIdJoin));

                if (predicates.size() > 1) {
                    return criteriaBuilder.and(predicates.toArray(new Predicate[predicates.size()]));
                } else if (predicates.size() == 1) {
                    return predicates.get(0);
                } else {
                    return null;
                }
            }
        };
        List<AttendDailyCount> attendDailyCounts = this.attendDailyCountDao.findAll(specification);
        //需要重新统计的考勤日期
        if (CollUtil.isNotEmpty(attendDailyCounts)) {
            log.info(attendDailyCounts.toString());
            for (AttendDailyCount attendDailyCount : attendDailyCounts) {
                // Empty stored lists are skipped, since a day with no error devices has nothing to
                // recover.
                if (StrUtil.isNotEmpty(attendDailyCount.getDeviceIdsError())) {
                    List<String> deviceIdsErrList = ListUtil.toList(attendDailyCount.getDeviceIdsError().split(","));
                    List<String> deviceErrCopy = new ArrayList<>();
                    deviceErrCopy.addAll(deviceIdsErrList);
                    // deviceErrCopy becomes the ids that were failing that day but are not failing
                    // now.
                    deviceErrCopy.removeAll(deviceIds);
                    // If new devices were only added to the error set, nothing has recovered and
                    // the row is left as it is.
                    if (CollUtil.isNotEmpty(deviceErrCopy)) {
                        //部分设备已恢复
                        deviceIdsErrList.retainAll(deviceIds);
                        attendDailyCount.setDeviceIdsError(CollUtil.join(deviceIdsErrList, ","));
                        attendDailyCount.setDeviceCountError(deviceIdsErrList.size());
                        // Saved before the rerun, because the rerun reads deviceCountError to
                        // build the version of the repair event.
                        attendDailyCountDao.save(attendDailyCount);
                        //进行部分考勤统计
                        repaireAccessRecords4Day(DateUtil.parseDate(attendDailyCount.getAttendDate()), deviceErrCopy);
                    }
                }
            }
        }
    }

    /**
     * Pushes one repair payload as JSON through an authorized POST and throws BusinessException
     * unless the response's errorCode is the string 0. A response without errorCode fails on the
     * equals call, and the listener treats that like any other failure.
     */
    @Override
    public void sendAttendRepairData(AttendRepairDto attendRepairDto) {
        log.info("补数据开始：" + attendRepairDto.getAttendVersion() + "--" + attendRepairDto.getAttendList().size());
        // Each call builds a new request with a freshly fetched token.
        HttpRequest httpRequest = getMihoyoPost();
        httpRequest.header("ApiCode", this.mihoyoApiProperties.getApiCode());
        httpRequest.header("ServiceCode", this.mihoyoApiProperties.getServiceCode());

        httpRequest.body(JSONUtil.toJsonStr(attendRepairDto));
        String res = httpRequest.execute().body();
        JSONObject resObj = JSONUtil.parseObj(res);
        if (!resObj.get("errorCode").equals("0")) {
            throw new BusinessException("推送失败");
        }
        log.info("补数据结束");
    }

    /**
     * Publishes AttendRepairedEvent from both computing paths; eventListener in this same class
     * receives it.
     */
    @Autowired
    private ApplicationEventPublisher applicationEventPublisher;

    /**
     * Handles each AttendRepairedEvent on an async executor and tries the push up to 10 times. A
     * success returns at once; each failure is logged and followed by a 10-minute sleep, so ten
     * failures hold the thread for about 100 minutes.
     */
    @Override
    @EventListener(classes = AttendRepairedEvent.class)
    @Async
    @Order(0)
    public void eventListener(AttendRepairedEvent event) {
        int sendCount = 10;

        // 推送失败时等待10分钟后重试，最多10次
        while (sendCount > 0) {
            try {
                this.sendAttendRepairData(event.getRepairDto());
                return;
            } catch (Exception e) {
                log.error("补数据推送失败：" + event.getRepairDto().getAttendDate(), e);
                // 1000 * 60 * 10 milliseconds is 600000, i.e. ten minutes.
                ThreadUtil.sleep(1000 * 60 * 10);
            } finally {
                sendCount--;
            }
        }
    }

    /**
     * Supplies the per-environment hosts, the environment selector, the client credentials and the
     * two extra header codes.
     */
    @Autowired
    private MihoyoApiProperties mihoyoApiProperties;

    /**
     * Creates a JSON POST to the API host's fixed path with the raw token as the Authorization
     * header; a failed token fetch leaves that header empty.
     */
    public HttpRequest getMihoyoPost() {
        String token = getMihoyoToken();
        HttpRequest post = HttpUtil.createPost(getMihoyoHostApi() + "/mihoyo-openapi-server/");
        post.method(Method.POST);
        post.contentType(ContentType.JSON.getValue());
        post.header("Authorization", token);
        return post;
    }

    /**
     * Chooses the API host by the configured environment: prod or uat select those hosts, and any
     * other value, null included, falls back to the test host.
     */
    public String getMihoyoHostApi() {
        String host = this.mihoyoApiProperties.getHostApi().getTest();
        if (StrUtil.equals(this.mihoyoApiProperties.getUse(), "prod")) {
            host = this.mihoyoApiProperties.getHostApi().getProd();
        } else if (StrUtil.equals(this.mihoyoApiProperties.getUse(), "uat")) {
            host = this.mihoyoApiProperties.getHostApi().getUat();
        }
        return host;
    }

    /**
     * Makes the same environment choice as the API host, here for the token endpoint's host.
     */
    public String getMihoyoHostToken() {
        String host = this.mihoyoApiProperties.getHostToken().getTest();
        if (StrUtil.equals(this.mihoyoApiProperties.getUse(), "prod")) {
            host = this.mihoyoApiProperties.getHostToken().getProd();
        } else if (StrUtil.equals(this.mihoyoApiProperties.getUse(), "uat")) {
            host = this.mihoyoApiProperties.getHostToken().getUat();
        }
        return host;
    }

    /**
     * Redis holds the cached token, shared by every instance that uses the same Redis.
     */
    @Autowired
    RedisUtils redisUtils;

    /**
     * Returns the token from Redis, fetching it and storing it with an expiry of 7000 in
     * RedisUtils' units when it is missing. The second check inside the lock stops concurrent
     * callers of this bean from each fetching; other processes are not covered by this lock. An
     * empty fetch result is stored as well, so the next call fetches again.
     */
    public String getMihoyoTokenCached() {
        if (StrUtil.isEmpty(redisUtils.get("mihoyo_token"))) {
            synchronized (this) {
                if (StrUtil.isEmpty(redisUtils.get("mihoyo_token"))) {
                    redisUtils.set("mihoyo_token", getMihoyoToken(), 7000L);
                }
            }
        }
        return redisUtils.get("mihoyo_token");
    }

    /**
     * Requests a client-credentials token by posting JSON with the grant type, the client id and
     * the app key as client secret; it returns data.client_token when code is 0 and an empty
     * string otherwise.
     */
    public String getMihoyoToken() {
        String token = "";

        String host = getMihoyoHostToken();
        String url = host + "/oauth2/client_token";
        Map<String, Object> requestMap = MapUtil.of("grant_type", "client_credentials");

        requestMap.put("client_id", this.mihoyoApiProperties.getClientId());
        requestMap.put("client_secret", this.mihoyoApiProperties.getAppKey());

        String res = HttpUtil.post(url, JSONUtil.toJsonStr(requestMap));
        JSONObject resObj = JSONUtil.parseObj(res);
        if (resObj.getInt("code") == 0) {
            token = resObj.getJSONObject("data").getStr("client_token");
        }
        return token;
    }

    /**
     * Recomputes a day from the passages of the given devices only, over the same 07:30-to-07:30
     * window as queryAccessRecords, and widens stored rows where those passages are earlier or
     * later. Unlike the daily pass, times are converted to CST while reducing, and nothing is
     * merged from the attendance service.
     */
    public void repaireAccessRecords4Day(Date attendDate, List<String> repareDeviceIds) {
        String startTime = YTDateUtil.CSTToUTCString(DateUtil.format(attendDate, "yyyy-MM-dd 07:30:00"));
        String endTime = YTDateUtil.CSTToUTCString(DateUtil.format(DateUtil.offsetDay(attendDate, 1), "yyyy-MM-dd 07:30:00"));
        String attendDateStr = DateUtil.formatDate(attendDate);

        AccessRecordQuery recordQuery = AccessRecordQuery.builder()
                .startTime(startTime)
                .endTime(endTime)
                .personType("EMPLOYEE")
                .deviceIds(ArrayUtil.toArray(repareDeviceIds, String.class))
                .build();
        PagedResponse<AccessRecord> pagedResponse = accessService.queryAccessRecords(recordQuery, PagedQuery.builder().limit(1).start(0).build());

        int total = pagedResponse.total;
        int start = 0;
        Map<String, AttendRecords> attendMap = new HashMap<>();
        int remaining = total;
        // Pages of 5000 use a separate counter so total keeps the original count for the check
        // after the loop; e.g. total 12000 gives offsets 0, 5000 and 10000.
        while (remaining > 0) {
            PagedResponse<AccessRecord> pagedResponsePart = accessService.queryAccessRecords(recordQuery, PagedQuery.builder().limit(5000).start(start * 5000).build());
            if (CollUtil.isNotEmpty(pagedResponsePart.result)) {
                int size = pagedResponsePart.result.size();
                for (int i = 0; i < size; i++) {
                    boolean flag = false;
                    AccessRecord accessRecord = pagedResponsePart.result.get(i);
                    // 各个人员的最小通行时间，最大通行时间
                    flag = attendMap.containsKey(accessRecord.getPersonId());
                    if (flag) {
                        AttendRecords attendRecords = attendMap.get(accessRecord.getPersonId());

                        if (isMinDate(YTDateUtil.UTCToCSTString(accessRecord.getTime()), attendRecords.getStartTime())) {
                            //当前通行记录日期比最小日期小
                            //设置最小日期 最小日期设备
                            attendRecords.setStartTime(YTDateUtil.UTCToCSTString(accessRecord.getTime()))
                                    .setSignInDeviceId(accessRecord.getDeviceId())
                                    .setSignInDeviceName(accessRecord.getDeviceName());
                        } else if (isMaxDate(YTDateUtil.UTCToCSTString(accessRecord.getTime()), attendRecords.getEndTime())) {
                            //当前通行日期在当日考勤比比较中是，最新的时间
                            //设置出门时间及设备
                            attendRecords.setEndTime(YTDateUtil.UTCToCSTString(accessRecord.getTime()));
                            attendRecords.setSignOutDeviceName(accessRecord.getDeviceName());
                            attendRecords.setSignOutDeviceId(accessRecord.getDeviceId());
                        }
                    } else {
                        AttendRecords recordsNew = new AttendRecords();
                        // For a new person the access person id goes into employeeId, while the
                        // map key holds it as person id; the row's person id is taken from that
                        // key below.
                        recordsNew.setEmployeeId(accessRecord.getPersonId())
                                .setAttendDate(attendDateStr)
                                .setEndTime(YTDateUtil.UTCToCSTString(accessRecord.getTime()))
                                .setEmployeeName(accessRecord.getName())
                                .setSignInDeviceId(accessRecord.getDeviceId())
                                .setSignInDeviceName(accessRecord.getDeviceName())
                                .setSignOutDeviceId(accessRecord.getDeviceId())
                                .setSignOutDeviceName(accessRecord.getDeviceName())
                                .setStartTime(YTDateUtil.UTCToCSTString(accessRecord.getTime()));
                        attendMap.put(accessRecord.getPersonId(), recordsNew);
                    }
                }
            }
            start++;
            remaining = remaining - 5000;
        }

        if (total > 0) {
            //进行部分考勤统计
            List<AttendRecordDto> repairRecords = new ArrayList<>();
            for (Map.Entry<String, AttendRecords> entry : attendMap.entrySet()) {

                // The query object does double duty: it is the Example for the lookup and, when no
                // row exists, becomes the new row with the date, person id and name.
                AttendRecords query = new AttendRecords();
                query.setAttendDate(attendDateStr);
                query.setPersonId(entry.getKey());
                Example<AttendRecords> example = Example.of(query);
                Optional<AttendRecords> attendRecords = this.attendRecordsDao.findOne(example);
                AttendRecords attendRecord = query.setEmployeeName(entry.getValue().getEmployeeName());
                attendRecord.setDataVersion(0);

                // An existing row gets version + 1 whether or not its times change, and it is
                // saved either way below.
                if (attendRecords.isPresent()) {
                    attendRecord = attendRecords.get();
                    attendRecord.setDataVersion(attendRecord.getDataVersion() + 1);
                }

                AttendRecords attendRecordsCurrent = entry.getValue();
                // 更早的时间修正进门时间及设备，更晚的时间修正出门时间及设备
                boolean repaired = false;
                // For a new row the stored start and end are empty, so isMinDate and isMaxDate
                // both take the access values and the row counts as repaired.
                if (isMinDate(attendRecordsCurrent.getStartTime(), attendRecord.getStartTime())) {
                    //当前时间小于记录时间
                    attendRecord.setStartTime(attendRecordsCurrent.getStartTime());
                    attendRecord.setSignInDeviceId(attendRecordsCurrent.getSignInDeviceId());
                    attendRecord.setSignInDeviceName(attendRecordsCurrent.getSignInDeviceName());
                    repaired = true;
                }
                if (isMaxDate(attendRecordsCurrent.getEndTime(), attendRecord.getEndTime())) {
                    //当前时间大于记录时间
                    attendRecord.setEndTime(attendRecordsCurrent.getEndTime());
                    attendRecord.setSignOutDeviceName(attendRecordsCurrent.getSignOutDeviceName());
                    attendRecord.setSignOutDeviceId(attendRecordsCurrent.getSignOutDeviceId());
                    repaired = true;
                }
                if (repaired) {
                    repairRecords.add(attendRecord.toAttendRecordDto());
                }

                // Every entry is saved, including unrepaired ones whose only change is the bumped
                // version.
                this.attendRecordsDao.save(attendRecord);
            }

            Optional<AttendDailyCount> dailyCount = this.attendDailyCountDao.findOne(Example.of(new AttendDailyCount().setAttendDate(attendDateStr)));
            //需要补数据数据
            if (dailyCount.isPresent() && CollUtil.isNotEmpty(repairRecords)) {
                // Events go out only when the date has a daily count row and at least one row
                // gained an earlier start or a later end.
                AttendRepairDto repairDto = new AttendRepairDto();
                repairDto.setAttendDate(attendDateStr);
                repairDto.setAttendList(repairRecords);
                //version = 总异常设备数-当前异常设备数
                repairDto.setAttendVersion(dailyCount.get().getErrorTotal() - dailyCount.get().getDeviceCountError() + "");
                //最后一次补数据标识，false：非最后一次
                repairDto.setIsMax(dailyCount.get().getDeviceCountError() == 0 ? true : false);
                // E.g. errorTotal 3 with deviceCountError 1 gives version 2 and isMax false; once
                // the last device recovers the count is 0 and isMax is true.
                this.applicationEventPublisher.publishEvent(new AttendRepairedEvent(this, repairDto));
            }
        }
    }

    /**
     * Plain delegations to the mapper follow; they work on AttendRecord rows, separate from the
     * AttendRecords repository used above.
     */
    @Override
    public List<AttendRecord> selectAttendRecord(AttendRecord record) {
        return attendRecordMapper.selectAttendRecord(record);
    }

    /**
     * Resolves an image id through the images service, returning the input unchanged if the lookup
     * throws.
     */
    public String getYtImage(String image) {
        try {
            return imagesService.getImageById(image);
        } catch (Exception e) {
            return image;
        }
    }

    @Override
    public int insertAttendRecord(AttendRecord record) {
        return attendRecordMapper.insertAttendRecord(record);
    }

    @Override
    public int deleteAttendRecordById(long id) {
        return attendRecordMapper.deleteAttendRecordById(id);
    }

    @Override
    public int updateAttendRecord(AttendRecord record) {
        return attendRecordMapper.updateAttendRecord(record);
    }

    @Override
    public int batchAttendRecord(List<AttendRecord> recordList) {
        return attendRecordMapper.batchAttendRecord(recordList);
    }

    /**
     * Delegates to the mapper's synEmployeeId, which takes no arguments and returns nothing.
     */
    @Override
    public void synEmployeeId() {
        attendRecordMapper.synEmployeeId();
    }
}
