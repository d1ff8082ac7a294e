/*
 * Sends usage-analytics events to Umeng through MobclickAgent, each report method building an
 * event name plus optional string attributes. The Android context is read from AppEnvInitializer
 * on every access instead of being stored, so events go out with whatever context is current. The
 * only shared state is startTime: setStartTime must run before reportDetailStay, which otherwise
 * sends nothing. Every duration is sent as a whole-number string followed by "秒", and counts are
 * sent as strings too. The user-profile report reads school and account data from InfoManager and
 * branches on whether the account is a parent.
 */
package com.belvilor.ryb.analytics2

import android.content.Context
import com.belvilor.app.core.env.AppEnvInitializer
import com.belvilor.aclive.util.makePair
import com.belvilor.ryb.d.classes.ClassInfo
import com.belvilor.ryb.platform.info.InfoManager
import com.belvilor.ryb.support.family.FamilyMemberInfo
import com.belvilor.ryb.support.live.LivePublishRequest
import com.belvilor.ryb.support.nursery.MomentClassify
import com.umeng.analytics.MobclickAgent
import lib.common.base.util.CollectionUtils

/**
 * 统计上报
 *
 */
object StatisticsReporter {

    /** 开始时间 */
    private var startTime: Long = 0

    /** 上下文 */
    private val context: Context?
        get() = AppEnvInitializer.getInstance().context

    /**
     * 获取网络类型
     */
    private val networkType: String
        get() = if (CollectionUtils.isWifiConnected(context)) "宽带" else "4G"

    /**
     * 初始化
     *
     */
    fun init(context: Context) {
        // Sets the Umeng scenario type to the normal type; the context passed here is used only
        // for this call.
        MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_DUM_NORMAL)
    }

    /**
     * 添加到成长记停留时长
     */
    fun reportDetailStay() {
        // A start time of zero means setStartTime was never called or was given 0, so no stay
        // duration can be measured. startTime is not reset afterwards, so repeated calls all
        // measure from the same start.
        if (startTime == 0L) {
            return
        }

        // Integer division truncates to whole seconds: 2500 ms elapsed gives 2, sent as "2秒".
        val time = (System.currentTimeMillis() - startTime) / 1000
        val duration = time.toString() + "秒"

        MobclickAgent.onEvent(
            context, "添加到成长记",
            mapOf(makePair("详情页停留时长", duration))
        )
    }

    /**
     * 直播观看时长
     */
    fun reportLiveWatchDuration(time: Long) {
        val duration = time.toString() + "秒"
        MobclickAgent.onEvent(
            context, "直播观看时长",
            mapOf(makePair("观看时长", duration))
        )
    }

    /**
     * 存在未上传任务！
     */
    fun reportPendingUpload() {
        MobclickAgent.onEvent(context, "存在未完成上传任务")
    }

    /**
     * 启动app方式
     */
    fun reportAppLaunch(from: String) {
        MobclickAgent.onEvent(context, "启动app方式", from)
    }

    /**
     * 用户画像上报
     */
    fun reportUserProfile() {
        // Returns early when no context is available; the other report methods pass a possibly
        // null context straight to MobclickAgent.
        val context = context ?: return
        val school = InfoManager.getInstance().schoolInfo
        MobclickAgent.onEvent(context, "学校名称", school.schoolName)

        val account = InfoManager.getInstance().accountInfo
        // The first true branch wins, so an account flagged as both parent and student is reported
        // as "家长"; any account with neither flag is reported as "老师".
        val role = when {
            account.isParentType -> "家长"
            account.isStudentType -> "园长"
            else -> "老师"
        }
        MobclickAgent.onEvent(context, "用户角色", role)

        if (account.isParentType) {
            val relationInfo = ArrayList<String>()
            for (info in account.students) {
                val relation = FamilyMemberInfo.getRelationNameOrDefault(context, info.relationType)
                relationInfo.add("${info.name}的$relation")
            }

            val level: String
            // For example, two children give "多年级", one child gives "name--className", and no
            // children gives "无".
            if (account.students.size > 1) {
                level = "多年级"
            } else if (account.students.size == 1) {
                val stud = account.students[0]
                level = stud.name + "--" + stud.className
            } else {
                level = "无"
            }
            // The list's toString sends a bracketed, comma-separated form such as "[A的X, B的Y]".
            MobclickAgent.onEvent(context, "亲属关系", relationInfo.toString())
            MobclickAgent.onEvent(context, "年级阶段", level)

            val count = account.students.size
            MobclickAgent.onEvent(context, "子女数目", count.toString())

        } else {
            // The set removes duplicate school years, so several classes in one school year count
            // as one level.
            val txtSet = HashSet<String>()
            for (classInfo in account.classList) {
                txtSet.add(classInfo.schoolYear)
            }

            // With exactly one distinct year the set's bracketed form, such as "[x]", is sent; an
            // empty class list or several years give "多年级".
            val level = if (txtSet.size == 1) txtSet.toString() else "多年级"
            MobclickAgent.onEvent(context, "年级阶段", level)
        }
    }

    /**
     * 删除直播录像
     */
    fun reportDeleteLiveRecord() {
        MobclickAgent.onEvent(context, "删除直播录像")
    }

    /**
     * 直播关闭
     */
    fun reportLiveClosed(time: Int) {
        val duration = time.toString() + "秒"
        MobclickAgent.onEvent(
            context, "手机直播关闭",
            mapOf(makePair("直播时长", duration))
        )
    }

    /**
     * 摄像头直播观看时长
     */
    fun reportCameraWatchDuration(time: Long) {
        val duration = time.toString() + "秒"
        MobclickAgent.onEvent(
            context, "摄像头直播观看时长",
            mapOf(makePair("观看时长", duration))
        )
    }

    /**
     * 查看班级动态视频
     */
    fun reportClassMomentView(publisher: String) {
        MobclickAgent.onEvent(
            context, "查看班级动态视频",
            mapOf(makePair("发布人", publisher))
        )
    }

    /**
     * 按成长记类型查看班级动态视频
     */
    fun reportClassMomentViewByType(moment: Int, publisher: String) {
        // Only the values 61 and 62 get their own labels; every other value is reported as an
        // ordinary growth record.
        val type = when (moment) {
            61 -> "智能照片识别"
            62 -> "智能识别"
            else -> "普通成长记"
        }
        MobclickAgent.onEvent(
            context, "查看班级动态视频",
            mapOf(
                makePair("成长记类型", type),
                makePair("发布人", publisher)
            )
        )
    }

    /**
     * 登录失败
     */
    fun reportLoginFailure(code: Int) {
        MobclickAgent.onEvent(
            context, "登录失败",
            mapOf(makePair("原因", code.toString()))
        )
    }

    fun reportLiveParams(request: LivePublishRequest) {
        // The local copy runs the Wi-Fi check once; any connection that is not Wi-Fi is reported
        // as "4G".
        val networkType = networkType

        val group = MomentClassify.parseCode(request.classify)
        val switch = if (request.smsNotify == 1) "开启短信通知" else "关闭短信通知"
        // isPublic is compared as a string, and only "2" is reported as whole-school; otherwise
        // the label depends on the class count.
        val classRange = if (request.isPublic == "2") "全校" else classLabel(request.classList)

        // If the context is null, the category attribute is null, because the name resource cannot
        // be resolved.
        MobclickAgent.onEvent(context, "手机直播参数",
            mapOf(
                makePair("直播类别", context?.getString(group.nameRes)),
                makePair("直播短信通知", switch),
                makePair("直播终端网络", networkType),
                makePair("直播范围", classRange)
            )
        )
    }

    /**
     * Only a list with exactly one class counts as single; null, empty and multi-class lists are
     * all reported as multiple.
     */
    private fun classLabel(classList: List<ClassInfo>?): String {
        if (classList != null && classList.size == 1) {
            return "单个班级"
        }
        return "多个班级"
    }

    /**
     * 确认添加到成长记
     */
    fun reportGrowthRecordConfirm(photoCount: Int, videoCount: Int) {
        MobclickAgent.onEvent(
            context, "确认添加到成长记",
            mapOf(
                makePair("照片数目", photoCount.toString()),
                makePair("视频数目", videoCount.toString())
            )
        )
    }

    /**
     * Stores the start point that reportDetailStay later subtracts from the current time in
     * milliseconds.
     */
    fun setStartTime(startTime: Long) {
        this.startTime = startTime
    }
}
