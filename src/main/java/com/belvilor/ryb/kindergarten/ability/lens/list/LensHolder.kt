/*
 * Binds one lens to its list row and routes taps on it. attachBean stores the LensInfo that the
 * click handlers set up in init read later. It also switches the row between two layouts: an
 * unconfigured one showing the cover, lens name and a not-configured message, and a configured one
 * with title, description, status and play icon. A tap opens settings for an unconfigured lens,
 * shows a toast when the live is not running, and otherwise starts the player. The setting button
 * gets a listener only for accounts that are not the parent type.
 */
package com.belvilor.ryb.kindergarten.ability.lens.list

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.belvilor.app.core.base.PlaceHolderActivity
import com.belvilor.app.utils.ui.ImageLoaderUtil
import com.belvilor.app.utils.ui.ToastUtils
import com.belvilor.app.utils.ui.UiUtils
import com.belvilor.app.view.recycler.BaseViewHolder
import com.belvilor.ryb.kindergarten.R
import com.belvilor.ryb.kindergarten.ability.lens.play.LivePlayActivity
import com.belvilor.ryb.kindergarten.ability.lens.setting.LiveSettingFragment
import com.belvilor.ryb.platform.info.InfoManager
import org.jetbrains.anko.onClick

class LensHolder(itemView: View) : BaseViewHolder(itemView, 0) {

    private val titleTv = itemView.findViewById<View>(R.id.tv_title) as TextView
    private val describeTv = itemView.findViewById<View>(R.id.tv_describe) as TextView
    private val coverIv = itemView.findViewById<View>(R.id.iv_cover) as ImageView
    private val playBtn = itemView.findViewById<View>(R.id.iv_play) as View
    private val messageTv = itemView.findViewById<View>(R.id.tv_message) as TextView
    private val statusTv = itemView.findViewById<View>(R.id.tv_status) as TextView
    private val settingBtn = itemView.findViewById<View>(R.id.btn_setting) as View
    private val splitView = itemView.findViewById<View>(R.id.view_split) as View

    /**
     * Read once when the holder is built, so rows that already exist do not pick up a later change
     * of account type.
     */
    private val isParents = InfoManager.getInstance().accountInfo.isParentType()

    /**
     * Null until attachBean runs, and both click handlers return without acting while it is null.
     */
    private var lensInfo: LensInfo? = null

    init {
        UiUtils.fitScreenWidth(itemView)

        if (!isParents) {
            settingBtn.onClick { gotoSetting(lensInfo) }
        }

        itemView.onClick { onItemClick(lensInfo) }
    }

    /**
     * Opens LiveSettingFragment in a PlaceHolderActivity with the lens id under lensIdKey, and
     * does nothing when the lens or its id is null.
     */
    fun gotoSetting(lens: LensInfo?) {
        lens?.id?.let {
            val intent = Intent().apply {
                putExtra(LiveSettingFragment.lensIdKey, it)
            }
            PlaceHolderActivity.startWithIntent(LiveSettingFragment::class.java, intent)
        }
    }

    /**
     * An unconfigured lens goes to settings whatever its status. Only configured lenses are
     * checked for running: status 1 (waiting) shows the toast, and status 2 starts
     * LivePlayActivity.
     */
    fun onItemClick(lens: LensInfo?) {
        lens ?: return

        if (lens.isNotConfig()) {
            gotoSetting(lens)
        } else if (lens.status != LensInfo.getRunningStatus()) {
            ToastUtils.show(itemView.context, R.string.module_live_not_running)
        } else {
            LivePlayActivity.launch(lens.id, lens.title)
        }
    }

    /**
     * Both branches set every view's visibility, so rebinding this holder to a lens of the other
     * kind leaves nothing from the earlier layout.
     */
    fun attachBean(lens: LensInfo) {
        lensInfo = lens

        // 加载封面
        ImageLoaderUtil.displayImage(coverIv, lens.liveCover)

        if (lens.isNotConfig()) {
            // 未配置
            playBtn.visibility = View.GONE
            messageTv.visibility = View.VISIBLE
            messageTv.setText(R.string.module_live_not_config)

            splitView.visibility = View.GONE
            describeTv.visibility = View.GONE
            settingBtn.visibility = View.GONE
            statusTv.visibility = View.GONE

            // 镜头名
            titleTv.text = lens.lensDesc
        } else {
            // 已配置
            playBtn.visibility = View.VISIBLE
            messageTv.visibility = View.GONE

            splitView.visibility = View.VISIBLE
            describeTv.visibility = View.VISIBLE
            settingBtn.visibility = if (isParents) View.GONE else View.VISIBLE
            statusTv.visibility = View.VISIBLE

            // 直播名称
            titleTv.text = lens.title
            // 直播描述
            describeTv.text = lens.description
            // 直播状态
            bindStatus(statusTv, lens.status)
        }
    }

    companion object {

        /**
         * Compares against the LensInfo status getters to pick the text and left drawable. Any
         * other value leaves the current text and icon unchanged, and a null view is ignored.
         */
        fun bindStatus(view: TextView?, status: Int) {
            view ?: return

            when {
                status == LensInfo.getStoppedStatus() -> {
                    view.setText(R.string.module_live_sta_stopped)
                    view.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_status_stopped, 0, 0, 0)
                }
                status == LensInfo.getWaitingStatus() -> {
                    view.setText(R.string.module_live_sta_waiting)
                    view.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_status_waiting, 0, 0, 0)
                }
                status == LensInfo.getRunningStatus() -> {
                    view.setText(R.string.module_live_sta_running)
                    view.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_status_running, 0, 0, 0)
                }
            }
        }
    }
}
