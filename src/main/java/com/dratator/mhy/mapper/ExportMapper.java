/*
 * Two no-argument, unpaged queries load every employee and every visitor as export view objects.
 */
package com.dratator.mhy.mapper;

import com.dratator.mhy.vo.export.EmployeeVo;
import com.dratator.mhy.vo.export.VisitorVo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

@Mapper
@Repository
public interface ExportMapper {
    List<EmployeeVo> getAllEmployees();
    List<VisitorVo> getAllVisitors();
}
