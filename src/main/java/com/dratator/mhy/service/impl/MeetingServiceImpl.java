/*
 * Accepts meeting appointments from an external caller and turns them into door-access policies
 * that open each meeting's devices to its employees for the meeting's time window. Requests are
 * first stored as pending create records and then applied asynchronously, either by an event
 * listener or by the periodic meetingStartTask, which also retries failures and ends meetings
 * whose end time has passed. Trait events keep a shared "common_policy" device list consistent
 * when a "single" meeting takes devices away from it or hands them back. Other tasks mark
 * employees as signed in from face-pass access records and notify a meeting endpoint, and switch
 * non-meeting policies off and on around meeting start and end times.
 */
package com.dratator.mhy.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.ListUtil;
import cn.hutool.core.date.DateTime;
import cn.hutool.core.date.DateUnit;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.lang.UUID;
import cn.hutool.core.thread.ThreadUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hxmz.dto.base.PagedResponse;
import com.hxmz.dto.business.AccessRecord;
import com.hxmz.dto.business.AccessRecordQuery;
import com.hxmz.dto.query.PagedQuery;
import com.hxmz.service.AccessService;
import com.dratator.common.exception.BusinessException;
import com.dratator.mhy.dao.MeetingAppointmentInfoDao;
import com.dratator.mhy.dao.MeetingCreateDao;
import com.dratator.mhy.dao.MeetingEmployeeDao;
import com.dratator.mhy.dao.MeetingPolicyConfigDao;
import com.dratator.mhy.dto.MeetingAppointmentReq;
import com.dratator.mhy.dto.MeetingAppointmentReturn;
import com.dratator.mhy.entity.AccessPolicy;
import com.dratator.mhy.entity.MeetingAppointmentInfo;
import com.dratator.mhy.entity.MeetingCreate;
import com.dratator.mhy.entity.MeetingEmployee;
import com.dratator.mhy.entity.MeetingPolicyConfig;
import com.dratator.mhy.entity.Staff;
import com.dratator.mhy.event.MeetingCancelEvent;
import com.dratator.mhy.event.MeetingCreatedEvent;
import com.dratator.mhy.event.MeetingTraitCheckEvent;
import com.dratator.mhy.mapper.AccessDeviceMapper;
import com.dratator.mhy.service.AccessPolicyService;
import com.dratator.mhy.service.EquipService;
import com.dratator.mhy.service.MeetingService;
import com.dratator.mhy.service.OpenApiService;
import com.dratator.mhy.service.StaffService;
import com.dratator.mhy.util.YTDateUtil;
import com.dratator.mhy.vo.MeetingAppointmentVo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.transaction.Transactional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.event.EventListener;
import org.springframework.core.annotation.Order;
import org.springframework.data.domain.Example;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.DigestUtils;

@Service
public class MeetingServiceImpl extends BaseService implements MeetingService {
    private static final Logger log = LoggerFactory.getLogger(MeetingServiceImpl.class);

    @Autowired
    MeetingAppointmentInfoDao meetingAppointmentInfoDao;

    @Autowired
    MeetingEmployeeDao meetingEmployeeDao;

    @Autowired
    MeetingPolicyConfigDao meetingPolicyConfigDao;

    @Autowired
    StaffService staffService;

    @Autowired
    EquipService equipService;

    @Autowired
    AccessPolicyService accessPolicyService;

    @Autowired
    MeetingCreateDao meetingCreateDao;

    @Autowired
    OpenApiService openApiService;

    /**
     * Access-record source used by meetingSignTask, bound to the bean named SmartAccessService.
     */
    @Resource(name = "SmartAccessService")
    AccessService accessService;

    @Resource
    AccessDeviceMapper accessDeviceMapper;

    /**
     * Endpoint that sendMsg4Meeting posts sign-in notices to when the device id does not contain
     * deviceTest.
     */
    @Value("${mihoyo.api.meeting.url}")
    public String apiMeetingUrl;

    /**
     * Alternative endpoint used by sendMsg4Meeting when the device id contains the deviceTest
     * text.
     */
    @Value("${mihoyo.api.meeting.url-test}")
    public String apiMeetingUrlTest;

    /**
     * Substring matched against a record's device id to route the sign-in notice to
     * apiMeetingUrlTest.
     */
    @Value("${mihoyo.api.meeting.device-test}")
    public String deviceTest;

    /**
     * Secret appended to the concatenated notice fields before MD5 hashing in sendMsg4Meeting.
     */
    @Value("${mihoyo.api.meeting.key}")
    public String apiMeetingKey;

    @Autowired
    private ApplicationEventPublisher applicationEventPublisher;

    /**
     * Finds the undeleted meeting with the given appointment number; when the number is empty,
     * isDel is the only filter. Spring Data's findOne expects at most one match and returns an
     * empty Optional when nothing matches.
     */
    private Optional<MeetingAppointmentInfo> findFirst8Self(MeetingAppointmentInfo meetingAppointmentInfo) {
        Specification<MeetingAppointmentInfo> specification = (root, criteriaQuery, criteriaBuilder) -> {
            List<Predicate> predicates = new ArrayList<>();
            if (StrUtil.isNotEmpty(meetingAppointmentInfo.getAppointmentNo())) {
                predicates.add(criteriaBuilder.equal(root.get("appointmentNo"), meetingAppointmentInfo.getAppointmentNo()));
            }
            predicates.add(criteriaBuilder.equal(root.get("isDel"), 0));
            if (predicates.size() > 1) {
                return criteriaBuilder.and(predicates.toArray(new Predicate[predicates.size()]));
            } else if (predicates.size() == 1) {
                return predicates.get(0);
            } else {
                return null;
            }
        };
        return meetingAppointmentInfoDao.findOne(specification);
    }

    /**
     * 会议接受创建持久化即接受
     * 使用一次性唯一ID作为策略ID
     */
    @Override
    @Transactional
    public MeetingAppointmentReturn appointmentMeeting(MeetingAppointmentReq meetingAppointmentReq) {
        // Policy name is "M" + room name + appointment number, so room "R1" with number "77" gives
        // "MR177".
        String policyName = "M" + meetingAppointmentReq.getRoomName() + meetingAppointmentReq.getAppointmentNo();
        // Fresh 32-character hex UUID without hyphens, returned to the caller as the policy id for
        // this request.
        String policyId = UUID.fastUUID().toString(true);
        MeetingCreate meetingCreate = new MeetingCreate();
        // Status is left out of the copy so the request cannot set it; it is forced to BORN two
        // lines down.
        BeanUtil.copyProperties(meetingAppointmentReq, meetingCreate, "status");
        meetingCreate.setRequestTime(DateUtil.now());
        meetingCreate.setStatus(MeetingCreate.MeetingCreateStatus.BORN);
        meetingCreate.setPolicyName(policyName);
        meetingCreate.setPolicyId(policyId);
        meetingCreate.setEmployeeIds(StrUtil.join(",", meetingAppointmentReq.getEmployeeIds()));
        meetingCreate.setDeviceIds(StrUtil.join(",", meetingAppointmentReq.getDeviceIds()));
        // meetingDate keeps only the yyyy-MM-dd part of the parsed start time.
        meetingCreate.setMeetingDate(DateUtil.parse(meetingAppointmentReq.getStartTime()).toDateStr());

        // Any earlier request for the same appointment still waiting in BORN is retired as DIE, so
        // only the newest request is picked up by the create task.
        List<MeetingCreate> bornMeeting = findBornMeeting(meetingCreate);
        if (CollUtil.isNotEmpty(bornMeeting)) {
            for (MeetingCreate bornItem : bornMeeting) {
                bornItem.setStatus(MeetingCreate.MeetingCreateStatus.DIE);
                meetingCreateDao.save(bornItem);
            }
        }
        meetingCreateDao.save(meetingCreate);
        // The listener for this event is @Async, so creation runs on another thread and this
        // method returns without waiting for the access policy to exist.
        applicationEventPublisher.publishEvent(new MeetingCreatedEvent(this, meetingCreate));
        return MeetingAppointmentReturn.builder()
                .policyId(policyId)
                .policyName(policyName).build();
    }

    /**
     * 创建会议持久化事件监听，异步执行创建会议
     *
     * @param event
     */
    @EventListener(classes = MeetingCreatedEvent.class)
    @Async
    @Order(0)
    public void MeetingCreatedEventListener(MeetingCreatedEvent event) {
        // Runs the full create step once; when the start time is still in the future createMeeting
        // returns without changes and the record stays BORN for meetingStartTask.
        MeetingCreate meetingCreate = event.getMeetingCreate();
        try {
            createMeeting(meetingCreate);
        } catch (Exception e) {
            //任务中会重试
            meetingCreate.setRetry(1);
            meetingCreateDao.save(meetingCreate);
        }
    }

    /**
     * Compares the end time with DateUtil.now() as strings, which orders correctly only while both
     * use the same yyyy-MM-dd HH:mm:ss layout; with nullIsLess set, a null end time counts as
     * earlier and so as expired.
     */
    private boolean isMeetingExpired(MeetingCreate meetingCreate) {
        if (StrUtil.compare(meetingCreate.getEndTime(), DateUtil.now(), true) <= 0) {
            return true;
        }
        return false;
    }

    /**
     * 会议最基础的合法性校验，如时间越界等
     *
     * @param meetingCreate
     * @return
     */
    private boolean meetingCreateBaseValid(MeetingCreate meetingCreate, MeetingAppointmentInfo existM) {
        //结束时间小于等于Now
        if (isMeetingExpired(meetingCreate)) {
            // An expired request is stored as ERROR and reported; if a meeting row already exists
            // its policy is removed (unless the meeting already finished and its policy was
            // removed then) and the row is soft-deleted.
            meetingCreate.setStatus(MeetingCreate.MeetingCreateStatus.ERROR).setErrorMsg("结束时间小于启动时间，会议自动结束");
            meetingCreateDao.save(meetingCreate);
            openApiService.sendCreateAbnormal2MDM(meetingCreate);
            if (existM != null) {
                if (!existM.getStatus().equals(MeetingAppointmentInfo.MeetingStatus.FINISH)) {
                    accessPolicyService.deletePolicy(existM.getPolicyId());
                }
                existM.setIsDel(1);
                meetingAppointmentInfoDao.save(existM);
            }
            return false;
        }
        //结束时间小于等于开始时间
        if (StrUtil.compare(meetingCreate.getEndTime(), meetingCreate.getStartTime(), true) <= 0) {
            meetingCreate.setStatus(MeetingCreate.MeetingCreateStatus.ERROR).setErrorMsg("结束时间小于开始时间，会议自动结束");
            meetingCreateDao.save(meetingCreate);
            openApiService.sendCreateAbnormal2MDM(meetingCreate);
            return false;
        }
        return true;
    }

    /**
     * Order matters: the time check comes first, then validation, then employee lookup, and only
     * then is the access policy changed, so a rejected request never edits or creates a policy.
     * Every failure inside the create path becomes an exception for the caller to retry.
     */
    private void createMeeting(MeetingCreate meetingCreate) {
        //当前时间小于开始时间，立刻返回，等待前置依赖准备好，并不改变状态
        if (StrUtil.compare(meetingCreate.getStartTime(), DateUtil.now(), true) > 0) {
            return;
        }
        // An undeleted meeting with the same appointment number means this request updates it
        // instead of creating a new one.
        Optional<MeetingAppointmentInfo> existsMeeting = findFirst8Self(MeetingAppointmentInfo.builder()
                .appointmentNo(meetingCreate.getAppointmentNo()).build());
        if (!meetingCreateBaseValid(meetingCreate, existsMeeting.isPresent() ? existsMeeting.get() : null)) {
            //非法会议不往后执行
            return;
        }
        Set<MeetingEmployee> meetingEmployees = getMeetingEmployees(meetingCreate);
        // An empty set means no valid employee at all; getMeetingEmployees has already saved the
        // record as ERROR.
        if (CollUtil.isEmpty(meetingEmployees)) {
            return;
        }
        if (existsMeeting.isPresent()) {
            //会议存在更改
            MeetingAppointmentInfo existM = existsMeeting.get();
            // The edited policy keeps the existing meeting's policy id and takes the new device
            // list and employee ids; CollUtil.map with ignoreNull drops employees whose ytId is
            // null.
            AccessPolicy accessPolicy = AccessPolicy.builder()
                    .ytId(existsMeeting.get().getPolicyId())
                    .deviceIds(StrUtil.split(meetingCreate.getDeviceIds(), ','))
                    .employeeIds(CollUtil.map(meetingEmployees, meetingEmployee -> meetingEmployee.getYtId(), true)).name(meetingCreate.getPolicyName()).build();
            log.info("meeting update start" + accessPolicy.toString());
            accessPolicyService.editPolicy4meeting(accessPolicy);
            // Trait change is decided before copyProperties below, because that copy overwrites
            // existM's trait with the new one.
            boolean traitChange = false;
            if (!StrUtil.equals(existM.getTrait(), meetingCreate.getTrait())) {
                traitChange = true;
            }
            // meetingDate, status, id and policyId are kept from the stored meeting so its
            // identity, its running state and its link to the policy survive the update.
            BeanUtil.copyProperties(meetingCreate, existM, "meetingDate", "status", "id", "policyId");
            meetingAppointmentInfoDao.save(existM);
            // Loads the employee rows stored for this meeting; the copy list below serves as a
            // worklist of old rows not yet matched.
            List<MeetingEmployee> oldMeetingEmployee = meetingEmployeeDao.findAll(Example.of(new MeetingEmployee().setMeetingAppointmentInfo(existM)));
            List<MeetingEmployee> copyMeetingEmployee = new ArrayList<>();
            copyMeetingEmployee.addAll(oldMeetingEmployee);
            // Each requested employee matched by employee number removes one old row from the
            // worklist. For old {1001,1002} and new {1002,1003}: 1002 matches, 1003 is inserted,
            // 1001 stays in the worklist and is deleted.
            meetingEmployees.forEach(meetingEmployee -> {
                boolean findFlag = false;
                for (MeetingEmployee copiedEmployee : copyMeetingEmployee) {
                    if (copiedEmployee.getEmployeeId().equals(meetingEmployee.getEmployeeId())) {
                        findFlag = true;
                        copyMeetingEmployee.remove(copiedEmployee);
                        break;
                    }
                }
                // A requested employee with no existing row gets id 0 and this meeting as owner
                // before it is saved, and the meeting is no longer fully signed.
                if (!findFlag) {
                    //不存在新增
                    meetingEmployee.setId(0L);
                    meetingEmployee.setMeetingAppointmentInfo(existM);
                    meetingEmployeeDao.save(meetingEmployee);
                    if (Boolean.TRUE.equals(existM.getIsAllSign())) {
                        meetingAppointmentInfoDao.save(existM.setIsAllSign(false));
                    }
                }
            });
            // Deletion of each leftover row is tried separately; a failure is only logged and does
            // not stop the update.
            if (CollUtil.isNotEmpty(copyMeetingEmployee)) {
                for (MeetingEmployee employee : copyMeetingEmployee) {
                    try {
                        //剩下的更新中不存在的工号则删除
                        meetingEmployeeDao.deleteByMeId(employee.getId());
                        log.info("删除成功:" + employee.getEmployeeName() + employee.getId());
                    } catch (Exception e) {
                        log.error("删除失败", e);
                    }
                }
            }
            // Device sharing with the common policy is re-evaluated only for a meeting already in
            // progress, and only when its trait changed.
            if (existM.getStatus().equals(MeetingAppointmentInfo.MeetingStatus.DOING) && traitChange) {
                log.info("trait changed" + existM.getAppointmentNo() + existM.getTrait());
                applicationEventPublisher.publishEvent(new MeetingTraitCheckEvent(this, existM, MeetingTraitCheckEvent.MeetingBehavior.update));
            }
        } else {
            //执行会议新增
            AccessPolicy accessPolicy = AccessPolicy.builder()
                    .deviceIds(StrUtil.split(meetingCreate.getDeviceIds(), ','))
                    .employeeIds(CollUtil.map(meetingEmployees, meetingEmployee -> meetingEmployee.getYtId(), true))
                    .enable(StrUtil.compare(meetingCreate.getStartTime(), DateUtil.now(), true) < 0 ? 1 : 0)
                    .name(meetingCreate.getPolicyName()).build();
            log.info("meeting create start" + accessPolicy.toString());
            accessPolicyService.addPolicy(accessPolicy, false);
            try {
                MeetingAppointmentInfo meetingAppointmentInfo = new MeetingAppointmentInfo();
                BeanUtil.copyProperties(meetingCreate, meetingAppointmentInfo, "status");
                // The policy id stored on the meeting is read back from accessPolicy after
                // addPolicy, not taken from the create record.
                meetingAppointmentInfo.setPolicyId(accessPolicy.getYtId());
                meetingAppointmentInfo.setStatus(accessPolicy.getEnable() == 1 ? MeetingAppointmentInfo.MeetingStatus.DOING : MeetingAppointmentInfo.MeetingStatus.WAITING);
                meetingAppointmentInfo.setIsDel(0);
                meetingAppointmentInfo.setMeetingDate(DateUtil.parse(meetingAppointmentInfo.getStartTime()).toDateStr());
                meetingAppointmentInfo.setId(UUID.randomUUID(true).toString());
                // The employee relation is cleared so the meeting row is saved first; each
                // employee is then saved on its own with id 0 and this meeting as owner.
                meetingAppointmentInfo.setMeetingEmployee(null);
                meetingAppointmentInfoDao.save(meetingAppointmentInfo);
                meetingEmployees.forEach(meetingEmployee -> {
                    meetingEmployee.setMeetingAppointmentInfo(meetingAppointmentInfo);
                    meetingEmployee.setId(0L);
                    meetingEmployeeDao.save(meetingEmployee);
                });
                // Only a meeting that starts enabled fires the start trait check here.
                if (accessPolicy.getEnable() == 1) {
                    applicationEventPublisher.publishEvent(new MeetingTraitCheckEvent(this, meetingAppointmentInfo, MeetingTraitCheckEvent.MeetingBehavior.start));
                }
            } catch (Exception e) {
                // If storing the meeting or its employees fails, the new policy is deleted again
                // so no orphan policy remains, and the error is rethrown for the retry logic.
                accessPolicyService.deletePolicy(accessPolicy.getYtId());
                throw new BusinessException("创建会议异常", e);
            }
        }
        // Reached on both the update and the create path; an ERROR status set earlier by
        // getMeetingEmployees for partly unknown numbers is replaced here.
        meetingCreate.setStatus(MeetingCreate.MeetingCreateStatus.SUCCESS);
        meetingCreate.setSuccessTime(DateUtil.now());
        meetingCreateDao.save(meetingCreate);
    }

    @EventListener(classes = MeetingTraitCheckEvent.class)
    @Order(0)
    public void MeetingTraitCheckEventListener(MeetingTraitCheckEvent event) {
        log.info("MeetingTraitCheckEventListener happend");
        MeetingAppointmentInfo appointmentInfo = event.getMeetingAppointmentInfo();
        // On start, the query copy has its start moved to now, so it finds other undeleted
        // meetings on shared devices that end between now and this meeting's end. A "single"
        // meeting removes its devices from the common policy; for other traits this branch makes
        // no policy call.
        if (event.getMeetingBehavior().equals(MeetingTraitCheckEvent.MeetingBehavior.start)) {
            //trait定制化逻辑
            MeetingAppointmentInfo appointmentInfoQuery = new MeetingAppointmentInfo();
            BeanUtil.copyProperties(appointmentInfo, appointmentInfoQuery);
            List<MeetingAppointmentInfo> existMeetingsEarly = findMeetingOverlapLeft(appointmentInfoQuery.setStartTime(DateUtil.now()));
            if (StrUtil.equals(appointmentInfo.getTrait(), "single")) {
                removeMeetingDeviceCommon(appointmentInfo);
            } else{
                if(existMeeting4Trait(existMeetingsEarly, "single")){
                    //优先级：single>other，不做任何操作
                }
            }
        }
        // On update the meeting's own window is used. Precedence is single over others: a single
        // meeting takes its devices out of the common policy; otherwise devices go back only when
        // no overlapping single meeting ends within the window.
        if (event.getMeetingBehavior().equals(MeetingTraitCheckEvent.MeetingBehavior.update)) {
            List<MeetingAppointmentInfo> existMeetingsBefore = findMeetingOverlapLeft(appointmentInfo);
            if (StrUtil.equals(appointmentInfo.getTrait(), "single")) {
                removeMeetingDeviceCommon(appointmentInfo);
            } else if (existMeeting4Trait(existMeetingsBefore, "single")) {
                //优先级：single>other，不做任何操作
                log.info("existMeeting4Trait single");
            } else {
                addMeetingDeviceCommon(appointmentInfo);
            }
        } else if (event.getMeetingBehavior().equals(MeetingTraitCheckEvent.MeetingBehavior.cancel)) {
            log.info("MeetingTraitCheckEventListener cancel");
            //查找当前重叠会议，如果符合条件则恢复
            MeetingAppointmentInfo appointmentInfoQuery = new MeetingAppointmentInfo();
            BeanUtil.copyProperties(appointmentInfo, appointmentInfoQuery);
            List<MeetingAppointmentInfo> existMeetings = findMeetingOverlapRight(appointmentInfoQuery.setEndTime(DateUtil.now()));
            if (StrUtil.equals(appointmentInfo.getTrait(), "single")) {
                if (!existMeeting4Trait(existMeetings, "single")) {
                    //不存在单人独享，则添加到公共权限
                    addMeetingDeviceCommon(appointmentInfo);
                }
            }
        } else if (event.getMeetingBehavior().equals(MeetingTraitCheckEvent.MeetingBehavior.finish)) {
            List<MeetingAppointmentInfo> existMeetingsLater = findMeetingOverlapRight(appointmentInfo);
            if (StrUtil.equals(appointmentInfo.getTrait(), "single")) {
                if (!existMeeting4Trait(existMeetingsLater, "single")) {
                    //不存在单人独享，则添加到公共权限
                    addMeetingDeviceCommon(appointmentInfo);
                }
            }
        }
    }

    /**
     * 是否存在指定特性的会议
     * @param meetingAppointmentInfos
     * @param trait
     * @return
     */
    private boolean existMeeting4Trait(List<MeetingAppointmentInfo> meetingAppointmentInfos, String trait){
        if(CollUtil.isNotEmpty(meetingAppointmentInfos)){
            for (MeetingAppointmentInfo meetingAppointmentInfo : meetingAppointmentInfos) {
                if (StrUtil.equals(meetingAppointmentInfo.getTrait(), trait)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Looks up the config row flagged "common_policy" and takes this meeting's devices out of that
     * policy; when no such row exists nothing is changed.
     */
    private void removeMeetingDeviceCommon(MeetingAppointmentInfo meetingAppointmentInfo) {
        //单人独享,去除所有设备
        Optional<MeetingPolicyConfig> policyConfig = meetingPolicyConfigDao.findOne(Example.of(new MeetingPolicyConfig().setFlag("common_policy")));
        if (policyConfig.isPresent()) {
            accessPolicyService.removeMeetingDevice(policyConfig.get().getPolicyId(), ListUtil.toList(meetingAppointmentInfo.getDeviceIds()));
        }
    }

    /**
     * Counterpart of removeMeetingDeviceCommon: puts this meeting's devices back into the
     * common_policy policy, again doing nothing if the config row is missing.
     */
    private void addMeetingDeviceCommon(MeetingAppointmentInfo meetingAppointmentInfo) {
        //将会议设备加回公共权限
        Optional<MeetingPolicyConfig> policyConfig = meetingPolicyConfigDao.findOne(Example.of(new MeetingPolicyConfig().setFlag("common_policy")));
        if (policyConfig.isPresent()) {
            accessPolicyService.addMeetingDevice(policyConfig.get().getPolicyId(), ListUtil.toList(meetingAppointmentInfo.getDeviceIds()));
        }
    }

    /**
     * 取员工ID并做数据校验逻辑
     *
     * @param meetingCreate
     */
    private Set<MeetingEmployee> getMeetingEmployees(MeetingCreate meetingCreate) {
        // Unknown numbers are skipped and listed in the error message, and the record is saved as
        // ERROR, as is a blank id list, which yields an empty set. For ids "1001,1002" where only
        // 1001 exists, one employee is returned and the message reads 工号1002不存在.
        Set<MeetingEmployee> ret = new HashSet<>();
        // Collects employee numbers for which selectStaffByNumber returned null, so all of them
        // are reported in one message.
        Set<String> noExist = new HashSet<>();
        if (StrUtil.isNotEmpty(meetingCreate.getEmployeeIds())) {
            // Splits on commas; each number that resolves to a staff record yields one unsigned
            // MeetingEmployee carrying the staff's employee id as ytId.
            for (String employeeId : StrUtil.split(meetingCreate.getEmployeeIds(), ",")) {
                Staff staff = staffService.selectStaffByNumber(employeeId);
                if (staff != null) {
                    ret.add(MeetingEmployee.builder().ytId(staff.getEmployeeId()).employeeId(employeeId).employeeName(staff.getName()).isSign(false).build());
                } else {
                    noExist.add(employeeId);
                }
            }
            if (CollUtil.isNotEmpty(noExist)) {
                meetingCreate.setErrorMsg(StrUtil.format("工号{}不存在", CollUtil.join(noExist, ",")));
                meetingCreate.setStatus(MeetingCreate.MeetingCreateStatus.ERROR);
                meetingCreateDao.save(meetingCreate);
            }
        } else {
            meetingCreate.setStatus(MeetingCreate.MeetingCreateStatus.ERROR).setErrorMsg("工号不能为空");
            meetingCreateDao.save(meetingCreate);
        }
        return ret;
    }

    /**
     * 查询指定会议之前是否存在重叠会议
     *
     * @param appointmentInfo 定义
     * @return 重叠的会议列表
     */
    @Override
    public List<MeetingAppointmentInfo> findMeetingOverlapLeft(MeetingAppointmentInfo appointmentInfo) {
        System.out.println("findMeetingOverlap");
        Specification<MeetingAppointmentInfo> specification = (root, criteriaQuery, criteriaBuilder) -> {
            List<Predicate> predicates = new ArrayList<>();
            predicates.add(criteriaBuilder.equal(root.get("isDel"), 0));
            // Excludes the meeting itself; for a meeting not yet saved the id is null.
            predicates.add(criteriaBuilder.notEqual(root.get("id"), appointmentInfo.getId()));
            predicates.add(criteriaBuilder.lessThanOrEqualTo(root.get("endTime"), appointmentInfo.getEndTime()));
            predicates.add(criteriaBuilder.greaterThanOrEqualTo(root.get("endTime"), appointmentInfo.getStartTime()));

            // deviceIds is a collection on the entity, so it is joined and each device row is
            // checked against the given meeting's device list.
            Path<String> propertiesPath = root.join("deviceIds");
            predicates.add(criteriaBuilder.and(propertiesPath.in(appointmentInfo.getDeviceIds())));
            if (predicates.size() > 1) {
                return criteriaBuilder.and(predicates.toArray(new Predicate[predicates.size()]));
            } else if (predicates.size() == 1) {
                return predicates.get(0);
            } else {
                return null;
            }
        };
        return meetingAppointmentInfoDao.findAll(specification);
    }

    /**
     * 查询指定会议后是否存在重叠会议
     * @param appointmentInfo 定义
     * @return
     */
    public List<MeetingAppointmentInfo> findMeetingOverlapRight(MeetingAppointmentInfo appointmentInfo) {
        Specification<MeetingAppointmentInfo> specification = (root, criteriaQuery, criteriaBuilder) -> {
            List<Predicate> predicates = new ArrayList<>();
            predicates.add(criteriaBuilder.equal(root.get("isDel"), 0));
            predicates.add(criteriaBuilder.notEqual(root.get("id"), appointmentInfo.getId()));
            predicates.add(criteriaBuilder.lessThanOrEqualTo(root.get("startTime"), appointmentInfo.getEndTime()));
            predicates.add(criteriaBuilder.greaterThanOrEqualTo(root.get("startTime"), appointmentInfo.getStartTime()));

            Path<String> propertiesPath = root.join("deviceIds");
            predicates.add(criteriaBuilder.and(propertiesPath.in(appointmentInfo.getDeviceIds())));
            if (predicates.size() > 1) {
                return criteriaBuilder.and(predicates.toArray(new Predicate[predicates.size()]));
            } else if (predicates.size() == 1) {
                return predicates.get(0);
            } else {
                return null;
            }
        };
        return meetingAppointmentInfoDao.findAll(specification);
    }

    /**
     * 查询已到开始时间但仍在等待中的会议
     *
     * @return
     */
    private List<MeetingAppointmentInfo> findToStartMeetings() {
        Specification<MeetingAppointmentInfo> specification = (root, criteriaQuery, criteriaBuilder) -> {
            List<Predicate> predicates = new ArrayList<>();
            predicates.add(criteriaBuilder.equal(root.get("isDel"), 0));
            predicates.add(criteriaBuilder.lessThanOrEqualTo(root.get("startTime"), DateUtil.now()));
            predicates.add(criteriaBuilder.equal(root.get("status"), MeetingAppointmentInfo.MeetingStatus.WAITING));
            if (predicates.size() > 1) {
                return criteriaBuilder.and(predicates.toArray(new Predicate[predicates.size()]));
            } else if (predicates.size() == 1) {
                return predicates.get(0);
            } else {
                return null;
            }
        };
        return meetingAppointmentInfoDao.findAll(specification);
    }

    /**
     * 查询新生成的meeting create，并出现重复关键字的记录
     *
     * @param meetingCreate 需要的字段
     * @return 符合条件的集合
     */
    private List<MeetingCreate> findBornMeeting(MeetingCreate meetingCreate) {
        Specification<MeetingCreate> specification = (root, criteriaQuery, criteriaBuilder) -> {
            List<Predicate> predicates = new ArrayList<>();
            predicates.add(criteriaBuilder.equal(root.get("status"), MeetingCreate.MeetingCreateStatus.BORN));
            predicates.add(criteriaBuilder.equal(root.get("appointmentNo"), meetingCreate.getAppointmentNo()));
            if (predicates.size() > 1) {
                return criteriaBuilder.and(predicates.toArray(new Predicate[predicates.size()]));
            } else if (predicates.size() == 1) {
                return predicates.get(0);
            } else {
                return null;
            }
        };
        return meetingCreateDao.findAll(specification);
    }

    /**
     * 查询已到开始时间的待创建会议
     *
     * @return
     */
    private List<MeetingCreate> findToCreateMeetings() {
        Specification<MeetingCreate> specification = (root, criteriaQuery, criteriaBuilder) -> {
            List<Predicate> predicates = new ArrayList<>();
            predicates.add(criteriaBuilder.lessThanOrEqualTo(root.get("startTime"), DateUtil.now()));
            predicates.add(criteriaBuilder.equal(root.get("status"), MeetingCreate.MeetingCreateStatus.BORN));
            if (predicates.size() > 1) {
                return criteriaBuilder.and(predicates.toArray(new Predicate[predicates.size()]));
            } else if (predicates.size() == 1) {
                return predicates.get(0);
            } else {
                return null;
            }
        };
        return meetingCreateDao.findAll(specification);
    }

    /**
     * 查询未删除且已达到结束时间的会议
     *
     * @return 要删除的会议策略
     */
    private List<MeetingAppointmentInfo> findToDelMeetings() {
        Specification<MeetingAppointmentInfo> specification = (root, criteriaQuery, criteriaBuilder) -> {
            List<Predicate> predicates = new ArrayList<>();
            predicates.add(criteriaBuilder.equal(root.get("isDel"), 0));
            predicates.add(criteriaBuilder.lessThanOrEqualTo(root.get("endTime"), DateUtil.now()));
            if (predicates.size() > 1) {
                return criteriaBuilder.and(predicates.toArray(new Predicate[predicates.size()]));
            } else if (predicates.size() == 1) {
                return predicates.get(0);
            } else {
                return null;
            }
        };
        return meetingAppointmentInfoDao.findAll(specification);
    }

    @Override
    public void meetingStartTask() {
        //正在等待开启且当前时间大于开始时间
        List<MeetingCreate> waitingMeetings = findToCreateMeetings();
        if (CollUtil.isNotEmpty(waitingMeetings)) {
            log.info("--waitingMeetings");
            waitingMeetings.forEach(meetingCreate -> {
                // Each pending record goes through the inherited retryTemplate with createMeeting
                // as the action, a callback that marks success unless createMeeting already set
                // ERROR, an exception handler, the record, and the values 2 and 2000.
                super.retryTemplate(t -> createMeeting(t), t -> {
                    if (!meetingCreate.getStatus().equals(MeetingCreate.MeetingCreateStatus.ERROR)) {
                        meetingCreate.setSuccessTime(DateUtil.now());
                        meetingCreate.setStatus(MeetingCreate.MeetingCreateStatus.SUCCESS);
                        meetingCreateDao.save(meetingCreate);
                    }
                }, e -> {
                    // The counter starts at 0 on the first failure and adds 1 on each later one,
                    // so a record that fails every run becomes ERROR when the value reaches 11;
                    // one retried from the async listener, which set it to 1, reaches 11 after ten
                    // more failures.
                    if (meetingCreate.getRetry() == null) {
                        meetingCreate.setRetry(0);
                    } else {
                        meetingCreate.setRetry(meetingCreate.getRetry() + 1);
                    }
                    if (meetingCreate.getRetry() > 10) {
                        //到达重试次数上限
                        meetingCreate.setStatus(MeetingCreate.MeetingCreateStatus.ERROR);
                        meetingCreate.setExpireTime(DateUtil.now());
                        openApiService.sendCreateAbnormal2MDM(meetingCreate);
                    }
                    meetingCreateDao.save(meetingCreate);
                    log.error("创建会议失败" + meetingCreate.getAppointmentNo(), e);
                }, meetingCreate, 2, 2000);
            });
        }
        //未删除且到达结束时间的会议
        List<MeetingAppointmentInfo> doingMeetings = findToDelMeetings();
        if (CollUtil.isNotEmpty(doingMeetings)) {
            //会议结束
            log.info("--doingMeetings");
            // Ends each meeting: its policy is deleted, it is marked FINISH and soft-deleted, then
            // the finish trait check runs. A failure is logged and the meeting stays undeleted, so
            // the next run tries it again.
            doingMeetings.forEach(meetingAppointmentInfo -> {
                try {
                    accessPolicyService.deletePolicy(meetingAppointmentInfo.getPolicyId());
                    meetingAppointmentInfo.setStatus(MeetingAppointmentInfo.MeetingStatus.FINISH);
                    meetingAppointmentInfo.setIsDel(1);
                    meetingAppointmentInfoDao.save(meetingAppointmentInfo);
                    applicationEventPublisher.publishEvent(new MeetingTraitCheckEvent(this, meetingAppointmentInfo, MeetingTraitCheckEvent.MeetingBehavior.finish));
                } catch (Exception e) {
                    log.error("删除会议失败" + meetingAppointmentInfo.getAppointmentNo(), e);
                }
            });
        }
    }

    @Override
    @Transactional
    public String cancelMeeting(MeetingAppointmentReq meetingAppointmentReq) {
        // Cancellation is handed to an @Async listener, so "成功" is returned before anything is
        // cancelled and does not reflect the outcome.
        applicationEventPublisher.publishEvent(new MeetingCancelEvent(this, meetingAppointmentReq));
        return "成功";
    }

    @EventListener(classes = MeetingCancelEvent.class)
    @Async
    @Order(0)
    public void MeetingCancelEventListener(MeetingCancelEvent event) {
        MeetingAppointmentReq meetingAppointmentReq = event.getMeetingAppointmentReq();
        int time = 0;
        while (true) {
            try {
                Optional<MeetingAppointmentInfo> existsMeeting = findFirst8Self(MeetingAppointmentInfo.builder()
                        .appointmentNo(meetingAppointmentReq.getAppointmentNo()).build());
                // When the meeting exists its policy is deleted unless the meeting already
                // finished, and a delete failure is ignored so the soft delete still happens.
                if (existsMeeting.isPresent()) {
                    if (!existsMeeting.get().getStatus().equals(MeetingAppointmentInfo.MeetingStatus.FINISH)) {
                        try {
                            accessPolicyService.deletePolicy(existsMeeting.get().getPolicyId());
                        }catch (Exception e){
                            //忽略策略删除失败
                        }
                    }
                    // Only an in-progress meeting fires the cancel trait check, which runs in this
                    // thread because that listener is not @Async.
                    if (existsMeeting.get().getStatus().equals(MeetingAppointmentInfo.MeetingStatus.DOING)) {
                        applicationEventPublisher.publishEvent(new MeetingTraitCheckEvent(this, existsMeeting.get(), MeetingTraitCheckEvent.MeetingBehavior.cancel));
                    }
                    MeetingAppointmentInfo existM = existsMeeting.get();
                    existM.setIsDel(1);
                    meetingAppointmentInfoDao.save(existM);
                } else {
                    //将待创建记录状态修改为 取消
                    List<MeetingCreate> bornMeeting = findBornMeeting(MeetingCreate.builder()
                            .appointmentNo(meetingAppointmentReq.getAppointmentNo()).build());
                    if (CollUtil.isNotEmpty(bornMeeting)) {
                        for (MeetingCreate create : bornMeeting) {
                            create.setStatus(MeetingCreate.MeetingCreateStatus.CANCEL);
                            meetingCreateDao.save(create);
                        }
                    }
                }
                break;
            } catch (Exception e) {
                //重试
                log.error("取消会议失败" + time);
                ThreadUtil.sleep(2000L);
            } finally {
                if (time > 5) {
                    openApiService.sendAbnormal2MDM(meetingAppointmentReq.getAppointmentNo(), "0");
                    break;
                }
                time++;
            }
        }
    }

    /**
     * 获得正在进行的会议
     *
     * @return
     */
    private List<MeetingAppointmentInfo> findCurrentMeeting() {
        Specification<MeetingAppointmentInfo> specification = (root, criteriaQuery, criteriaBuilder) -> {
            List<Predicate> predicates = new ArrayList<>();
            predicates.add(criteriaBuilder.equal(root.get("isDel"), 0));
            predicates.add(criteriaBuilder.equal(root.get("isAllSign"), false));
            predicates.add(criteriaBuilder.greaterThanOrEqualTo(root.get("endTime"), DateUtil.now()));
            predicates.add(criteriaBuilder.lessThanOrEqualTo(root.get("startTime"), DateUtil.now()));

            predicates.add(criteriaBuilder.equal(root.get("status"), MeetingAppointmentInfo.MeetingStatus.DOING));
            if (predicates.size() > 1) {
                return criteriaBuilder.and(predicates.toArray(new Predicate[predicates.size()]));
            } else if (predicates.size() == 1) {
                return predicates.get(0);
            } else {
                return null;
            }
        };
        return meetingAppointmentInfoDao.findAll(specification);
    }

    @Override
    @Transactional
    public void meetingSignTask(String startTime) {
        // Reads face-pass records on every device of every current meeting, from the given start
        // to now; the end is converted to UTC and formatted by YTDateUtil before the query.
        List<MeetingAppointmentInfo> currentMeeting = findCurrentMeeting();
        if(CollUtil.isEmpty(currentMeeting)){
            return;
        }
        Set<String> deviceIds = new HashSet<>();
        currentMeeting.forEach(meetingAppointmentInfo -> deviceIds.addAll(meetingAppointmentInfo.getDeviceIds()));
        AccessRecordQuery accessRecordQuery = AccessRecordQuery.builder()
                .deviceIds(deviceIds.toArray(new String[]{}))
                .passResults(new String[]{"FACE_PASS"})
                .startTime(startTime)
                .endTime(YTDateUtil.toYtDateTime(YTDateUtil.localToUTC(DateUtil.offsetSecond(new Date(), 0).toJdkDate())))
                .build();
        PagedResponse<AccessRecord> accessRecordPagedResponse = accessService.queryAccessRecords(accessRecordQuery, PagedQuery.builder()
                        .build());
        // A negative rtn is treated as a failed query and nothing is signed.
        if(accessRecordPagedResponse.rtn>-1){
            log.info("accessRecordPagedResponse");
            // Each record is matched against every current meeting that lists the record's device;
            // the record's person id is compared with each unsigned employee's ytId.
            accessRecordPagedResponse.result.forEach(accessRecord -> {
                currentMeeting.forEach(meetingAppointmentInfo -> {
                    if (meetingAppointmentInfo.getDeviceIds().contains(accessRecord.getDeviceId())) {
                        log.info("meeting sign touch");
                        try {
                            List<MeetingEmployee> employees = meetingAppointmentInfo.getMeetingEmployee().stream().filter(meetingEmployee -> {
                                return !meetingEmployee.getIsSign()&&(meetingEmployee.getYtId().equals(accessRecord.getPersonId()));
                            }).collect(Collectors.toList());
                            if (CollUtil.isNotEmpty(employees)) {
                                // Only the first matching unsigned employee is marked, then
                                // notified; a failure in saving or in the notice is logged for
                                // that pair and the loop goes on.
                                employees.get(0).setIsSign(true);
                                employees.get(0).setSignTime(DateUtil.now());
                                meetingEmployeeDao.save(employees.get(0));
                                JSONObject params = new JSONObject();
                                params.put("appointmentNo",meetingAppointmentInfo.getAppointmentNo());
                                params.put("deviceId",accessRecord.getDeviceId());
                                params.put("empNo",employees.get(0).getEmployeeId());
                                params.put("time",DateTime.now().getTime()+"");
                                sendMsg4Meeting(params);
                                log.info("meeting sign send over");
                                // Uses the in-memory employee list of this meeting, which already
                                // has the just-signed employee marked, so the last sign-in sets
                                // isAllSign and removes the meeting from later runs of
                                // findCurrentMeeting.
                                List<MeetingEmployee> noSign = meetingAppointmentInfo.getMeetingEmployee().stream().filter(meetingEmployee -> !meetingEmployee.getIsSign()).collect(Collectors.toList());
                                if(CollUtil.isEmpty(noSign)){
                                    meetingAppointmentInfo.setIsAllSign(true);
                                    meetingAppointmentInfoDao.save(meetingAppointmentInfo);
                                }
                            }
                        }catch (Exception e){
                            log.error("签到失败：",e);
                        }
                    }
                });
            });
        }
    }

    @Override
    public void sendMsg4Meeting(JSONObject params) {
        StringBuilder sb = new StringBuilder();
        sb.append(params.getString("time"));
        sb.append(params.getString("empNo"));
        sb.append(params.getString("appointmentNo"));
        sb.append(params.getString("deviceId"));
        String token = DigestUtils.md5DigestAsHex((sb.toString()+apiMeetingKey).getBytes());
        params.put("token",token);
        String ret = "";
        if(StrUtil.contains(params.getString("deviceId"),deviceTest)){
            ret = HttpUtil.post(apiMeetingUrlTest, params.toJSONString());
        }else{
            ret = HttpUtil.post(apiMeetingUrl, params.toJSONString());
        }
        log.info("sendMsg4Meeting result:"+ret);
        // An empty response or a code other than 0 becomes a BusinessException; in meetingSignTask
        // that is caught and logged after the employee has already been saved as signed.
        if(StrUtil.isEmpty(ret)){
            throw new BusinessException("通知无返回");
        }
        JSONObject retJson = JSON.parseObject(ret);
        if(retJson.getInteger("code")!=0){
            throw new BusinessException(retJson.getString("message"));
        }
    }

    /**
     * 查询存在的问题的会议策略创建
     *
     * @param meetingAppointmentReq 过滤条件
     * @return 原始会议信息
     */
    @Override
    public List<JSONObject> findMeetingAbnormal(MeetingAppointmentReq meetingAppointmentReq) {
        // Only ERROR create records are returned; end time, start time and appointment number
        // narrow the result only when given, with end at or before and start at or after the given
        // values.
        Specification<MeetingCreate> specification = (root, criteriaQuery, criteriaBuilder) -> {
            List<Predicate> predicates = new ArrayList<>();
            predicates.add(criteriaBuilder.equal(root.get("status"), MeetingCreate.MeetingCreateStatus.ERROR));
            if (StrUtil.isNotEmpty(meetingAppointmentReq.getEndTime())) {
                predicates.add(criteriaBuilder.lessThanOrEqualTo(root.get("endTime"), meetingAppointmentReq.getEndTime()));
            }
            //预留会议开始时间的判定
            if (StrUtil.isNotEmpty(meetingAppointmentReq.getStartTime())) {
                predicates.add(criteriaBuilder.greaterThanOrEqualTo(root.get("startTime"), meetingAppointmentReq.getStartTime()));
            }
            if (StrUtil.isNotEmpty(meetingAppointmentReq.getAppointmentNo())) {
                predicates.add(criteriaBuilder.equal(root.get("appointmentNo"), meetingAppointmentReq.getAppointmentNo()));
            }
            if (predicates.size() > 1) {
                return criteriaBuilder.and(predicates.toArray(new Predicate[predicates.size()]));
            } else if (predicates.size() == 1) {
                return predicates.get(0);
            } else {
                return null;
            }
        };
        List<MeetingCreate> meetingCreates = meetingCreateDao.findAll(specification);
        if (CollUtil.isNotEmpty(meetingCreates)) {
            // Each record is turned into JSON and internal fields such as id, status, retry and
            // the id lists are dropped; an empty result yields null rather than an empty list.
            return CollUtil.map(meetingCreates, meetingCreateItem -> {
                JSONObject jsonObject = (JSONObject) JSONObject.toJSON(meetingCreateItem);
                jsonObject.remove("id");
                jsonObject.remove("expireTime");
                jsonObject.remove("status");
                jsonObject.remove("retry");
                jsonObject.remove("employeeIds");
                jsonObject.remove("deviceIds");
                jsonObject.remove("meetingDate");
                jsonObject.remove("roomName");
                return jsonObject;
            }, true);
        } else {
            return null;
        }
    }

    @Override
    public List<MeetingAppointmentVo> getCurrentAppointment() {
        return accessDeviceMapper.getCurrentAppointment();
    }

    @Override
    public void nonMeetingPolicyManage() {
        final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
        // Statuses from the mapper are compared as enum ordinals, so the order of MeetingStatus
        // constants must match the stored values.
        int meetingWaiting = MeetingAppointmentInfo.MeetingStatus.WAITING.ordinal();
        int meetingDoing = MeetingAppointmentInfo.MeetingStatus.DOING.ordinal();
        int meetingFinish = MeetingAppointmentInfo.MeetingStatus.FINISH.ordinal();

        List<MeetingAppointmentVo> appointments = getCurrentAppointment();
        Date currentTime = DateUtil.date(System.currentTimeMillis());
        // 根据当前会议分析筛选满足状态的会议
        Set<String> currDoingAppointments = appointments.stream().filter(appointment -> {
            // 状态为 WAITING 或 DOING 且与开始时间相差 -10 分钟的会议，关闭非会议策略
            Integer status = appointment.getStatus();
            Date meetingStartTime = DateUtil.parse(appointment.getStartTime(), DATE_FORMAT);
            // Minute difference between start and now, positive while the start is still ahead.
            // For a start at 09:00 and now at 09:10, the gap is 10 and now is not before the
            // start, giving −10, which matches.
            long differTime = DateUtil.between(meetingStartTime, currentTime, DateUnit.MINUTE)
                    * ( currentTime.before(meetingStartTime) ? 1 : -1);
            log.info("current doing appointment :: differ time: " + differTime + ", meeting status: " + status);
            return differTime ==  -10 && (meetingWaiting == status || meetingDoing == status);
        }).map(item -> item.getDeviceIds()).collect(Collectors.toSet());
        log.info("current doing appointment num: {}", currDoingAppointments.size());
        if( !CollectionUtils.isEmpty(currDoingAppointments) ){
            log.info("disable employee policy begin");
            Iterator<String> doingAppointmentIterator = currDoingAppointments.iterator();
            while (doingAppointmentIterator.hasNext()) {
                String deviceIds = doingAppointmentIterator.next();
                log.info("disable employee policy doing :: deviceIds: {}", deviceIds);
                String ytId = accessPolicyService.getYtIdByMeetingDeviceIds(deviceIds);
                accessPolicyService.changeNonMeetingPolicyByYtId(ytId, false);
            }
            log.info("disable employee policy end");
        }

        // 状态为 FINISH，或距结束时间 10 分钟且状态为 DOING/FINISH 的会议，开启非会议策略
        Set<String> currFinishAppointments = appointments.stream().filter(appointment -> {
            Integer status = appointment.getStatus();
            Date meetingEndTime = DateUtil.parse(appointment.getEndTime(), DATE_FORMAT);
            // Same signed difference against the end time: for an end at 10:00 and now at 09:50 it
            // is 10, so a DOING or FINISH meeting matches; a FINISH meeting matches at any time.
            long differTime = DateUtil.between(meetingEndTime, currentTime, DateUnit.MINUTE)
                    * ( currentTime.before(meetingEndTime) ? 1 : -1);
            log.info("current finish appointment :: differ time: " + differTime + ", meeting status: " + status);
            return  meetingFinish == status
                    || (differTime == 10 && ( meetingDoing == status || meetingFinish == status));
        }).map(item -> item.getDeviceIds()).collect(Collectors.toSet());
        log.info("current finish appointment num: {}", currFinishAppointments.size());
        if( !CollectionUtils.isEmpty(currFinishAppointments) ) {
            log.info("enable employee policy begin");
            Iterator<String> finishAppointInterator = currFinishAppointments.iterator();
            while (finishAppointInterator.hasNext()) {
                String deviceIds = finishAppointInterator.next();
                log.info("enable employee policy doing :: deviceIds: {}", deviceIds);
                String ytId = accessPolicyService.getYtIdByMeetingDeviceIds(deviceIds);
                // Re-enables the non-meeting policy that the mapper links to these device ids; the
                // disable pass above runs first in each call.
                accessPolicyService.changeNonMeetingPolicyByYtId(ytId, true);
            }
            log.info("enable employee policy end");
        }
    }
}
