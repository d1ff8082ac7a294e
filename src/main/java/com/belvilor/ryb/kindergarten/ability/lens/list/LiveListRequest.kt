/*
 * Loads LensInfo items from the liveList key of MSG_LIVE_LIST, with a page size of Int.MAX_VALUE.
 */
package com.belvilor.ryb.kindergarten.ability.lens.list

import com.belvilor.ryb.widget.BaseListDataSource

class LiveListRequest : BaseListDataSource<LensInfo>(
        "MSG_LIVE_LIST", LensInfo::class.java, "liveList") {

    override fun onDataChanged() {

    }

    override fun getPageSize(): Int = Int.MAX_VALUE
}
