/*
 * Holds device attributes as a MyBatis-Plus entity, with department, status, type, device and
 * group IDs kept as arrays. The @TableName excludeProperty list keeps the paging, search and audit
 * properties inherited from BaseEntity out of table mapping. Lombok supplies the builder,
 * constructors and accessors, and toString is replaced by JSON output.
 */
package com.dratator.mhy.entity;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.annotation.TableName;
import com.hxmz.dto.business.LocationInfo;
import com.hxmz.dto.business.QueryDeviceStatus;
import com.dratator.common.entity.BaseEntity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

// 设备基础数据
@TableName(
        excludeProperty = {"pageNum", "pageSize", "orderByColumn", "isAsc", "searchValue", "createBy", "createTime", "updateBy", "updateTime", "remark", "params", "operatedName"}
)
@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
public class DeviceInfo extends BaseEntity {
    /** 部门ID */
    public String[] departmentIds;
    /** 设备名称 */
    public String deviceName;
    /** 设备状态 */
    public QueryDeviceStatus[] deviceStatuses;
    /** 设备类型 */
    public String[] deviceTypes;
    /** 设备库id */
    public String dockingId;
    /** 设备ID */
    public String[] ids;
    /** ip地址 */
    public String ip;
    /** 地理位置 */
    public LocationInfo locationInfo;
    /** 区域ID */
    public String regionId;
    public String[] deviceGroupIds;

    @Override
    public String toString() {
        // This explicit toString takes the place of the one @Data would generate; fastjson leaves
        // out null fields by default.
        return JSONObject.toJSONString(this);
    }
}
