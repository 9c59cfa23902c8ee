/*
 * Polls network reachability every 10 seconds on the io scheduler, pinging an internal and an
 * external host and folding both outcomes into one NetworkStatus code. Each result is wrapped as a
 * Result and merged into the inherited view-state subject by copying its last value, so that
 * subject must already hold a value or onNextWithLast throws. startMonitor disposes any earlier
 * run first, so repeated calls never stack pollers; stopMonitor ends the current run, and
 * AutoDispose ties it to this view model's scope.
 */
package com.baidu.hmi.common.networkmonitor

import android.util.Log

import com.uber.autodispose.AutoDispose

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.Flowable

import com.baidu.hmi.common.base.viewmodel.BaseBusinessViewModel
import com.baidu.hmi.common.base.viewstate.Result
import com.baidu.hmi.common.ext.reactivex.onNextWithLast
import com.baidu.hmi.common.util.RxSchedulers
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.SPUtils

import java.util.concurrent.TimeUnit

class NetworkMonitorViewModel : BaseBusinessViewModel<NetworkStatus>() {

    companion object {
        const val TAG = "NetworkMonitorViewModel"

        // Settings (SPUtils) naming the two ping targets; unset, the addresses below are pinged.
        const val KEY_INTERNAL_HOST = "network_monitor_internal_host"
        const val KEY_EXTERNAL_HOST = "network_monitor_external_host"
    }

    private var mDisposable: Disposable? = null

    fun startMonitor() {
        mDisposable?.dispose()
        // An initial delay of 0 makes the first check run at once, then every 10 seconds.
        mDisposable = Flowable.interval(0, 10, TimeUnit.SECONDS, RxSchedulers.io)
            .onBackpressureDrop()
            .map(Function<Long, Result<NetworkStatus>> {
                // 使用 ping 检测内外网
                val hasInternal = NetworkUtils.isAvailableByPing(SPUtils.getInstance().getString(KEY_INTERNAL_HOST, "192.168.10.6"))
                val hasExternal = NetworkUtils.isAvailableByPing(SPUtils.getInstance().getString(KEY_EXTERNAL_HOST, "www.baidu.com"))
                Log.d(TAG, "startMonitor: internal network ok? $hasInternal , outer network ok? $hasExternal")
                // Example: internal reachable but external not gives
                // STATUS_OUTER_NETWORK_NOT_CONNECTED (2); both down gives 3 before the one-sided
                // branches are checked.
                val status = when {
                    hasInternal && hasExternal -> STATUS_OK
                    !hasInternal && !hasExternal -> STATUS_NETWORK_ERROR
                    !hasInternal -> STATUS_INTERNAL_NETWORK_NOT_CONNECTED
                    else -> STATUS_OUTER_NETWORK_NOT_CONNECTED
                }
                Log.d(TAG, "startMonitor: result = $status")
                Result.success(NetworkStatus(status))
            })
            .startWith(Result.loading())
            .onErrorReturn(Function<Throwable, Result<NetworkStatus>> { Result.failure(it) })
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe(Consumer<Result<NetworkStatus>> { result ->
                when (result) {
                    // 加载中
                    is Result.Loading -> mViewStateSubject.onNextWithLast {
                        it.copy(showLoading = true, error = null, data = null)
                    }

                    // 闲置状态
                    is Result.Idle -> mViewStateSubject.onNextWithLast {
                        // Idle is handled like Loading, showing the loader and clearing old data.
                        it.copy(showLoading = true, error = null, data = null)
                    }

                    // 失败状态处理
                    is Result.Failure -> mViewStateSubject.onNextWithLast {
                        it.copy(showLoading = false, error = result.error, data = null)
                    }

                    // 成功状态处理
                    is Result.Success -> mViewStateSubject.onNextWithLast {
                        it.copy(showLoading = false, error = null, data = result.data)
                    }
                }
            })
    }

    fun stopMonitor() {
        // mDisposable stays set after disposing; calling dispose on it again has no effect.
        mDisposable?.dispose()
    }
}
