/*
 * A page of rows plus the total row count; the two-argument constructor leaves code at 0 and msg
 * null.
 */
package com.dratator.common.page;

import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 分页数据: data 为当前页, total 为总条数
 */
@Data
@NoArgsConstructor
public class TableData {
    private int code;
    private String msg;
    private long total;
    private List data;

    public TableData(List data, long total) {
        this.data = data;
        this.total = total;
    }
}
