/*
 * Maps a numeric error code to a fixed Chinese description once, at construction, and exposes both
 * as read-only values. Despite its name it does not extend Throwable, so it can only be passed
 * around as a value, not thrown.
 */
package com.tallano.location;

public final class WzException {

    private int errorCode = 0;
    private String errorMessage = "";

    public WzException(int errorCode) {
        this.errorCode = errorCode;
        // The message is resolved here and never changes afterwards, since neither field has a
        // setter.
        errorMessage = messageForCode(errorCode);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * 根据错误码，返回对应错误描述
     *
     * @param code 错误码
     * @return 返回错误描述
     */
    private String messageForCode(int code) {
        // Codes 1001 to 1014 cover conditions met before or during a request, such as permission,
        // Wi-Fi, AppKey or option problems. 2001 to 2003 are network and base-station failures,
        // and 3001 and 3002 are client start-up failures. The three-digit codes match HTTP status
        // numbers such as 401 and 429. Any other value, including 0, yields "UnknownError", and
        // 500 and 502 share one message.
        switch (code) {
            case 1001:
                return "没有定位权限。";
            case 1002:
                return "我们无法获取任何定位信息，请尝试打开WI-FI开关和GPS位置服务。";
            case 1003:
                return "因为您开了飞行模式，我们无法获取位置信息。";
            case 1004:
                return "由于仅扫描到单个wifi，且没有基站信息。";
            case 1005:
                return "获取到的请求参数为空，可能获取过程中出现异常。";
            case 1006:
                return "定位结果被模拟导致定位失败。";
            case 1007:
                return "由于手机没插sim卡且WIFI功能被关闭";
            case 1008:
                return "您尚未配置AppKey。";
            case 1009:
                return "网络请求超时";
            case 1010:
                return "定位服务返回定位失败。";
            case 1011:
                return "option参数非法";
            case 1012:
                return "Wi-Fi扫描超时";
            case 1013:
                return "Wi-Fi未开启";
            case 1014:
                return "Wi-Fi扫描无权限";
            case 2001:
                return "无网络,请求服务器过程中的异常，多为网络情况差，链路不通导致。";
            case 2002:
                return "定位时的基站信息错误。";
            case 2003:
                return "定位时无网络无GPS信息";
            case 3001:
                return "定位初始化时出现异常。";
            case 3002:
                return "定位客户端启动失败。";
            case 401:
                return "Appkey非法或不存在";
            case 400:
                return "参数异常。";
            case 403:
                return "Appkey权限异常";
            case 404:
                return "URL路径异常";
            case 500:
            case 502:
                return "服务器异常";
            case 429:
                return "API rate limit exceeded";
            default:
                return "UnknownError";
        }
    }
}
