-- 考勤、人员通行与监控任务
CREATE TABLE IF NOT EXISTS attend_record (
    id                  BIGINT AUTO_INCREMENT PRIMARY KEY,
    attend_date         VARCHAR(20)  COMMENT '考勤日期',
    employee_id         VARCHAR(40)  COMMENT '员工id, 同步后为工号',
    employee_name       VARCHAR(100) COMMENT '员工姓名',
    attend_id           VARCHAR(40)  COMMENT '平台打卡记录id',
    sign_in_crop_image  VARCHAR(100) COMMENT '上班打卡图片',
    sign_in_device_name VARCHAR(100) COMMENT '上班打卡设备名称',
    sign_in_device_id   VARCHAR(40)  COMMENT '上班打卡设备id',
    sign_in_time        DATETIME     COMMENT '上班打卡时间',
    sign_in_similarity  VARCHAR(20)  COMMENT '上班打卡相似度',
    UNIQUE KEY uk_attend_record_attend_id (attend_id)
) DEFAULT CHARSET = utf8mb4 COMMENT '考勤记录';

CREATE TABLE IF NOT EXISTS person_passage (
    id                BIGINT AUTO_INCREMENT PRIMARY KEY,
    person_id         VARCHAR(40)  COMMENT '人员库编号',
    person_name       VARCHAR(100) COMMENT '人员名称',
    domain_no         VARCHAR(64)  COMMENT '域账号',
    serial_number     VARCHAR(40)  COMMENT '工号',
    device_id         VARCHAR(40)  COMMENT '设备ID',
    device_name       VARCHAR(100) COMMENT '设备名称',
    face_image_id     VARCHAR(100) COMMENT '抓拍图片ID',
    person_image_id   VARCHAR(100) COMMENT '注册图片ID',
    person_type       VARCHAR(20)  COMMENT '人员类型',
    score             DOUBLE       COMMENT '比对分数',
    similarity_recent DOUBLE,
    passage_time      DATETIME     COMMENT '抓拍时间',
    pass_result       VARCHAR(40)  COMMENT '通行结果',
    UNIQUE KEY uk_person_passage (person_id, device_id, passage_time)
) DEFAULT CHARSET = utf8mb4 COMMENT '人员通行记录';

CREATE TABLE IF NOT EXISTS sur_task (
    id        BIGINT AUTO_INCREMENT PRIMARY KEY,
    task_id   VARCHAR(64) NOT NULL UNIQUE COMMENT '智能侧任务id',
    task_name VARCHAR(100) COMMENT '任务名称'
) DEFAULT CHARSET = utf8mb4 COMMENT '监控任务';

CREATE TABLE IF NOT EXISTS sys_user_task (
    user_id BIGINT NOT NULL COMMENT '用户id',
    task_id BIGINT NOT NULL COMMENT 'sur_task.id',
    PRIMARY KEY (user_id, task_id)
) DEFAULT CHARSET = utf8mb4 COMMENT '用户与监控任务关系';
