/*
 * Spring Data JPA repository for AttendRecords keyed by Long, with CRUD, paging and
 * Specification-based queries.
 */
package com.dratator.mhy.dao;

import com.dratator.mhy.entity.AttendRecords;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.stereotype.Repository;

@Repository
public interface AttendRecordsDao extends JpaRepository<AttendRecords, Long>, JpaSpecificationExecutor<AttendRecords> {
}
