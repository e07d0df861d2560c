/*
 * Spring Data JPA repository giving CRUD and paging for MeetingPolicyConfig by Long id.
 */
package com.dratator.mhy.dao;

import com.dratator.mhy.entity.MeetingPolicyConfig;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface MeetingPolicyConfigDao extends JpaRepository<MeetingPolicyConfig, Long> {
}
