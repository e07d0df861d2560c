-- 系统模块: 用户、角色、菜单、操作日志、参数配置; 种子数据用 INSERT IGNORE, 重启不覆盖
CREATE TABLE IF NOT EXISTS sys_user (
    id          BIGINT AUTO_INCREMENT PRIMARY KEY,
    user_name   VARCHAR(64)  NOT NULL UNIQUE COMMENT '登录账号',
    nick_name   VARCHAR(64)  COMMENT '用户昵称',
    password    VARCHAR(100) COMMENT '密码(BCrypt)',
    phone       VARCHAR(20)  COMMENT '手机号码',
    email       VARCHAR(64)  COMMENT '邮箱',
    status      CHAR(1)      DEFAULT '0' COMMENT '状态 0正常 1停用',
    create_by   VARCHAR(64),
    create_time DATETIME     DEFAULT CURRENT_TIMESTAMP,
    update_by   VARCHAR(64),
    update_time DATETIME     DEFAULT NULL ON UPDATE CURRENT_TIMESTAMP,
    remark      VARCHAR(500)
) DEFAULT CHARSET = utf8mb4 COMMENT '系统用户';

CREATE TABLE IF NOT EXISTS sys_role (
    id        BIGINT AUTO_INCREMENT PRIMARY KEY,
    role_name VARCHAR(64) NOT NULL COMMENT '角色名称'
) DEFAULT CHARSET = utf8mb4 COMMENT '角色';

CREATE TABLE IF NOT EXISTS sys_menu (
    id        BIGINT AUTO_INCREMENT PRIMARY KEY,
    parent_id BIGINT       DEFAULT 0 COMMENT '父菜单id, 0为顶级',
    menu_name VARCHAR(64)  NOT NULL COMMENT '菜单名称',
    url       VARCHAR(200) NOT NULL COMMENT '地址, 也是权限标识',
    menu_type CHAR(1)      DEFAULT 'C' COMMENT 'M目录 C菜单 F按钮',
    order_num INT          DEFAULT 0 COMMENT '显示顺序'
) DEFAULT CHARSET = utf8mb4 COMMENT '菜单权限';

CREATE TABLE IF NOT EXISTS sys_user_role (
    user_id BIGINT NOT NULL,
    role_id BIGINT NOT NULL,
    PRIMARY KEY (user_id, role_id)
) DEFAULT CHARSET = utf8mb4 COMMENT '用户和角色关联';

CREATE TABLE IF NOT EXISTS sys_role_menu (
    role_id BIGINT NOT NULL,
    menu_id BIGINT NOT NULL,
    PRIMARY KEY (role_id, menu_id)
) DEFAULT CHARSET = utf8mb4 COMMENT '角色和菜单关联';

CREATE TABLE IF NOT EXISTS sys_log (
    id             BIGINT AUTO_INCREMENT PRIMARY KEY,
    title          VARCHAR(100) COMMENT '事件描述',
    business_type  INT          DEFAULT 0 COMMENT '操作类型(BusinessType 序号)',
    method         VARCHAR(200) COMMENT '方法名称',
    request_method VARCHAR(10)  COMMENT '请求方式',
    oper_name      VARCHAR(64)  COMMENT '操作人',
    operated_name  VARCHAR(200) COMMENT '被操作人',
    oper_ip        VARCHAR(128) COMMENT 'IP地址',
    oper_param     LONGTEXT     COMMENT '请求参数',
    json_result    LONGTEXT     COMMENT '返回结果',
    status         INT          DEFAULT 0 COMMENT '状态 0成功 1失败',
    error_msg      TEXT         COMMENT '错误消息',
    img            VARCHAR(200) COMMENT '图片id',
    oper_time      DATETIME     DEFAULT CURRENT_TIMESTAMP COMMENT '操作时间',
    KEY idx_sys_log_oper_time (oper_time)
) DEFAULT CHARSET = utf8mb4 COMMENT '操作日志';

CREATE TABLE IF NOT EXISTS sys_config (
    config_key   VARCHAR(100) PRIMARY KEY COMMENT '参数键名',
    config_value VARCHAR(500) COMMENT '参数键值',
    config_name  VARCHAR(100) COMMENT '参数名称'
) DEFAULT CHARSET = utf8mb4 COMMENT '参数配置';

-- 管理员 admin, 密码见 README
INSERT IGNORE INTO sys_user (id, user_name, nick_name, password, status, create_by)
VALUES (1, 'admin', '管理员', '$2a$10$Tf.UCqjAFjBCdiTTM7q3SOmXYOBn9mbhJjJSe81DCmNFIu5AoyQ3y', '0', 'admin');

INSERT IGNORE INTO sys_role (id, role_name) VALUES (1, '管理员');

INSERT IGNORE INTO sys_menu (id, parent_id, menu_name, url, menu_type, order_num) VALUES
    (1, 0, '系统管理', '/system', 'M', 1),
    (2, 1, '用户管理', '/system/user', 'C', 1),
    (3, 1, '菜单管理', '/system/menu', 'C', 2),
    (4, 1, '操作日志', '/monitor/log', 'C', 3),
    (5, 0, '审计日志', '/audit', 'C', 2);

INSERT IGNORE INTO sys_user_role (user_id, role_id) VALUES (1, 1);

INSERT IGNORE INTO sys_role_menu (role_id, menu_id) VALUES (1, 1), (1, 2), (1, 3), (1, 4), (1, 5);

INSERT IGNORE INTO sys_config (config_key, config_value, config_name) VALUES ('sys.user.initPassword', '123456', '用户初始密码');
