-- 访客: 本地访客信息与访客-设备关联(智能侧访客id)
CREATE TABLE IF NOT EXISTS visitor_info (
    id               BIGINT AUTO_INCREMENT PRIMARY KEY,
    visitor_id       VARCHAR(64)  COMMENT '智能侧访客id',
    name             VARCHAR(100) COMMENT '姓名',
    card_number      VARCHAR(64)  COMMENT '卡号',
    job_no           VARCHAR(64)  COMMENT '工号',
    organization     VARCHAR(200) COMMENT '组织',
    visitor_category VARCHAR(32)  COMMENT '人员属性(VisitorCategoryEnum 值)',
    visit_start_time VARCHAR(32)  COMMENT '访问开始时间',
    visit_end_time   VARCHAR(32)  COMMENT '访问结束时间',
    retrieval_images VARCHAR(64)  COMMENT '检索图片id',
    remark           VARCHAR(500),
    create_by        VARCHAR(64),
    create_time      DATETIME,
    update_by        VARCHAR(64),
    update_time      DATETIME,
    KEY idx_visitor_info_visitor_id (visitor_id),
    KEY idx_visitor_info_job_no (job_no)
) DEFAULT CHARSET = utf8mb4 COMMENT '访客信息';

CREATE TABLE IF NOT EXISTS visitor_device (
    visitor_id VARCHAR(64) NOT NULL COMMENT '智能侧访客id',
    device_id  VARCHAR(64) NOT NULL COMMENT '设备id',
    PRIMARY KEY (visitor_id, device_id)
) DEFAULT CHARSET = utf8mb4 COMMENT '访客关联设备';
