package com.baidu.hmi.common.networkmonitor

import android.util.Log

import b.g.a.e_2

import c.a.c0.b_2 as Disposable
import c.a.e0.f_2
import c.a.e0.n
import c.a.g_2

import com.baidu.hmi.common.base.viewmodel.BaseBusinessViewModel
import com.baidu.hmi.common.base.viewstate.Result
import com.baidu.hmi.common.ext.reactivex.onNextWithLast
import com.baidu.hmi.common.util.RxSchedulers
import com.blankj.utilcode.util.NetworkUtils

import java.util.concurrent.TimeUnit

class NetworkMonitorViewModel : BaseBusinessViewModel<NetworkStatus>() {

    companion object {
        const val TAG = "NetworkMonitorViewModel"
    }

    private var mDisposable: Disposable? = null

    fun startMonitor() {
        mDisposable?.dispose()
        // Disposing the previous chain first keeps a single polling loop even when startMonitor is
        // called twice.
        mDisposable = g_2.a(0, 10, TimeUnit.SECONDS, RxSchedulers.io)
            .c()
            .a(n<Long, Result<NetworkStatus>> {
                // 使用 ping 检测内外网
                val hasInternal = NetworkUtils.isAvailableByPing("192.168.10.6")
                val hasExternal = NetworkUtils.isAvailableByPing("www.baidu.com")
                Log.d(TAG, "startMonitor: internal network ok? $hasInternal , outer network ok? $hasExternal")
                // The two ping results map to one of four statuses. For example, internal
                // reachable and external not gives STATUS_OUTER_NETWORK_NOT_CONNECTED (2).
                val status = when {
                    hasInternal && hasExternal -> STATUS_OK
                    !hasInternal && !hasExternal -> STATUS_NETWORK_ERROR
                    !hasInternal -> STATUS_INTERNAL_NETWORK_NOT_CONNECTED
                    else -> STATUS_OUTER_NETWORK_NOT_CONNECTED
                }
                Log.d(TAG, "startMonitor: result = $status")
                Result.success(NetworkStatus(status))
            })
            .a(Result.loading())
            .b(n<Throwable, Result<NetworkStatus>> { Result.failure(it) })
            .a(e_2.a(this))
            .a(f_2<Result<NetworkStatus>> { result ->
                when (result) {
                    // 加载中
                    is Result.Loading -> mViewStateSubject.onNextWithLast {
                        // Loading and Idle produce the same state: spinner on, with error and data
                        // cleared.
                        it.copy(showLoading = true, error = null, data = null)
                    }

                    // 闲置状态
                    is Result.Idle -> mViewStateSubject.onNextWithLast {
                        it.copy(showLoading = true, error = null, data = null)
                    }

                    // 失败状态处理
                    is Result.Failure -> mViewStateSubject.onNextWithLast {
                        // Data is cleared, so an earlier status is not shown next to the error.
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
        // The reference is kept after dispose, and a later startMonitor disposes it again before
        // restarting.
        mDisposable?.dispose()
    }
}
