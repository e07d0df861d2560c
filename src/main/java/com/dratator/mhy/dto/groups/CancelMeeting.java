package com.dratator.mhy.dto.groups;

/**
 * @Description: 取消会议验证组
 */
public interface CancelMeeting {
}
