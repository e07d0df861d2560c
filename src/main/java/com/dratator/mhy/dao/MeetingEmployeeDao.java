package com.dratator.mhy.dao;

import com.dratator.mhy.entity.MeetingEmployee;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
public interface MeetingEmployeeDao extends JpaRepository<MeetingEmployee, Long> {

    // meId is the MeetingEmployee id; the name is not a property, so the statement is given here.
    @Transactional
    @Modifying
    @Query("delete from MeetingEmployee e where e.id = ?1")
    void deleteByMeId(Long id);
}
