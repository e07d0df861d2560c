/*
 * Reads devices and device groups from the injected smart-device services and reshapes them for
 * callers: paged tables, simple id/name/location lists, error-device lists and a cached
 * access-control tree. The error query can also publish a DeviceErrorEvent so listeners react to
 * faulty devices. getEquipTree first reads the "equip_tree" Redis key. On a miss it fetches
 * access-control devices and all groups, groups the devices by group id, attaches them under group
 * nodes, links groups by parent id into trees rooted at parent "0", prunes each root's direct
 * children and writes the JSON back to Redis. The private helpers must run in that order because
 * each changes the shared group-node map the next one reads.
 */
package com.dratator.mhy.service.impl;

import cn.hutool.cache.CacheUtil;
import cn.hutool.cache.impl.TimedCache;
import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.json.JSONUtil;

import com.hxmz.dto.base.PagedResponse;
import com.hxmz.dto.business.Device;
import com.hxmz.dto.business.DeviceGroup;
import com.hxmz.dto.business.QueryDevice;
import com.hxmz.dto.business.QueryDeviceStatus;
import com.hxmz.dto.query.PagedQuery;
import com.hxmz.service.DeviceGroupService;
import com.hxmz.service.DeviceService;
import com.dratator.common.page.TableData;
import com.dratator.mhy.dto.DeviceQuery;
import com.dratator.mhy.dto.DeviceReturn;
import com.dratator.mhy.entity.DeviceInfo;
import com.dratator.mhy.event.DeviceErrorEvent;
import com.dratator.mhy.service.EquipService;
import com.dratator.mhy.util.RedisUtils;
import com.dratator.mhy.vo.EquipTreeVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class EquipServiceImpl implements EquipService {
    private static final Logger log = LoggerFactory.getLogger(EquipServiceImpl.class);

    @Autowired
    RedisUtils redisUtils;

    /**
     * Hutool in-memory cache whose entries expire 600000 ms (ten minutes) after being put.
     */
    TimedCache<String, String> timedCache = CacheUtil.newTimedCache(600000L);

    @Resource(name = "SmartDeviceService")
    DeviceService deviceService;


    @Resource(name = "SmartDeviceGroupService")
    DeviceGroupService deviceGroupService;

    /**
     * Group id from configuration, used to limit queryDeviceSimple to meeting-room devices.
     */
    @Value("${mihoyo.meeting-room-group-id}")
    String meetingRoomGroupId;
    @Autowired
    private ApplicationEventPublisher applicationEventPublisher;

    @Override
    public TableData queryDeviceInfo(DeviceInfo deviceInfo) {
        QueryDevice queryDevice = QueryDevice.builder().build();
        // Copies same-named properties from the request, so any filter fields DeviceInfo shares
        // with QueryDevice become device filters.
        BeanUtil.copyProperties(deviceInfo, queryDevice);
        // Page numbers are 1-based: pageNum 3 with pageSize 10 gives start 20 and limit 10.
        PagedResponse<Device> devicePagedResponse = deviceService.queryDevicePaged(
                PagedQuery.builder().start((deviceInfo.getPageNum() - 1) * deviceInfo.getPageSize()).limit(deviceInfo.getPageSize()).build(),
                queryDevice
        );
        TableData tableData = new TableData();
        tableData.setData(devicePagedResponse.result);
        tableData.setTotal(devicePagedResponse.total);
        return tableData;
    }

    /**
     * Returns an empty list when the service answers with a negative rtn. The location falls back
     * to the device name when there is no location info or its position is empty. At most 9999
     * devices are requested, starting from the first.
     */
    @Override
    public List<DeviceReturn> queryDeviceSimple(DeviceQuery deviceQuery) {
        QueryDevice queryDevice = QueryDevice.builder().build();
        // Only the trait MEETING adds a group filter; any other or null trait queries devices from
        // all groups.
        if (StrUtil.equals(deviceQuery.getTrait(), "MEETING")) {
            queryDevice.setDeviceGroupIds(new String[]{meetingRoomGroupId});
        }
        PagedResponse<Device> devicePagedResponse = deviceService.queryDevicePaged(
                PagedQuery.builder().start(0).limit(9999).build(), queryDevice);
        List<DeviceReturn> result = new ArrayList<>();
        if (devicePagedResponse.rtn > -1) {
            devicePagedResponse.result.forEach(item -> result.add(DeviceReturn.builder().id(item.id).location(item.locationInfo != null ? StrUtil.emptyToDefault(item.locationInfo.position, item.deviceMeta.deviceName) : item.deviceMeta.deviceName).name(item.deviceMeta.deviceName).build()));
        }
        return result;
    }

    @Override
    public List<DeviceGroup> queryDeviceGroups() {
        // Fetches up to 10000 groups in one page starting at 0, so any groups past that count are
        // not returned.
        PagedResponse<DeviceGroup> devicePagedResponse = deviceGroupService.queryDeviceGroupPaged(PagedQuery.builder().start(0).limit(10000).build());
        return devicePagedResponse.result;
    }

    @Override
    public List<Device> queryErrorDevicesCurrent() {
        List<Device> result = new ArrayList<>();
        List<QueryDeviceStatus> deviceStatuses = new ArrayList<QueryDeviceStatus>();
        // All five filters use status type ERROR and differ only in detail type; they are combined
        // with the device types VIDEO and ACCESS_CONTROL.
        String[] details = {"OK", "DISCONNECT", "UNEXPECTED_ERROR", "OVER_MAX_DEVICE_NUMBER", "BAD_REQUEST"};
        for (String detail : details) {
            QueryDeviceStatus deviceStatus = new QueryDeviceStatus();
            deviceStatus.type = "ERROR";
            deviceStatus.detailType = detail;
            deviceStatuses.add(deviceStatus);
        }
        QueryDevice queryDevice = QueryDevice.builder().deviceTypes(new String[]{"VIDEO", "ACCESS_CONTROL"}).deviceStatuses(deviceStatuses.toArray(new QueryDeviceStatus[0])).build();
        PagedResponse<Device> devicePagedResponse = deviceService.queryDevicePaged(
                PagedQuery.builder().start(0).limit(9999).build(), queryDevice);
        return devicePagedResponse.result;
    }

    @Override
    public void queryErrorDevices() {
        log.info("----------------------queryErrorDevices");
        List<QueryDeviceStatus> deviceStatuses = new ArrayList<QueryDeviceStatus>();
        String[] details = {"OK", "DISCONNECT", "UNEXPECTED_ERROR", "OVER_MAX_DEVICE_NUMBER", "BAD_REQUEST"};
        for (String detail : details) {
            QueryDeviceStatus deviceStatus = new QueryDeviceStatus();
            deviceStatus.type = "ERROR";
            deviceStatus.detailType = detail;
            deviceStatuses.add(deviceStatus);
        }
        QueryDevice queryDevice = QueryDevice.builder().deviceTypes(new String[]{"VIDEO", "ACCESS_CONTROL"}).deviceStatuses(deviceStatuses.toArray(new QueryDeviceStatus[0])).build();
        PagedResponse<Device> devicePagedResponse = deviceService.queryDevicePaged(
                PagedQuery.builder().start(0).limit(9999).build(), queryDevice);
        log.info("----------------------queryErrorDevices" + devicePagedResponse.toString());
        if (devicePagedResponse.total > 0) {
            log.info("----------------------applicationEventPublisher");
            applicationEventPublisher.publishEvent(new DeviceErrorEvent(this, devicePagedResponse.result));
        }
    }

    @Override
    public List<Device> queryDeviceByDeviceTypes(List<String> deviceTypes) {
        QueryDevice queryDevice = QueryDevice.builder().build();
        if (!CollectionUtils.isEmpty(deviceTypes)) {
            // A null or empty list leaves deviceTypes unset, so devices of every type are queried.
            queryDevice.deviceTypes = deviceTypes.stream().toArray(String[]::new);
        }
        PagedResponse<Device> deviceResponse = deviceService.queryDevicePaged(PagedQuery.builder()
                .start(0).limit(10000).build(), queryDevice);
        // Returns null, not an empty list, when nothing matches; convertEquip accepts that null.
        if(deviceResponse.total == 0) {
            return null;
        }
        return deviceResponse.result;
    }

    @Override
    public List<EquipTreeVo> getEquipTree() {
        // A blank or missing cached value triggers a full rebuild; otherwise the stored JSON array
        // is parsed back into tree nodes.
        String equipTreeStr = redisUtils.get("equip_tree");
        if (!StrUtil.isBlank(equipTreeStr)) {
            return JSONUtil.toList(JSONUtil.parseArray(equipTreeStr), EquipTreeVo.class);
        }

        //1.获取所有门禁设备
        List<Device> devices = queryDeviceByDeviceTypes(Collections.singletonList("ACCESS_CONTROL"));

        //2.获取所有分组
        List<DeviceGroup> groups = queryDeviceGroups();

        //3.把门禁设备转成map，以组id作为key，封装设备为children
        Map<String, List<EquipTreeVo>> equipMaps = convertEquip(devices);

        //4.最底层子集
        Set<String> lowestGroupIds = equipMaps.keySet();

        //5.把所有的分组转换成map
        Map<String, EquipTreeVo> equipGroupMap = new HashMap<>();
        // Every group becomes a non-device node keyed by id, keeping its layer and parent id for
        // the upward and downward walks below.
        for (DeviceGroup group: groups) {
            EquipTreeVo equipTreeItem = new EquipTreeVo();
            equipTreeItem.setDeviceId(group.id);
            equipTreeItem.setDeviceName(group.name);
            equipTreeItem.setDeviceParentId(group.parentDeviceGroupId);
            equipTreeItem.setNonDevice(Boolean.TRUE);
            equipTreeItem.setLayer(group.layer);
            equipGroupMap.put(group.id, equipTreeItem);
        }

        //6.把门禁map和组Map merge
        List<EquipTreeVo> equips = convertEquipGroups(equipGroupMap, equipMaps);

        //7.门禁Map和组Map merge到树，只返回有门禁设备的组
        Set<String> grandpaIds = findGrandpaIds(equipGroupMap, lowestGroupIds);
        // Roots are nodes whose parent id is "0"; their direct children are then kept only if they
        // are in the layer-1 ancestor set from findGrandpaIds.
        List<EquipTreeVo> equipTrees = convertEquipTree(equipGroupMap, equips, grandpaIds);

        //8.设置缓存
        redisUtils.set("equip_tree", JSONUtil.toJsonStr(equipTrees), 60l);

        return equipTrees;
    }

    /**
     * For each group that directly holds devices, follows parent ids upward until it reaches a
     * node with layer 1 and collects that node's id. Example: device group C (layer 3) has parent
     * B (layer 2), whose parent is A (layer 1), so A is added; a group already at layer 1 adds
     * itself. Duplicates collapse in the set.
     */
    private Set<String> findGrandpaIds(Map<String, EquipTreeVo> equipMap, Set<String> lowestGroupIds) {
        Set<String> nodeIds = new HashSet<>();
        for (String gropId: lowestGroupIds) {
            Boolean flag = true;
            EquipTreeVo equipNode = equipMap.get(gropId);
            while(flag) {
                Integer layer = equipNode.getLayer();
                String deviceId = equipNode.getDeviceId();
                String parentId = equipNode.getDeviceParentId();
                if (layer == 1) {
                    flag = false;
                    nodeIds.add(deviceId);
                } else {
                    equipNode = equipMap.get(parentId);
                }
            }
        }
        return nodeIds;
    }

    private List<EquipTreeVo> convertEquipTree(Map<String, EquipTreeVo> equipMap, List<EquipTreeVo> equips, Set<String> includeIds) {
        List<EquipTreeVo> tree = new ArrayList<>();
        for (EquipTreeVo equip: equips) {
            if ("0".equals(equip.getDeviceParentId())) {
                tree.add(addEquipChildren(equip, equipMap));
            }
        }
        // Only the roots' immediate children are filtered; the roots themselves and deeper levels
        // stay as built. Example: root R with children A and D, where only A has devices beneath
        // it, ends with children [A].
        return tree.stream().map(node -> {
            List<EquipTreeVo> children = node.getChildren();
            if (!CollectionUtils.isEmpty(children)) {
                List<EquipTreeVo> newChildren = children.stream().filter(child -> {
                    return includeIds.contains(child.getDeviceId());
                }).collect(Collectors.toList());
                node.setChildren(newChildren);
            }
            return node;
        }).collect(Collectors.toList());
    }

    /**
     * Works on the node stored in the map, so the children set here are written into the shared
     * node objects. Existing children, the device nodes attached by convertEquipGroups, are kept.
     * Each group whose parent id equals this node's id is expanded recursively and then appended.
     * Each call scans every map value, so building the tree takes time roughly proportional to the
     * square of the group count.
     */
    private EquipTreeVo addEquipChildren(EquipTreeVo entity, Map<String, EquipTreeVo>  entityMap) {
        EquipTreeVo parent = entityMap.get(entity.getDeviceId());
        List<EquipTreeVo> children = parent.getChildren();
        if (children == null) {
            children = new ArrayList<>();
        }
        for (EquipTreeVo child: entityMap.values()) {
            if (child.getDeviceParentId().equals(parent.getDeviceId())) {
                children.add(addEquipChildren(child, entityMap));
            }
        }
        parent.setChildren(children);
        return parent;
    }

    private List<EquipTreeVo> convertEquipGroups(Map<String, EquipTreeVo> equipGroupMap, Map<String, List<EquipTreeVo>> equipMaps) {
        equipMaps.keySet().forEach(groupId -> {
            EquipTreeVo equipGroup = equipGroupMap.get(groupId);
            if (!CollectionUtils.isEmpty(equipMaps.get(groupId))) {
                equipGroup.setChildren(equipMaps.get(groupId));
            }
        });
        // Returns every group node, not only those with devices, in HashMap order.
        return equipGroupMap.keySet().stream().map(key -> equipGroupMap.get(key)).collect(Collectors.toList());
    }

    /**
     * Groups device nodes by their group id; devices with a blank group id are dropped, and a null
     * or empty list gives an empty map. The map's keys are the lowest groups that findGrandpaIds
     * starts from.
     */
    private Map<String, List<EquipTreeVo>> convertEquip(List<Device> devices) {
        Map<String, List<EquipTreeVo>> equipMap =  new HashMap<>();
        if (!CollectionUtils.isEmpty(devices)) {
            for (Device device: devices) {
                String deviceGroupId = device.deviceGroupId;
                if (StrUtil.isNotBlank(deviceGroupId)) {
                    // 根据组id获取对应门禁设备集合
                    List<EquipTreeVo> equipMapItem = equipMap.get(deviceGroupId);
                    // 集合为空时，构建
                    if (CollectionUtils.isEmpty(equipMapItem)) {
                        equipMapItem = new ArrayList<EquipTreeVo>();
                    }
                    // 构建门禁设备树节点
                    EquipTreeVo equipItem = new EquipTreeVo();
                    equipItem.setDeviceId(device.id);
                    equipItem.setDeviceName(device.deviceMeta.deviceName);
                    equipItem.setDeviceParentId(deviceGroupId);
                    // false marks a real device, as opposed to the group nodes built with TRUE.
                    equipItem.setNonDevice(false);
                    // 将设备节点信息加入集合
                    equipMapItem.add(equipItem);
                    // 构建门禁设备Map
                    equipMap.put(deviceGroupId, equipMapItem);
                }
            }
        }
        return equipMap;
    }
}
