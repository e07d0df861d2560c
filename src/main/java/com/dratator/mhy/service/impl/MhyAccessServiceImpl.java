/*
 * A Spring service that only holds injected mappers, services and configuration values for
 * access-control work, and declares no methods of its own.
 */
package com.dratator.mhy.service.impl;

import com.hxmz.service.AccessService;
import com.dratator.mhy.mapper.AccessDeviceMapper;
import com.dratator.mhy.mapper.AccessGroupMapper;
import com.dratator.mhy.mapper.AccessPolicyMapper;
import com.dratator.mhy.mapper.StaffGroupSMapper;
import com.dratator.mhy.service.DeviceLayService;
import com.dratator.mhy.service.MhyAccessService;
import com.dratator.mhy.service.StaffGroupService;
import com.dratator.mhy.service.StaffService;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class MhyAccessServiceImpl implements MhyAccessService {


    @Autowired
    AccessPolicyMapper accessPolicyMapper;

    /**
     * Resolved by bean name, so the AccessService registered as SmartAccessService is injected
     * even when other AccessService beans exist.
     */
    @Resource(name = "SmartAccessService")
    AccessService accessService;

    @Autowired
    DeviceLayService deviceLayService;

    @Autowired
    StaffGroupService staffGroupService;

    @Autowired
    StaffService staffService;

    @Autowired
    StaffGroupSMapper staffGroupSMapper;

    @Autowired
    AccessGroupMapper accessGroupMapper;

    @Autowired
    AccessDeviceMapper accessDeviceMapper;

    /**
     * A test flag and two department ids come from the yt.* properties. These placeholders have no
     * defaults, so a missing key stops the bean from being created.
     */
    @Value("${yt.test}")
    Boolean test;

    @Value("${yt.department-id}")
    String departmentId;

    @Value("${yt.department-null-id}")
    String departmentNullId;



}
