/*
 * Holds one alarm event from a monitoring task as a plain mutable record: who was matched, by
 * which task and device, the captured images, the alarm level, the hit state and the appearance
 * attributes. Every field is public and has no accessors or checks, so any field may be null until
 * a caller sets it. The only behaviour is toString, which turns the whole event into JSON text for
 * logging or passing on.
 */
package com.dratator.mhy.entity;

import cn.hutool.json.JSONUtil;

import com.hxmz.dto.business.PerceivingArea;

/**
 * 布控记录
 */
public class SmartEvent {

    /**
     * 人员身份ID
     */
    public String personId;
    /**
     * 人员身份姓名
     */
    public String personName;
    /**
     * 人员身份类型
     */
    public String personType;
    /**
     * 任务ID
     */
    public String taskId;
    /**
     * 任务名称
     */
    public String taskName;
    /**
     * 任务类型，Specified(指定布控),HeavyPointCrowd(重点人群布控),RealTime(实时布控),Aggregation(聚集布控)
     */
    public String taskType;
    /**
     * 部门ID
     */
    public String departmentId;

    /**
     * 部门名称
     */
    public String departmentName;
    /**
     * 设备ID
     */
    public String deviceId;
    /**
     * 设备名称
     */
    public String deviceName;
    /**
     * 设备安装位置
     */
    public String devicePosition;
    /**
     * 目标人脸缩略图
     */
    public String image;
    /**
     * 场景图
     */
    public String sceneImage;
    /**
     * 目标人脸RetrievalID
     */
    public String retrievalImage;
    /**
     * 任务相似度阈值
     */
    public Number threshold;
    /**
     * 接收人
     */
    public String[] receivers;
    /**
     * 数据敏捷等级，High(高)、Medium(中)、Slow(低)、Unknown(未知)
     */
    public String alarmLevel;
    /**
     * 事件ID
     */
    public String id;
    /**
     * 告警原型地图位置框
     */
    public PerceivingArea perceivingArea;
    /**
     * 布控结果命中状态,Confirmed(已确定),Pending(待确定),Dismissed(已排除),ApplyHandle(处理申请),ApplyDismissed(排除申请),Recomfirm(重新确认)
     */
    public String hitState;
    /**
     * 外部映射ID
     */
    public String mapId;
    /**
     * 告警进行时间
     */
    public String creationTime;
    /**
     * 人员性别
     */
    public String personGender;
    /**
     * 人员年龄
     */
    public Integer personAge;
    /**
     * 人员年龄区间
     */
    public String personAgeRange;
    /**
     * 眼镜
     */
    public String personGlasses;
    /**
     * 口罩
     */
    public String personMask;
    /**
     * 帽子
     */
    public String personHat;
    /**
     * 发型
     */
    public String personHairstyle;
    /**
     * 外貌描述
     */
    public String personCalling;
    /**
     * 规则类型，Triggers(规则触发),DetectionResults(检测结果)
     */
    public String ruleType;
    /**
     * Typed as Number, like threshold, so either an integer or a decimal value fits; callers read
     * it through Number's conversion methods, such as doubleValue().
     */
    public Number similarity;
    @Override
    public String toString() {
        // Hutool builds the JSON text from the object's fields, so the nested perceivingArea
        // appears inside it as a JSON object.
        return JSONUtil.toJsonStr(this);
    }
}
