/*
 * Spring Data JPA repository for MeetingAppointmentInfo keyed by String ids, with CRUD, paging and
 * Specification-based queries.
 */
package com.dratator.mhy.dao;

import com.dratator.mhy.entity.MeetingAppointmentInfo;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.stereotype.Repository;

@Repository
public interface MeetingAppointmentInfoDao extends JpaRepository<MeetingAppointmentInfo, String>, JpaSpecificationExecutor<MeetingAppointmentInfo> {
}
