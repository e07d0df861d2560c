/*
 * Exposes REST endpoints under /api through which an external HR system pushes employee card
 * numbers, looks up employee info, lists all employee cards, and runs staff, group, attendance,
 * meeting and visitor operations. The card push, employee-info and access-record endpoints
 * recompute an MD5 token from request fields plus a shared secret, and reject the call if it
 * differs or the request time has expired. The push and employee-info endpoints then forward the
 * request as JSON to the configured remote service and map its numeric code into a ReturnApiDto. A
 * successful card push outside test mode also merges the employee number and card number into
 * local staff records. The other endpoints hand their DTO to ApiService; many wrap that call so
 * that an exception becomes an error reply carrying its message.
 */
package com.dratator.mhy.controller.api;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.crypto.SecureUtil;
import cn.hutool.http.HttpUtil;
import cn.hutool.json.JSONUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hxmz.service.AccessService;
import com.dratator.common.annotation.Log;
import com.dratator.common.enums.BusinessType;
import com.dratator.common.web.controller.BaseController;
import com.dratator.mhy.dto.AccessPolicyQueryDto;
import com.dratator.mhy.dto.AccessRecordQueryDto;
import com.dratator.mhy.dto.ApiBaseQuery;
import com.dratator.mhy.dto.AttendRecordQueryDto;
import com.dratator.mhy.dto.CardFullQueryDto;
import com.dratator.mhy.dto.CardPagedQueryDto;
import com.dratator.mhy.dto.DeviceQuery;
import com.dratator.mhy.dto.GroupClassifyDto;
import com.dratator.mhy.dto.MeetingAppointmentReq;
import com.dratator.mhy.dto.MihoyoStaffPushDto;
import com.dratator.mhy.dto.MihoyoStaffQueryDto;
import com.dratator.mhy.dto.MihoyoVisitorQuery;
import com.dratator.mhy.dto.MihoyoVisitorRenewal;
import com.dratator.mhy.dto.ReturnApiDto;
import com.dratator.mhy.dto.StaffAddDto;
import com.dratator.mhy.dto.StaffCopyAuthDto;
import com.dratator.mhy.dto.StaffDelDto;
import com.dratator.mhy.dto.StaffGroupApiDto;
import com.dratator.mhy.dto.groups.CancelMeeting;
import com.dratator.mhy.entity.Staff;
import com.dratator.mhy.service.AccessPolicyService;
import com.dratator.mhy.service.ApiService;
import com.dratator.mhy.service.StaffService;
import com.dratator.mhy.vo.EmpCardVo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.util.DigestUtils;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "提供米哈游接口")
@RestController
@RequestMapping("/api")
public class MihoyoApiController extends BaseController {
    private static final Logger log = LoggerFactory.getLogger(MihoyoApiController.class);



    /**
     * Base address of the remote service; the hrEmployee paths are appended to it.
     */
    @Value("${mihoyo.url}")
    public String mihoyoUrl;

    /** 允许的测试推送地址 */
    @Value("${mihoyo.test-urls:}")
    public String[] testUrls;

    /**
     * Scheme, host and port that getCardIpPrefix joins into the card system's base URL.
     */
    @Value("${card.protocol}")
    public String protocol;
    @Value("${card.ip}")
    public String ip;
    @Value("${card.port}")
    public String port;
    /**
     * When true, queryEmployee returns a fixed sample list and skips token checking.
     */
    @Value("${card.test}")
    public Boolean test;


    @Autowired
    StaffService staffService;
    @Autowired
    AccessService accessService;
    @Autowired
    AccessPolicyService accessPolicyService;
    @Autowired
    ApiService apiService;

    /**
     * Appended to the concatenated request fields before MD5 hashing in the push, access-record
     * and employee-info token checks.
     */
    private static final String yiTuSecret = "YITU_SECRET_PLACEHOLDER";
    private static final String AppId = "APP_ID_PLACEHOLDER";
    private static final String SecureKey = "SECURE_KEY_PLACEHOLDER";
    /**
     * Used only by queryEmployee, whose token is MD5 of the request time followed by this value.
     */
    private static final String mhySecret = "MHY_SECRET_PLACEHOLDER";


    @Log(title = "推送工卡", businessType = BusinessType.OTHER)
    @ApiOperation(value = "推送工卡")
    @PostMapping(value = "/v1/hrEmployee/pushCardNoByYiTu")
    public ReturnApiDto pushCardNoByYiTu(@RequestBody @Validated MihoyoStaffPushDto mihoyoStaff) {
        // The token is computed before the card number is padded, so the caller must sign the card
        // number exactly as it was sent.
        String tokenValid = encryptQuery(mihoyoStaff);
        boolean isTest =false;
        // The comparison ignores case, so an upper-case hex token is also accepted; a mismatch or
        // a time that ApiBaseQuery.expired rejects returns code 1031.
        if (!tokenValid.equalsIgnoreCase(mihoyoStaff.getToken()) || ApiBaseQuery.expired(mihoyoStaff.getTime())) {
            return ReturnApiDto.error("token校验不通过").setCode(1031);
        }

        // The token is forwarded, so it is normalised to lower case first.
        mihoyoStaff.setToken(mihoyoStaff.getToken().toLowerCase());

        String urlPre  = mihoyoUrl + "/mdm-svc/v1/hrEmployee";
        // A testUrl is honoured only if it appears in testUrls; it replaces the whole URL prefix
        // and sets isTest so that no local staff record is touched.
        if (StrUtil.isNotEmpty(mihoyoStaff.getTestUrl())) {
            if (!ArrayUtil.contains(testUrls, mihoyoStaff.getTestUrl())) {
                return ReturnApiDto.error("测试推送地址未配置").setSuccess(false);
            }
            urlPre  = mihoyoStaff.getTestUrl() ;
            isTest =true;
        }
        if (StrUtil.isNotEmpty(mihoyoStaff.getCardNo())) {
            // Left-pads to ten characters with zeros, e.g. "12345" becomes "0000012345"; this
            // padded value is both forwarded and stored locally.
            mihoyoStaff.setCardNo(StrUtil.padPre(mihoyoStaff.getCardNo(), 10, "0"));
        }

        // The DTO is converted to a mutable JSON object so that testUrl can be dropped and is not
        // sent to the remote service.
        JSONObject jsonObj = (JSONObject) JSON.toJSON(mihoyoStaff);
        jsonObj.remove("testUrl");
        // 推送
        String ret = HttpUtil.post(urlPre + "/pushCardNoByYiTu",
                jsonObj.toJSONString());
        // An empty response body is treated as an unknown error rather than parsed.
        if (StrUtil.isEmpty(ret)) {
            return ReturnApiDto.error("未知错误").setSuccess(false).setError(true);
        }
        JSONObject retJson = JSON.parseObject(ret);
        // Any non-zero remote code is a failure, and that code is passed back to the caller.
        if (retJson.getInteger("code") != 0) {
            return ReturnApiDto.error("推送失败").setCode(retJson.getInteger("code")).setSuccess(false).setError(true);
        }
        // The remote push has already succeeded here, so a failure in the local merge is only
        // logged and the call still reports success.
        try {
            if (!isTest) {
                // The employee number goes into serialNumber and the padded card number into
                // ytNumber.
                Staff staff = Staff.builder().serialNumber(mihoyoStaff.getEmpNo()).ytNumber(mihoyoStaff.getCardNo()).build();
                staffService.mergeStaff8SerialNumber(staff);
            }
        } catch (Exception e) {
            log.error("推送同步更新员工异常：",e);
        }
        return ReturnApiDto.success("推送成功").setCode(0).setSuccess(true).setError(false);
    }

    @ApiOperation(value = "查询员工通行记录")
    @PostMapping(value = "/access/query")
    public ReturnApiDto queryAccessRecord(@RequestBody AccessRecordQueryDto accessRecordQuery) {
        // Every property value of the query is joined with no separator, then yiTuSecret is
        // appended before hashing.
        String str = CollUtil.join(JSONUtil.parseObj(accessRecordQuery).values(), "");
        String tokenValid = DigestUtils.md5DigestAsHex((str + yiTuSecret).getBytes());

        if (!tokenValid.equalsIgnoreCase(accessRecordQuery.getToken()) || ApiBaseQuery.expired(accessRecordQuery.getTime())) {
            return ReturnApiDto.error("token校验不通过").setCode(1031);
        }
        return ReturnApiDto.success();
    }


    @ApiOperation(value = "查询通行策略")
    @PostMapping(value = "/access_policy/query")
    public ReturnApiDto queryAccessPolicy(@RequestBody AccessPolicyQueryDto accessPolicyQueryDto) {
        // Like the other endpoints written this way, any exception from the service is logged and
        // returned as an error carrying the exception message.
        try {
            return apiService.queryAccessPolicy(accessPolicyQueryDto);
        } catch (Exception e) {
            log.error("查询策略异常----------------", e);
            return ReturnApiDto.error(e.getMessage());
        }
    }


    @ApiOperation(value = "查询员工分组")
    @PostMapping(value = "/staffGroup/query")
    public ReturnApiDto queryStaffGroup(@RequestBody StaffGroupApiDto staffGroupApiDto) {
        try {
            return apiService.queryStaffGroup(staffGroupApiDto);
        } catch (Exception e) {
            log.error("查询员工分组异常----------------", e);
            return ReturnApiDto.error(e.getMessage());
        }
    }



    @ApiOperation(value = "查询考勤记录")
    @PostMapping(value = "/attend_records/query")
    public ReturnApiDto queryAttendRecords(@RequestBody AttendRecordQueryDto attendRecordQueryDto) {
        try {
            return apiService.queryAttendRecordsReal(attendRecordQueryDto);
        } catch (Exception e) {
            log.error("查询考勤异常----------------", e);
            return ReturnApiDto.error(e.getMessage());
        }
    }



    @ApiOperation(value = "验签")
    @PostMapping("/checkSign")
    public ReturnApiDto checkSign(@RequestBody JSONObject query) {
        try {
            return apiService.checkSign(query);
        } catch (Exception e) {
            log.error("验签异常", e);
            return ReturnApiDto.error(e.getMessage());
        }
    }


    @Log(title = "新增员工(米哈游)", businessType = BusinessType.INSERT)
    @ApiOperation(value = "新增员工米哈游用")
    @PostMapping("/addEmployee")
    public ReturnApiDto addEmployee(@RequestBody @Valid StaffAddDto staffAddDto) {
        try {
            return apiService.addEmployee(staffAddDto);
        } catch (Exception e) {
            log.error("新增员工异常" + staffAddDto.getEmployId(), e);
             return ReturnApiDto.error(e.getMessage());
        }

    }
    @Log(title = "复制权限(米哈游)", businessType = BusinessType.INSERT)
    @ApiOperation(value = "复制权限米哈游用")
    @PostMapping("/copyEmployeeAuth")
    public ReturnApiDto copyEmployeeAuth(@RequestBody @Valid StaffCopyAuthDto staffCopyAuthDto) {
        try {
            return apiService.copyEmployeeAuth(staffCopyAuthDto);
        } catch (Exception e) {
            log.error("复制员工权限异常" + staffCopyAuthDto.getEmployId(), e);
            return ReturnApiDto.error(e.getMessage());
        }

    }

    @Log(title = "删除员工(米哈游)", businessType = BusinessType.DELETE)
    @ApiOperation(value = "删除员工(米哈游)")
    @PostMapping("/delEmployee")
    public ReturnApiDto delEmployee(@RequestBody @Valid StaffDelDto staffDelDto) {
        try {
            return apiService.delEmployee(staffDelDto);
        } catch (Exception e) {
            log.error("删除员工异常" + staffDelDto.getEmployId(), e);
           return ReturnApiDto.error(e.getMessage());
        }


    }

    @ApiOperation(value = "查询员工分组类型")
    @RequestMapping(value = "/staffGroupClassify/query")
    public ReturnApiDto queryStaffGroupClassify(@RequestBody GroupClassifyDto groupClassifyDto) {
        try {
            return apiService.queryStaffGroupClassify(groupClassifyDto);
        } catch (Exception e) {
            log.error("查询员工分组类型异常", e);
            return ReturnApiDto.error(e.getMessage());
        }

    }
    @ApiOperation(value = "查询会议室设备列表")
    @RequestMapping(value = "/device/query")
    public ReturnApiDto queryDevice4meeting(@RequestBody DeviceQuery deviceQuery) {
        try {
            return apiService.queryDevice4meeting(deviceQuery);
        } catch (Exception e) {
            log.error("查询会议室设备列表", e);
            return ReturnApiDto.error(e.getMessage());
        }

    }
    @ApiOperation(value = "会议预约")
    @RequestMapping(value = "/meeting/appointment")
    public ReturnApiDto appointmentMeeting(@RequestBody @Valid MeetingAppointmentReq meetingAppointmentReq) {
        // This endpoint and the two meeting endpoints below have no catch, so a service exception
        // leaves the method unhandled here.
        log.info("会议预约"+meetingAppointmentReq.toString());
        return apiService.appointmentMeetingOff(meetingAppointmentReq);
    }
    @ApiOperation(value = "会议预约异常查询")
    @RequestMapping(value = "/meeting/appointment/abnormal")
    public ReturnApiDto findMeetingAbnormal(@RequestBody MeetingAppointmentReq meetingAppointmentReq ) {
       return apiService.findMeetingAbnormalOff(meetingAppointmentReq);
    }


    @ApiOperation(value = "取消会议")
    @RequestMapping(value = "/meeting/cancel")
    public ReturnApiDto cancelMeeting(@RequestBody @Validated(value = CancelMeeting.class) MeetingAppointmentReq meetingAppointmentReq) {
      log.info("取消会议"+meetingAppointmentReq.toString());
        return apiService.cancelMeetingOff(meetingAppointmentReq);
    }

    // 查询员工信息
    @ApiOperation(value = "查询员工信息")
    @PostMapping(value = "/v1/hrEmployee/getEmpInfoByYiTu")
    public ReturnApiDto getEmpInfoByYiTu(@RequestBody @Validated MihoyoStaffQueryDto mihoyoStaffQueryDto) {
        // Signature input is the time, then empNo and domain only when not blank, then yiTuSecret;
        // e.g. time "123", empNo "E01", blank domain hashes "123E01" plus the secret.
        StringBuilder sb =new StringBuilder();
        sb.append(mihoyoStaffQueryDto.getTime());
        if (StrUtil.isNotBlank(mihoyoStaffQueryDto.getEmpNo())) {
            sb.append(mihoyoStaffQueryDto.getEmpNo());
        }
        if (StrUtil.isNotBlank(mihoyoStaffQueryDto.getDomain())) {
            sb.append(mihoyoStaffQueryDto.getDomain());
        }
        String tokenValid =  DigestUtils.md5DigestAsHex((sb.toString() + yiTuSecret).getBytes());

        if (!tokenValid.equalsIgnoreCase(mihoyoStaffQueryDto.getToken()) || ApiBaseQuery.expired(mihoyoStaffQueryDto.getTime())) {
            return ReturnApiDto.error("token校验不通过").setCode(1031);
        }

        // The token is forwarded to the remote service, so it is normalised to lower case first.
        mihoyoStaffQueryDto.setToken(mihoyoStaffQueryDto.getToken().toLowerCase());


        String ret = HttpUtil.post(mihoyoUrl + "/mdm-svc/v1/hrEmployee/getEmpInfoByYiTu",
                JSONUtil.toJsonStr(mihoyoStaffQueryDto));
        if (StrUtil.isEmpty(ret)) {
            return ReturnApiDto.error("未知错误").setSuccess(false).setError(true);
        }
        JSONObject retJson = JSON.parseObject(ret);
        if (retJson.getInteger("code") != 0) {
            return ReturnApiDto.error("推送失败").setCode(retJson.getInteger("code")).setSuccess(false).setError(true);
        }

        // On success only the remote "data" object is returned to the caller.
        return ReturnApiDto.success(retJson.getJSONObject("data")).setCode(0).setSuccess(true).setError(false);
    }


    /**
     * Concatenates time, empNo and cardNo in that order; a null field is appended as the text
     * "null", so the caller's signature must match that.
     */
    private String encryptQuery(MihoyoStaffPushDto mihoyoStaff) {
        StringBuilder sb = new StringBuilder();
        sb.append(mihoyoStaff.getTime());
        sb.append(mihoyoStaff.getEmpNo());
        sb.append(mihoyoStaff.getCardNo());
        return DigestUtils.md5DigestAsHex((sb.toString() + yiTuSecret).getBytes());
    }

    @ApiOperation(value = "一卡通员工全量查询")
    @PostMapping(value = "/employee/query")
    public ReturnApiDto queryEmployee( @RequestBody @Validated CardFullQueryDto queryDto) {


        // This check comes before token validation, so in test mode any request gets the sample
        // data.
        if (test) {
            return ReturnApiDto.success().setData(JSON.parse("[{\"name\":\"张三\",\"staffNO\":\"001\",\"cardNO\":\"001\"}]"));
        }
        try {

            StringBuilder sb = new StringBuilder();
            sb.append(queryDto.getTime());
            String tokenValid = DigestUtils.md5DigestAsHex((sb.toString() + mhySecret).getBytes());
            // Unlike the other token checks, this comparison is case-sensitive, and a failure
            // returns code 500 instead of 1031.
            if (!tokenValid.equals(queryDto.getToken()) || ApiBaseQuery.expired(queryDto.getTime())) {
                return ReturnApiDto.error("token校验不通过").setCode(500);
            }

            List<EmpCardVo> empCardVos = staffService.selectEmpCards();

            return ReturnApiDto.success().setData(empCardVos);
        } catch (Exception e) {
            // Only the exception's toString is logged, without the stack trace.
            log.error(e.toString());
            return ReturnApiDto.error(e.getMessage());
        }
    }


    @ApiOperation(value = "查询访客(米哈游)")
    @PostMapping(value = "/visitor/query")
    public ReturnApiDto queryVisitors(@RequestBody @Valid MihoyoVisitorQuery mihoyoVisitorQuery)
    {
        return apiService.queryVisitors(mihoyoVisitorQuery);
    }

    @Log(title = "续期访客(米哈游)", businessType = BusinessType.UPDATE)
    @ApiOperation(value = "续期访客(米哈游)")
    @PostMapping(value = "/visitor/renewal")
    public ReturnApiDto renewalVisitors(@RequestBody @Valid MihoyoVisitorRenewal mihoyoVisitorRenewal)
    {
        return apiService.renewalVisitor(mihoyoVisitorRenewal);
    }

    private JSONObject doQueryEmployee(int pageNo) {
        String sysTimestamp = DateUtil.now();
        String token = SecureUtil.md5(AppId + ";" + SecureKey + ";" + sysTimestamp);
        CardPagedQueryDto cardPagedQueryDto = new CardPagedQueryDto();
        cardPagedQueryDto.setPageNo(pageNo);
        cardPagedQueryDto.setPageSize(1000);
        cardPagedQueryDto.setToken(token);
        cardPagedQueryDto.setReturnPhoto(0);
        cardPagedQueryDto.setSysTimestamp(sysTimestamp);
        cardPagedQueryDto.setSysAppID(AppId);

        String ret = HttpUtil.post(getCardIpPrefix() + "/Web/api/staff", JSONUtil.toJsonStr(cardPagedQueryDto));
        if (StrUtil.isEmpty(ret)) {
            throw new RuntimeException("未知异常");
        }
        return JSON.parseObject(ret);
    }


    private String getCardIpPrefix() {
        return StrUtil.format("{}://{}:{}", protocol, ip, port);
    }

}
