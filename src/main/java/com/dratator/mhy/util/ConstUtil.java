/*
 * Holds static lookup data: a lazily built table for rewriting photo URL prefixes, and fixed maps
 * from code strings to Chinese display labels for access modes, device types, device statuses and
 * log operation types. The rewrite table is filled from the photo-prefix-map property by the first
 * call that finds it empty. The label maps are filled in static initialisers when the class loads,
 * and they stay public and mutable.
 */
package com.dratator.mhy.util;

import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.setting.dialect.Props;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description ConstUtil 常量/静态数据
 */
public class ConstUtil {

    /**
     * Filled and read only inside the synchronized method below, so the one-time load and later
     * lookups do not overlap.
     */
    private static Map<String, String> photoUrlMap = new HashMap<>();
    public static synchronized String getMappedPhotoUrl(String url) {
        if (StrUtil.isEmpty(url)) {
            return null;
        }
        // Loads only while the map is empty; once any pair is stored, the file is not read again.
        if(!MapUtil.isNotEmpty(photoUrlMap)) {
            Props props = new Props("application.yml.bak");
            String photoPrefixMap = props.getProperty("photo-prefix-map");
            // The value is a flat comma-separated list read as from,to pairs, so it needs an even
            // count: a value of a,b,c,d gives the pairs a to b and c to d.
            String[] mapGroup = photoPrefixMap.split(",");
            if (ArrayUtil.isNotEmpty(mapGroup)) {
                for (int i = 0; i < mapGroup.length; i = i + 2) {
                    photoUrlMap.put(mapGroup[i], mapGroup[i + 1]);
                }
            }
        }

        String mappedUrl = url;
        for (String key : photoUrlMap.keySet()) {
            // Each key is used as a regular expression, and each replacement applies to the result
            // of the previous one, in HashMap iteration order rather than file order.
            mappedUrl = mappedUrl.replaceAll(key, photoUrlMap.get(key));
        }

        return mappedUrl;
    }

    // 卡种
    public static Map<String, String> accessWayMap = new HashMap<>();
    static {
        accessWayMap.put("FACE_OR_CARD", "刷卡或刷脸");
        accessWayMap.put("FACE_AND_CARD", "刷卡加刷脸");
        accessWayMap.put("WAITING", "等待");
        accessWayMap.put("PERMISSION_DENIED", "无权限");
    }

    // 设备类型
    public static Map<String, String> deviceTypeMap;
    static {
        deviceTypeMap = new HashMap<>();
        deviceTypeMap.put("VIDEO", "摄像机");
        deviceTypeMap.put("ACCESS_CONTROL", "门禁闸机");
        deviceTypeMap.put("INFRARED_VIDEO", "热成像摄像机");
        deviceTypeMap.put("TBOX_EVENT", "小区智能摄像机");
        deviceTypeMap.put("CAMERA",	"抓拍机");
    }

    // 设备状态
    public static Map<String, String> deviceStatusMap;
    static {
        deviceStatusMap = new HashMap<>();
        deviceStatusMap.put("CREATING",	"创建中");
        deviceStatusMap.put("WAITING",	"升级排队中");
        deviceStatusMap.put("RUNNING",	"在线");
        deviceStatusMap.put("UPDATING",	"升级中");
        deviceStatusMap.put("ERROR", "错误");
        deviceStatusMap.put("DELETING", "连接失败");
        deviceStatusMap.put("DISABLE", "停用");
    }

    //日志操作类型
    public static Map<String, String> logBusinessTypeMap;
    static {
        logBusinessTypeMap = new HashMap<>();
        logBusinessTypeMap.put("0", "其他");
        logBusinessTypeMap.put("1", "新增");
        logBusinessTypeMap.put("2", "更新");
        logBusinessTypeMap.put("3", "删除");
        logBusinessTypeMap.put("4", "授权");
        logBusinessTypeMap.put("5", "导出");
        logBusinessTypeMap.put("6", "导入");
        logBusinessTypeMap.put("7", "强退");
        logBusinessTypeMap.put("8", "生成");
        logBusinessTypeMap.put("9", "清空");
    }
}
