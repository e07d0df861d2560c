/*
 * Declares MyBatis statements for attendance records: list by example, insert, update, delete by
 * long id, a batch write over a list, and a void call with no arguments.
 */
package com.dratator.mhy.mapper;

import com.dratator.mhy.entity.AttendRecord;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

@Mapper
@Repository
public interface AttendRecordMapper {

    //查询考勤记录列表
    List<AttendRecord> selectAttendRecord(AttendRecord attendRecord);

    //插入指定考勤记录
    int insertAttendRecord(AttendRecord attendRecord);

    //删除指定考勤记录
    int deleteAttendRecordById(long id);

    //更新指定考勤记录
    int updateAttendRecord(AttendRecord attendRecord);

    //批量处理考勤记录
    int batchAttendRecord(List<AttendRecord> attendRecord);

    //同步工号
    void synEmployeeId();
}
