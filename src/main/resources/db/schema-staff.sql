-- 员工、员工分组与通行策略: 本地员工(智能侧人员id)、分组及成员、策略及其设备/分组/人员关系
CREATE TABLE IF NOT EXISTS staff (
    id            BIGINT AUTO_INCREMENT PRIMARY KEY,
    name          VARCHAR(100) COMMENT '姓名',
    serial_number VARCHAR(64)  COMMENT '工号',
    yt_number     VARCHAR(64)  COMMENT '卡号',
    domain_no     VARCHAR(100) COMMENT '域账号',
    employee_id   VARCHAR(64)  COMMENT '智能侧人员id',
    data_src      VARCHAR(8)   COMMENT '数据来源 1工卡 2员工',
    department_id VARCHAR(64)  COMMENT '智能侧部门id',
    create_time   DATETIME     DEFAULT CURRENT_TIMESTAMP,
    update_time   DATETIME     COMMENT '绑卡日期',
    KEY idx_staff_serial_number (serial_number),
    KEY idx_staff_employee_id (employee_id),
    KEY idx_staff_yt_number (yt_number)
) DEFAULT CHARSET = utf8mb4 COMMENT '员工';

CREATE TABLE IF NOT EXISTS staff_group (
    id            INT AUTO_INCREMENT PRIMARY KEY,
    group_name    VARCHAR(100) COMMENT '分组名称',
    classify_id   VARCHAR(64)  COMMENT '开放日id',
    status        VARCHAR(8)   COMMENT '状态 1已同步策略 2人员有变更',
    delete_status VARCHAR(8)   DEFAULT '0' COMMENT '删除状态 0正常 1已删除',
    create_by     VARCHAR(64),
    create_time   DATETIME,
    update_by     VARCHAR(64),
    update_time   DATETIME
) DEFAULT CHARSET = utf8mb4 COMMENT '员工分组';

CREATE TABLE IF NOT EXISTS staff_group_s (
    id       INT AUTO_INCREMENT PRIMARY KEY,
    group_id INT    COMMENT '分组id',
    staff_id BIGINT COMMENT '员工id',
    KEY idx_staff_group_s_group (group_id),
    KEY idx_staff_group_s_staff (staff_id)
) DEFAULT CHARSET = utf8mb4 COMMENT '员工分组与员工关系';

CREATE TABLE IF NOT EXISTS access_policy (
    id                 INT AUTO_INCREMENT PRIMARY KEY,
    yt_id              VARCHAR(64)  COMMENT '智能侧策略id',
    name               VARCHAR(200) COMMENT '策略名称',
    yt_name            VARCHAR(200) COMMENT '智能侧策略名称',
    enable             INT          COMMENT '是否启用',
    start_time         VARCHAR(16)  COMMENT '生效时间 HH:mm',
    end_time           VARCHAR(16)  COMMENT '过期时间 HH:mm',
    employee_names     TEXT         COMMENT '员工名称',
    device_names       TEXT         COMMENT '设备名称',
    is_general         VARCHAR(8)   COMMENT '1通用策略 2员工策略',
    classify_id        VARCHAR(64)  COMMENT '开放日id',
    non_meeting        INT          DEFAULT 0 COMMENT '是否开启非会议时间通行',
    meeting_device_ids VARCHAR(500) COMMENT '会议设备id',
    KEY idx_access_policy_yt_id (yt_id)
) DEFAULT CHARSET = utf8mb4 COMMENT '通行策略';

CREATE TABLE IF NOT EXISTS access_group (
    id        INT AUTO_INCREMENT PRIMARY KEY,
    access_id INT COMMENT '通行策略id',
    group_id  INT COMMENT '员工分组id',
    KEY idx_access_group_access (access_id),
    KEY idx_access_group_group (group_id)
) DEFAULT CHARSET = utf8mb4 COMMENT '通行策略与员工分组';

CREATE TABLE IF NOT EXISTS access_device (
    id        INT AUTO_INCREMENT PRIMARY KEY,
    access_id INT         COMMENT '通行策略id',
    device_id VARCHAR(64) COMMENT '设备id',
    KEY idx_access_device_access (access_id),
    KEY idx_access_device_device (device_id)
) DEFAULT CHARSET = utf8mb4 COMMENT '通行策略与设备';

CREATE TABLE IF NOT EXISTS policy_staff (
    id               INT AUTO_INCREMENT PRIMARY KEY,
    policy_id        INT         COMMENT '策略id',
    staff_id         INT         COMMENT '员工id',
    is_relation      TINYINT(1)  DEFAULT 0 COMMENT '是否关联',
    valid_start_date DATETIME    COMMENT '有效期开始',
    valid_end_date   DATETIME    COMMENT '有效期结束',
    async_status     VARCHAR(32) COMMENT '1已开通到智能侧 2未开通',
    create_by        VARCHAR(64),
    create_time      DATETIME,
    update_by        VARCHAR(64),
    update_time      DATETIME,
    KEY idx_policy_staff_policy (policy_id),
    KEY idx_policy_staff_staff (staff_id)
) DEFAULT CHARSET = utf8mb4 COMMENT '策略与人员关系';
