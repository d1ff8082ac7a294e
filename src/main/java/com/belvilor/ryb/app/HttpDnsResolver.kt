/*
 * Provides an OkHttp Dns resolver that first asks HttpDnsCache for an IP for the hostname and
 * falls back to the system resolver when the cache gives an empty result; when it does give an
 * address, that string is turned into InetAddress objects and returned as a list.
 */
package com.belvilor.ryb.app

import com.belvilor.app.util.Logger
import sdk.core.base.http.HttpDnsCache
import lib.common.base.util.StringUtils
import okhttp3.Dns
import java.net.InetAddress
import java.util.Arrays

/**
 * Http dns域名解析实现
 */
class HttpDnsResolver : Dns {

    /**
     * 域名解析，实现使用httpdns
     */
    override fun lookup(hostname: String): List<InetAddress> {
        Logger.debug("HttpDns lookup:$hostname")
        val ip = HttpDnsCache.getInstance().resolve(hostname)
        // Both null and empty results count as a miss here.
        if (StringUtils.isEmpty(ip)) {
            // httpdns无结果，采用默认解析
            return Dns.SYSTEM.lookup(hostname)
        }

        // 返回IP地址
        val inetAddresses = InetAddress.getAllByName(ip)
        // Wraps the array as a fixed-size list backed by it, which satisfies the List return type.
        val list = Arrays.asList<InetAddress>(*inetAddresses)
        Logger.debug("HttpDns inetAddresses:" + list)
        return list
    }
}
