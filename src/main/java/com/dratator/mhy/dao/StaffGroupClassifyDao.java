package com.dratator.mhy.dao;

import com.dratator.mhy.entity.StaffGroupClassify;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface StaffGroupClassifyDao extends JpaRepository<StaffGroupClassify, String> {

    /**
     * Deepest nodes first, so the parent foreign key never blocks the delete.
     */
    @Override
    @Modifying
    @Query(value = "delete from staff_group_classify order by tree_level desc", nativeQuery = true)
    void deleteAllInBatch();
}
