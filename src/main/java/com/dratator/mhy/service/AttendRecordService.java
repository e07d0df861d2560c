/*
 * Declares attendance-record operations: queries returning AttendRecordDto lists, an access-record
 * pull for a given date, repair handling, and create, read, update, delete and batch writes of
 * AttendRecord rows.
 */
package com.dratator.mhy.service;

import com.dratator.mhy.dto.AttendRecordDto;
import com.dratator.mhy.dto.AttendRecordQueryDto;
import com.dratator.mhy.dto.AttendRepairDto;
import com.dratator.mhy.entity.AttendRecord;
import com.dratator.mhy.event.AttendRepairedEvent;

import java.util.Date;
import java.util.List;

import org.springframework.context.event.EventListener;
import org.springframework.core.annotation.Order;
import org.springframework.scheduling.annotation.Async;

public interface AttendRecordService {
    List<AttendRecordDto> queryAttendRecordsLocal(AttendRecordQueryDto attendRecordQueryDto);

    List<AttendRecordDto> queryAttendRecordsReal(AttendRecordQueryDto attendRecordQueryDto);

    void queryAccessRecords(Date yesterday);

    void repairAccessRecords();

    void sendAttendRepairData(AttendRepairDto attendRepairDto);

    @EventListener(classes = AttendRepairedEvent.class)
    @Async
    @Order(0)
    void eventListener(AttendRepairedEvent data);

    List<AttendRecord> selectAttendRecord(AttendRecord attendRecord);

    int insertAttendRecord(AttendRecord attendRecord);

    int deleteAttendRecordById(long id);

    int updateAttendRecord(AttendRecord attendRecord);

    int batchAttendRecord(List<AttendRecord> attendRecords);

    void synEmployeeId();
}
