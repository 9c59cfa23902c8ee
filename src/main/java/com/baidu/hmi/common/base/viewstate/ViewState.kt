package com.baidu.hmi.common.base.viewstate

/**
 * What a screen shows: a spinner, an error, or the data.
 */
data class ViewState<T>(val showLoading: Boolean = false, val error: Throwable? = null, val data: T? = null)
