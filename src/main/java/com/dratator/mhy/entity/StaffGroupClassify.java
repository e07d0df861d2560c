/*
 * Maps one node of a staff grouping tree for both MyBatis-Plus and JPA, linking each node up to
 * its parent and down to its children. The children list is the inverse side of parent: it
 * cascades every operation to the children, loads lazily and is ordered by sortBy ascending.
 * Parent is left out of JSON, toString and equals/hashCode, so walking a node never loops back
 * through its children.
 */
package com.dratator.mhy.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dratator.common.entity.BaseEntity;

import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 人员分组树机构
 */
@TableName(excludeProperty = {"pageNum", "pageSize", "orderByColumn", "isAsc", "searchValue", "createBy", "createTime",
        "updateBy", "updateTime", "remark", "params", "operatedName"})
@Data
@Entity
@EqualsAndHashCode(callSuper = false)
public class StaffGroupClassify extends BaseEntity {

    // The key is a String with no generated value, so it must be set before the node is saved.
    @Id()
    private String id;
    /**
     * 机构名称
     */
    private String classifyName;

    /**
     * 机构代码
     */
    private String classifyCode;

    /**
     * 机构所属层级
     */
    private Integer treeLevel;

    /**
     * 是否是叶子节点
     */
    private Boolean isLeaf;

    /**
     * 机构排序
     */
    private Integer sortBy;

    /**
     * 上级机构
     */
    @ManyToOne
    @JsonIgnore
    @JsonIgnoreProperties
    @ToString.Exclude
    @EqualsAndHashCode.Exclude
    private StaffGroupClassify parent;

    /**
     * 下级机构
     */
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY, mappedBy = "parent")
    @OrderBy("sortBy asc")
    private List<StaffGroupClassify> children;

}
