/*
 * Integer codes for which of the internal and external networks are reachable.
 */
package com.baidu.hmi.common.networkmonitor

// 外网或内网都没连接，网络出错
const val STATUS_NETWORK_ERROR = 3
// 外网没连接
const val STATUS_OUTER_NETWORK_NOT_CONNECTED = 2
// 内网没连接
const val STATUS_INTERNAL_NETWORK_NOT_CONNECTED = 1
// 内外网都可以用
const val STATUS_OK = 0

data class NetworkStatus(val status:  Int)
