/*
 * Visitor data access through MyBatis. Device assignments are stored apart from visitors: they are
 * written as a list for one visitor id, removed all at once by visitor id, and read back the same
 * way, so replacing a visitor's devices means deleting and then inserting. Job-number listings
 * page with a count query plus an offset and limit query.
 */
package com.dratator.mhy.mapper;

import com.dratator.mhy.entity.VisitorInfo;
import com.dratator.mhy.vo.MihoyoVisitorVo;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.MapKey;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Mapper
@Repository
public interface VisitorInfoMapper {

    List<VisitorInfo> selectVisitorList(VisitorInfo visitorInfo);

    List<VisitorInfo> selectExportVisitors();

    VisitorInfo selectOneById(@Param("id") Long id);

    VisitorInfo selectOneByVisitorId(@Param("visitorId") String visitorId);

    int deleteById(@Param("id") Long id);

    int insertVisitor(VisitorInfo visitorInfo);

    int updateVisitor(VisitorInfo visitorInfo);

    int insertVisitorDevice(@Param("visitorId") String visitorId, @Param("deviceIds") List<String> deviceIds);

    int deleteVisitorDevice(@Param("visitorId") String visitorId);

    List<String> selectDeviceIdsByVisitorId(@Param("visitorId") String visitorId);

    List<VisitorInfo> getExporeVisitors(@Param("days") Integer days);

    /**
     * No argument and no result, so the caller gets no row count back; truncateVisitorDevice has
     * the same form.
     */
    void truncateVisitor();

    void truncateVisitorDevice();

    int updateExtendVisitor(@Param("visitorName") String visitorName,
                            @Param("jobNo") String jobNo,
                            @Param("organization") String organization,
                            @Param("visitorCategory") String visitorCategory);

    List<VisitorInfo> queryMihoyoVisitorByJobNo(@Param("jobNo") String jobNo);

    int queryMiHoyoVisitorCount(@Param("jobNo")String jobNo);

    /**
     * With the usual offset and limit meaning, page 3 at 10 per page passes offset 20 and limit
     * 10, and the count query with the same jobNo gives the total.
     */
    List<MihoyoVisitorVo> queryMihoyoVisitorList(
            @Param("jobNo")String jobNo,
            @Param("offset")Integer offset,
            @Param("limit")Integer limit);

    /**
     * Start and end times travel as Strings, so their format must suit the statement and the
     * columns.
     */
    int renewalVisitTime(
            @Param("visitorId") String visitorId,
            @Param("visitStartTime") String visitStartTime,
            @Param("visitEndTime") String visitEndTime);

    List<String> getVisitorIds();

    /**
     * Keyed by each row's visitor_id; if a visitor_id repeats, only the last row is kept.
     */
    @MapKey("visitor_id")
    Map<String,Map> getVisitorIdAndJobNoMaps();
}
