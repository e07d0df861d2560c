package com.dratator.mhy.dao;

import com.dratator.mhy.entity.StaffGroupClassify;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface StaffGroupClassifyDao extends JpaRepository<StaffGroupClassify, String> {
}
