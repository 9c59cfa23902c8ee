package com.baidu.hmi.common.base.viewmodel

import androidx.lifecycle.ViewModel

import com.baidu.hmi.common.base.viewstate.ViewState
import com.uber.autodispose.ScopeProvider

import io.reactivex.CompletableSource
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.CompletableSubject

/**
 * View model whose subscriptions, bound with AutoDispose to this scope, end when it is cleared.
 * The state subject starts with an empty ViewState, so it always holds a value to update.
 */
abstract class BaseBusinessViewModel<T> : ViewModel(), ScopeProvider {

    private val mScope: CompletableSubject = CompletableSubject.create()

    /**
     * Protected so subclasses push new states with onNext; the default value means a subscriber
     * always gets one at once.
     */
    protected val mViewStateSubject: BehaviorSubject<ViewState<T>> = BehaviorSubject.createDefault(ViewState())

    /** The state for the screen: the latest one at once, then each change. */
    val viewState: Observable<ViewState<T>> get() = mViewStateSubject.hide()

    /**
     * AutoDispose ends every subscription bound to this provider when the subject completes.
     */
    override fun requestScope(): CompletableSource = mScope

    override fun onCleared() {
        super.onCleared()
        // Completes once, when the view model is cleared; that ends every bound subscription.
        mScope.onComplete()
    }
}
