/*
 * MyBatis statements for person passage records: insert one, list all, fetch face image ids for an
 * employee id, and a no-argument query returning PersonPassageAvgVo rows.
 */
package com.dratator.mhy.mapper;

import com.dratator.mhy.entity.PersonPassage;
import com.dratator.mhy.vo.PersonPassageAvgVo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

@Mapper
@Repository
public interface PersonPassageMapper {

    int insertPersonPassage(PersonPassage personPassage);

    List<PersonPassage> getPersonPassages();

    List<String> getTop5FaceImageIds(String employeeId);

    List<PersonPassageAvgVo> getAvgScoreLess85Point();
}
