/*
 * Declares visitor operations: listing and single lookup of VisitorInfo, add and edit from a
 * YtVisitor, removal and device linking reported as Boolean, export, category lookup, renewal and
 * a keyword page query.
 */
package com.dratator.mhy.service;

import com.dratator.mhy.dto.MihoyoVisitorRenewal;
import com.dratator.mhy.dto.VisitorDeviceDto;
import com.dratator.mhy.entity.VisitorInfo;
import com.dratator.mhy.entity.YtVisitor;
import com.dratator.mhy.vo.KeyMapVo;

import java.util.List;
import java.util.Map;

public interface VisitorInfoService {
    void asyncVisitors();

    VisitorInfo selectOneById(Long id);

    List<VisitorInfo> selectVisitorList(VisitorInfo visitorInfo);

    /**
     * Both addVisitor and editVisitor return the resulting VisitorInfo rather than a count or
     * flag.
     */
    VisitorInfo addVisitor(YtVisitor visitorDto);

    VisitorInfo editVisitor(YtVisitor visitorDto);

    Boolean removeVisitor(VisitorInfo visitorInfo);

    /**
     * Links a visitor to devices through one VisitorDeviceDto and reports the outcome as a
     * Boolean.
     */
    Boolean relationDevices(VisitorDeviceDto visitorDeviceDto);

    List<VisitorInfo> selectExportVisitors();

    List<KeyMapVo> getVisitorCategories();

    /**
     * 变更考察观察员调用
     *
     * @param visitorName
     * @param jobNo
     * @param organization
     * @param visitorCategory
     * @return
     */
    int updateExtendVisitor(String visitorName, String jobNo, String organization, String visitorCategory);

    /**
     * 执行MDM访问续期申请
     *
     * @param dto
     * @return
     */
    Boolean renewalVisitor(MihoyoVisitorRenewal dto);

    /**
     * 自定义分页查询
     * @param keyword
     * @param pageNum
     * @param pageSize
     * @return
     */
    Map<String, Object> queryMihoyoVisitorPage(String keyword, Integer pageNum, Integer pageSize);

}
