/*
 * Carries one mail's addresses, content, attachments and send outcome; Lombok supplies a builder
 * and setters that return this, so both styles can chain.
 */
package com.dratator.mhy.vo;

import java.util.Date;

import org.springframework.web.multipart.MultipartFile;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

/**
 * 邮件
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Accessors(chain = true)
public class MailVo {
    private String from;
    /**
     * 收件人，逗号分隔
     */
    private String to;
    private String cc;
    private String bcc;
    private String subject;
    private String text;
    /**
     * Attachments as Spring multipart uploads, sent as they arrived.
     */
    private MultipartFile[] multipartFiles;
    private Date sentDate;
    /**
     * ok / fail
     */
    private String status;
    private String error;
}
