/*
 * Spring Data JPA repository for AttendDailyCount keyed by Long, with CRUD, paging and
 * Specification-based queries.
 */
package com.dratator.mhy.dao;

import com.dratator.mhy.entity.AttendDailyCount;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.stereotype.Repository;

@Repository
public interface AttendDailyCountDao extends JpaRepository<AttendDailyCount, Long>, JpaSpecificationExecutor<AttendDailyCount> {
}
