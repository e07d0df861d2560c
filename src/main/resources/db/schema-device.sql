-- 设备: 本地人脸设备与楼层
CREATE TABLE IF NOT EXISTS floor (
    id          INT AUTO_INCREMENT PRIMARY KEY,
    floor_name  VARCHAR(100) COMMENT '楼层名称',
    create_by   VARCHAR(64),
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_by   VARCHAR(64),
    update_time DATETIME
) DEFAULT CHARSET = utf8mb4 COMMENT '楼层';

CREATE TABLE IF NOT EXISTS device_lay (
    id          INT AUTO_INCREMENT PRIMARY KEY,
    device_id   VARCHAR(64)  COMMENT '设备id(智能侧)',
    device_name VARCHAR(100) COMMENT '设备名称',
    floor_id    INT          COMMENT '楼层id',
    create_by   VARCHAR(64),
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_by   VARCHAR(64),
    update_time DATETIME,
    KEY idx_device_lay_device_id (device_id),
    KEY idx_device_lay_floor_id (floor_id)
) DEFAULT CHARSET = utf8mb4 COMMENT '人脸设备';
