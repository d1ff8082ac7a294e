package com.belvilor.ryb.error;

/**
 * app自定义错误码
 *
 */
public interface ErrorCodes {

    /**
     * 人脸信息已存在 1117 人脸信息已存在
     */
    int ERROR_1117 = 1117;
    /**
     * 抓拍不存在 1118 抓拍不存在
     */
    int ERROR_1118 = 1118;
    /**
     * 申请编号已过期 1119 申请编号已过期
     */
    int ERROR_1119 = 1119;
    /**
     * 学生未申请离校 1120 学生未申请离校
     */
    int ERROR_1120 = 1120;
    /**
     * 校外接人不在白名单中 1121 校外接人不在白名单中
     */
    int ERROR_1121 = 1121;
    /**
     * 学生已经申请过离校 1131 学生已经申请过离校
     */
    int LEAVE_EXISTED = 1131;

    /**
     * 家园邀请已存在 1122 家园邀请已存在
     */
    int FAMILY_INVITE_EXIST = 1122;
    /**
     * 家园邀请已经邀请过 1123 家园邀请已经邀请过
     */
    int FAMILY_INVITE_ALREADY = 1123;
    /**
     * 非直系亲属不可邀请 1124 非直系亲属不可邀请
     */
    int ERROR_1124 = 1124;
    /**
     * 本人不可邀请 1125 本人不可邀请
     */
    int ERROR_1125 = 1125;
    /**
     * 邀请次数已达上限 1126 邀请次数已达上限
     */
    int INVITE_REACH_MAX = 1126;
    /**
     * 邀请码已被使用 1134 邀请码已被使用
     */
    int FAMILY_INVITE_USED = 1134;
    /**
     * 内容已删除 1139 内容已删除
     */
    int CONTENT_DELETED = 1139;
    /**
     * 班级中不存在宝宝，无法邀请 1141 班级中不存在宝宝，无法邀请
     */
    int ERROR_1141 = 1141;
    /**
     * 该家园圈已被老师永久禁言 1142 该家园圈已被老师永久禁言
     */
    int FM_FORBIDDEN = 1142;
    /**
     * 邀请码已下发 1143 邀请码已下发
     */
    int ALREADY_INVITED = 1143;
    /**
     * 半年内家长认证通过 1144 半年内家长认证通过
     */
    int CANNOT_INVITE = 1144;

    /**
     * 1500 to 1502 are mapped only in the function 48 table of ErrorToastHandler. From any other
     * function they find nothing in the global table, so no toast is shown and showError returns
     * false.
     */
    int ERROR_1500 = 1500;
    /**
     * ErrorToastHandler and ErrorCodeConverter compare these values as raw ints, so two constants
     * sharing a number would share one message.
     */
    int MSG_FAIL = 1501;
    /**
     * This is separate from code 7110, which the global table maps to a timeout message for every
     * function.
     */
    int MSG_TIMEOUT = 1502;

    /**
     * 功能操作未授权
     */
    int FUNC_AUTH_FAIL = 1701;

    /**
     * 功能服务未授权
     */
    int ERROR_4011 = 4011;

    /** 引擎自定义传输层错误，1000 无可用服务器  */
    int ERROR_1000 = 1000;
    /** 引擎自定义传输层错误，1001 连接失败  */
    int ERROR_1001 = 1001;
    /** 引擎自定义传输层错误，1002  */
    int ERROR_1002 = 1002;
    /** 引擎自定义传输层错误，1003 URL 编码错误  */
    int ERROR_1003 = 1003;
    /** 引擎自定义传输层错误，1004 未初始化  */
    int ERROR_1004 = 1004;
    /** 引擎自定义传输层错误，1005  */
    int ERROR_1005 = 1005;
    /** 引擎自定义传输层错误，1006 服务未开放   */
    int ERROR_1006 = 1006;
    /** 引擎自定义传输层错误，1007   */
    int ERROR_1007 = 1007;
    /** app 错误码，1008 其他终端在线的情况  */
    int ERROR_1008 = 1008;

    /** app自定义错误码，1100 无效错误码 */
    int ERROR_1100 = 1100;
    /** app 自定义错误码，1101 VIP 服务过期 */
    int VIP_EXPIRED = 1101;
    /** app 自定义错误码，1102 验证码无效 */
    int VERIFY_CODE_ERROR = 1102;
    /** app 自定义错误码，1103 验证码超时 */
    int VERIFY_CODE_OVERDUE = 1103;
    /** app 自定义错误码，1104 手机号码不存在 */
    int PHONE_NOT_EXIST = 1104;
    /** app 自定义错误码，1105 手机号无效 */
    int PHONE_INVALID = 1105;
    /** app 自定义错误码，1106 专用 */
    int ERROR_1106 = 1106;
    /** app 自定义错误码，1107 编号无摄像机资源 */
    int NO_CAMERA = 1107;
    /** app 自定义错误码，1108 编号无直播资源 */
    int NO_LIVE = 1108;
    /** app 自定义错误码，1109 专用 */
    int ERROR_1109 = 1109;
    /** app 自定义错误码，1110 专用 */
    int ERROR_1110 = 1110;
    /** app 自定义错误码，1111 专用 */
    int ERROR_1111 = 1111;
    /** app 自定义错误码，1112 专用 */
    int ERROR_1112 = 1112;
    /** app 自定义错误码，1113 专用 */
    int ERROR_1113 = 1113;
    /** app 自定义错误码，1114 专用 */
    int ERROR_1114 = 1114;
    /** app 自定义错误码，1115 专用 */
    int ERROR_1115 = 1115;
    /** app 自定义错误码，1116 专用 */
    int ERROR_1116 = 1116;

}
