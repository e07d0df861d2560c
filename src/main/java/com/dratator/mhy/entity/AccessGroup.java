/*
 * Represents one link row between an access policy and an employee group, holding the two ids plus
 * its own id. The table annotation keeps the listed property names out of MyBatis-Plus column
 * mapping. Callers fill instances through the setters, the three-argument constructor, or the
 * nested builder, which collects values and hands them to that constructor.
 */
package com.dratator.mhy.entity;

import com.baomidou.mybatisplus.annotation.TableName;

/**
 * 通行策略与员工分组表(AccessGroup)实体类
 */
@TableName(excludeProperty = { "pageNum", "pageSize", "orderByColumn", "isAsc", "searchValue", "createBy", "createTime",
        "updateBy", "updateTime", "remark", "params", "operatedName", })
public class AccessGroup {

    private Integer id;

    /**
     * 通行策略id
     */
    private Integer accessId;

    /**
     * 通行组id
     */
    private Integer groupId;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getAccessId() {
        return accessId;
    }

    public void setAccessId(Integer accessId) {
        this.accessId = accessId;
    }

    public Integer getGroupId() {
        return groupId;
    }

    public void setGroupId(Integer groupId) {
        this.groupId = groupId;
    }

    // Each call returns a new builder, so builders never share state.
    public static AccessGroupBuilder builder() {
        return new AccessGroupBuilder();
    }

    public AccessGroup() {
    }

    public AccessGroup(final Integer id, final Integer accessId, final Integer groupId) {
        this.id = id;
        this.accessId = accessId;
        this.groupId = groupId;
    }

    public static class AccessGroupBuilder {

        private Integer id;
        private Integer accessId;
        private Integer groupId;

        AccessGroupBuilder() {
        }

        public AccessGroupBuilder id(final Integer id) {
            this.id = id;
            return this;
        }

        public AccessGroupBuilder accessId(final Integer accessId) {
            this.accessId = accessId;
            return this;
        }

        public AccessGroupBuilder groupId(final Integer groupId) {
            this.groupId = groupId;
            return this;
        }

        /**
         * Passes the builder's current values to the three-argument constructor; fields never set
         * stay null, and the same builder can keep producing further instances.
         */
        public AccessGroup build() {
            return new AccessGroup(id, accessId, groupId);
        }

        @Override
        public String toString() {
            // Shows the builder's pending values, not those of any built entity.
            return "AccessGroup.AccessGroupBuilder(id=" + id + ", accessId=" + accessId + ", groupId=" + groupId + ")";
        }
    }

}
