/*
 * Turns a device-error event into an email. The listener fills a subject template and writes the
 * failing devices into an in-memory xlsx sheet with translated column headers. It attaches the
 * workbook bytes to a MailVo and hands that to sendMail. sendMail checks the recipient, subject
 * and text, then builds and sends a MIME message through the injected JavaMailSenderImpl. It
 * reports failure through the MailVo's status and error rather than by throwing. testSendMail
 * builds the same sheet for one hard-coded device and writes it to a local file instead of mailing
 * it.
 */
package com.dratator.mhy.service.impl;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.poi.excel.ExcelUtil;
import cn.hutool.poi.excel.ExcelWriter;

import com.hxmz.dto.business.Device;
import com.hxmz.dto.business.DeviceMeta;
import com.hxmz.dto.business.DeviceStatus;
import com.dratator.mhy.event.DeviceErrorEvent;
import com.dratator.mhy.service.MailService;
import com.dratator.mhy.util.ConstUtil;
import com.dratator.mhy.vo.MailVo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.event.EventListener;
import org.springframework.core.annotation.Order;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class MailServiceImpl implements MailService {
    private static final Logger log = LoggerFactory.getLogger(MailServiceImpl.class);

    @Autowired
    private JavaMailSenderImpl mailSender;

    /**
     * Sender, recipient, cc, subject template and body template come from the
     * mihoyo.mail.deviceError.* properties. The to and cc values may hold several addresses,
     * because sendMimeMail splits them on commas.
     */
    @Value("${mihoyo.mail.deviceError.from}")
    private String mailFrom;
    @Value("${mihoyo.mail.deviceError.to}")
    private String mailTo;
    @Value("${mihoyo.mail.deviceError.cc}")
    private String mailCc;
    @Value("${mihoyo.mail.deviceError.subject}")
    private String mailSubject;
    @Value("${mihoyo.mail.deviceError.content}")
    private String mailContent;


    /**
     * Runs asynchronously for each DeviceErrorEvent. The event's device list drives both the sheet
     * rows and the counts placed in the subject and body.
     */
    @Override
    @EventListener(classes = DeviceErrorEvent.class)
    @Async
    @Order(0)
    public void eventListener(DeviceErrorEvent event) throws IOException {
        log.info("---------------eventListener");
        List<Device> deviceList = event.getDevices();
        // Counts devices whose type is exactly "VIDEO" and treats the rest as access devices
        // below. With 5 devices, 2 of them VIDEO, the body gets num_video 2 and num_access 3. A
        // device with a null type throws here.
        long videoCount = deviceList.stream().filter(device -> device.deviceMeta.type.equals("VIDEO")).count();
        // Replaces the {num} and {date} placeholders of the subject template with the device count
        // and today's date in yyyy-MM-dd form. The same subject titles the sheet and names the
        // attachment part.
        String subject = StrUtil.format(mailSubject,MapUtil.builder().put("num",deviceList.size()).put("date", DateUtil.today()).build());

        // Builds one map per device, keyed by the alias names registered below. Type and status
        // codes go through ConstUtil's lookup maps, so a code missing from those maps puts a null
        // value in that column.
        List<Map> deviceExcel = deviceList.stream().map(device -> MapUtil.builder()
                .put("name",device.deviceMeta.deviceName)
                .put("groupName",device.deviceGroupName)
                .put("type", ConstUtil.deviceTypeMap.get(device.deviceMeta.type))
                .put("specification",device.deviceMeta.specification)
                .put("status", ConstUtil.deviceStatusMap.get(device.deviceStatus.status))
                .put("ip",device.deviceMeta.ip)
                .build()).collect(Collectors.toList());
        // The true flag selects the xlsx format, matching the attachment's file name and content
        // type.
        ExcelWriter writer = ExcelUtil.getWriter(true);
        writer.clearHeaderAlias();
        writer.addHeaderAlias("name", "设备名称");
        writer.addHeaderAlias("groupName", "设备组");
        writer.addHeaderAlias("type", "设备类型");
        writer.addHeaderAlias("specification", "设备型号");
        writer.addHeaderAlias("status", "状态");
        writer.addHeaderAlias("ip", "设备IP");
        // Merges columns 0 to 5 of the current row into one title cell, one column for each of the
        // six aliases. Doing this before write puts the title above the header row and the data.
        writer.merge(5, subject);
        // Only keys that have an alias are written, and each is written under its translated
        // header text.
        writer.setOnlyAlias(true);
        writer.write(deviceExcel, true);
        writer.autoSizeColumnAll();

        // Flushes the workbook into memory and reads it back as a stream, so it can be attached
        // without touching the file system.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        writer.flush(baos);
        ByteArrayInputStream swapStream = new ByteArrayInputStream(baos.toByteArray());
        // The second argument becomes the attachment's file name, because sendMimeMail uses
        // getOriginalFilename when adding attachments.
        MultipartFile multipartFile = new MockMultipartFile(subject, "device_list.xlsx","application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",swapStream);

        // The {num}, {num_video} and {num_access} placeholders of the body template receive the
        // total, the VIDEO count and the remainder.
        MailVo mailVo = MailVo.builder().build().setFrom(mailFrom).setTo(mailTo).setCc(mailCc).setSubject(subject)
                .setText(StrUtil.format(mailContent,
                        MapUtil.builder()
                        .put("num",deviceList.size())
                        .put("num_video", videoCount)
                        .put("num_access", deviceList.size()-videoCount)
                        .build()
                )).setMultipartFiles(new MultipartFile[]{multipartFile});
        log.info("----------------testSendMail" + mailVo.toString());
        // This call goes to the instance directly rather than through the Spring proxy. So
        // sendMail runs on the listener's thread and returns the filled MailVo, with status "ok"
        // or "fail".
        MailVo sended = sendMail(mailVo);
        log.info("----------------testSendMailSended" + sended.toString());
    }

    /**
     * Builds one sample device with long name and ip strings and sends no mail. It writes the
     * resulting sheet to the local file d:/mailTest.xlsx.
     */
    @Override
    public void testSendMail() throws IOException {
        log.info("----------------testSendMail");

        List<Device> deviceList = new ArrayList<>();
        Device sampleDevice = new Device();
        sampleDevice.deviceMeta = new DeviceMeta();
        sampleDevice.deviceMeta.deviceName = "测试设备设备名称设备名称设备名称";
        sampleDevice.deviceGroupName = "测试设备分组";

        sampleDevice.deviceMeta.type = "VIDEO";
        sampleDevice.deviceMeta.specification = "X82";
        sampleDevice.deviceStatus = new DeviceStatus();
        sampleDevice.deviceStatus.status = "ERROR";
        sampleDevice.deviceMeta.ip  = "203.0.113.1203.0.113.1203.0.113.1203.0.113.1";
        deviceList.add(sampleDevice);



        long videoCount = deviceList.stream().filter(device -> device.deviceMeta.type.equals("VIDEO")).count();
        String subject = StrUtil.format(mailSubject,MapUtil.builder().put("num",deviceList.size()).put("date", DateUtil.today()).build());

        List<Map> deviceExcel = deviceList.stream().map(device -> MapUtil.builder()
                .put("name",device.deviceMeta.deviceName)
                .put("groupName",device.deviceGroupName)
                .put("type", ConstUtil.deviceTypeMap.get(device.deviceMeta.type))
                .put("specification",device.deviceMeta.specification)
                .put("status", ConstUtil.deviceStatusMap.get(device.deviceStatus.status))
                .put("ip",device.deviceMeta.ip)
                .build()).collect(Collectors.toList());
        ExcelWriter writer = ExcelUtil.getWriter(true);
        writer.clearHeaderAlias();
        writer.addHeaderAlias("name", "设备名称");
        writer.addHeaderAlias("groupName", "设备组");
        writer.addHeaderAlias("type", "设备类型");
        writer.addHeaderAlias("specification", "设备型号");
        writer.addHeaderAlias("status", "状态");
        writer.addHeaderAlias("ip", "设备IP");
        writer.setOnlyAlias(true);
        writer.write(deviceExcel, true);
        writer.autoSizeColumnAll();
        // Here the merge follows the write, so the title row is placed after the data rows instead
        // of above the header.
        writer.merge(5, subject);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        File testFile = FileUtil.file("d:/mailTest.xlsx");
        writer.flush(testFile);
    }


    /**
     * Never throws. Validation and sending errors are caught and returned as status "fail", with
     * the exception message in error. On success the MailVo comes back from saveMail with status
     * "ok".
     */
    @Override
    @Async
    public MailVo sendMail(MailVo mailVo) {
        try {
            checkMail(mailVo);
            sendMimeMail(mailVo);
            return saveMail(mailVo);
        } catch (Exception e) {
            mailVo.setStatus("fail");
            mailVo.setError(e.getMessage());
            return mailVo;
        }
    }

    /**
     * Only to, subject and text are required; from, cc and bcc are not checked. A whitespace-only
     * string passes, since isEmpty does not trim.
     */
    private void checkMail(MailVo mailVo) {
        if (StrUtil.isEmpty(mailVo.getTo())) {
            throw new RuntimeException("邮件收信人不能为空");
        }
        if (StrUtil.isEmpty(mailVo.getSubject())) {
            throw new RuntimeException("邮件主题不能为空");
        }
        if (StrUtil.isEmpty(mailVo.getText())) {
            throw new RuntimeException("邮件内容不能为空");
        }
    }

    private void sendMimeMail(MailVo mailVo) {
        try {
            // The true flag makes the message multipart, which addAttachment requires.
            MimeMessageHelper messageHelper = new MimeMessageHelper(mailSender.createMimeMessage(), true);
            messageHelper.setFrom(mailVo.getFrom());
            // Splits the addresses on commas without trimming, so two comma-separated addresses
            // give two recipients.
            messageHelper.setTo(mailVo.getTo().split(","));
            messageHelper.setSubject(mailVo.getSubject());
            messageHelper.setText(mailVo.getText());
            if (!StrUtil.isEmpty(mailVo.getCc())) {
                messageHelper.setCc(mailVo.getCc().split(","));
            }
            if (!StrUtil.isEmpty(mailVo.getBcc())) {
                messageHelper.setBcc(mailVo.getBcc().split(","));
            }
            if (mailVo.getMultipartFiles() != null) {
                for (MultipartFile multipartFile : mailVo.getMultipartFiles()) {
                    messageHelper.addAttachment(multipartFile.getOriginalFilename(), multipartFile);
                }
            }
            // A sent date already on the MailVo is kept there but not copied into the message.
            // Only when it is missing is a new date created and set on both.
            if (ObjectUtil.isEmpty(mailVo.getSentDate())) {
                mailVo.setSentDate(new Date());
                messageHelper.setSentDate(mailVo.getSentDate());
            }
            mailSender.send(messageHelper.getMimeMessage());
            // The status becomes "ok" only after send returns without an exception.
            mailVo.setStatus("ok");
        } catch (Exception e) {
            // Because of this wrapping, the error text that sendMail stores is the wrapped
            // exception's toString: its class name followed by its message.
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the MailVo unchanged; nothing is persisted.
     */
    private MailVo saveMail(MailVo mailVo) {
        return mailVo;
    }

    /**
     * Reads the "from" entry of the sender's JavaMail properties, which is null when that property
     * is not set. The configured mailFrom field is not consulted.
     */
    public String getMailSendFrom() {
        return mailSender.getJavaMailProperties().getProperty("from");
    }
}
