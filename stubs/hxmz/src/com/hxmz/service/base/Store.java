// Stand-in for the face-recognition / access-control platform's SDK.
package com.hxmz.service.base;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.hxmz.dto.business.AccessPolicy;
import com.hxmz.dto.business.AccessRecord;
import com.hxmz.dto.business.AttendanceRecord;
import com.hxmz.dto.business.Department;
import com.hxmz.dto.business.Device;
import com.hxmz.dto.business.DeviceGroup;
import com.hxmz.dto.business.Employee;
import com.hxmz.dto.business.Peer;
import com.hxmz.dto.business.SmartEventHit;
import com.hxmz.dto.business.SmartEventTask;
import com.hxmz.dto.business.SurveillanceTask;
import com.hxmz.dto.business.Visitor;

import java.io.File;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The platform's whole state, shared by every service object. It is read at class load from the
 * JSON file named by the system property hxmz.data (keys as the fields below; "${today}" in the
 * file stands for the local date at load time), and starts empty without one.
 */
public class Store {
    public static final Store DATA = load(System.getProperty("hxmz.data"));

    public CopyOnWriteArrayList<Device> devices = new CopyOnWriteArrayList<>();
    public CopyOnWriteArrayList<DeviceGroup> deviceGroups = new CopyOnWriteArrayList<>();
    public CopyOnWriteArrayList<Department> departments = new CopyOnWriteArrayList<>();
    public CopyOnWriteArrayList<Employee> employees = new CopyOnWriteArrayList<>();
    public CopyOnWriteArrayList<Visitor> visitors = new CopyOnWriteArrayList<>();
    public CopyOnWriteArrayList<AccessPolicy> accessPolicies = new CopyOnWriteArrayList<>();
    public CopyOnWriteArrayList<AccessRecord> accessRecords = new CopyOnWriteArrayList<>();
    public CopyOnWriteArrayList<AttendanceRecord> attendanceRecords = new CopyOnWriteArrayList<>();
    public CopyOnWriteArrayList<SmartEventTask> smartEventTasks = new CopyOnWriteArrayList<>();
    public CopyOnWriteArrayList<SmartEventHit> smartEventHits = new CopyOnWriteArrayList<>();
    public CopyOnWriteArrayList<SurveillanceTask> surveillanceTasks = new CopyOnWriteArrayList<>();
    /** Stranger id to the people seen with that stranger */
    public ConcurrentHashMap<String, List<Peer>> strangers = new ConcurrentHashMap<>();
    /** Image id to Base64 content */
    public ConcurrentHashMap<String, String> images = new ConcurrentHashMap<>();

    static Store load(String file) {
        if (StrUtil.isBlank(file)) {
            return new Store();
        }
        return JSON.parseObject(FileUtil.readUtf8String(new File(file)).replace("${today}", DateUtil.today()), Store.class);
    }
}
