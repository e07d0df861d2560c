/*
 * Wraps raw bytes in a 200 response that browsers save as a file, using an octet-stream content
 * type and an attachment Content-Disposition.
 */
package com.dratator.mhy.util;

import java.nio.charset.StandardCharsets;

import org.springframework.http.ContentDisposition;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

public class FileUtil {

    /**
     * 以附件形式下载文件内容，文件名按UTF-8编码
     */
    public static ResponseEntity<byte[]> downloadAssist(byte[] bytes, String fileName) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_OCTET_STREAM);
        // Given a charset, Spring writes the name as an RFC 5987 filename*, so names with
        // non-ASCII characters keep their text.
        headers.setContentDisposition(ContentDisposition.attachment().filename(fileName, StandardCharsets.UTF_8).build());
        return new ResponseEntity<>(bytes, headers, HttpStatus.OK);
    }
}
