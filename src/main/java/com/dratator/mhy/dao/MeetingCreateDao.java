/*
 * Spring Data JPA repository for MeetingCreate keyed by Long, with CRUD, paging and
 * Specification-based queries.
 */
package com.dratator.mhy.dao;

import com.dratator.mhy.entity.MeetingCreate;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.stereotype.Repository;

@Repository
public interface MeetingCreateDao extends JpaRepository<MeetingCreate, Long>, JpaSpecificationExecutor<MeetingCreate> {
}
