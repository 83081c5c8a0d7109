/*
 * Plain record of one failed API call for reporting, all eight fields public strings left null
 * until set.
 */
package com.selronia.common.entity;

/**
 * 接口异常上报（Statistics.reportNetInfo）：请求地址、错误类型与内容、耗时
 */
public class ServerExceptionEntity {
    public String userId;
    public String pid;
    public String mobile;
    public String responseTime;
    public String requestUrl;
    public String requestUrlFunction;
    public String errorType;
    public String errorContent;
}
