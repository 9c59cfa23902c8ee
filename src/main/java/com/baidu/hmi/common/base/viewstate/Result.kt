package com.baidu.hmi.common.base.viewstate

/**
 * Outcome of one step of a business flow, mapped by the view models onto their ViewState.
 */
sealed class Result<out T> {

    /**
     * One shared instance each, so compare by identity or with is.
     */
    object Loading : Result<Nothing>()

    object Idle : Result<Nothing>()

    data class Failure(val error: Throwable) : Result<Nothing>()

    data class Success<out T>(val data: T) : Result<T>()

    companion object {
        /**
         * Typed as Result<T>, not Success<T>, so callers keep the base type.
         */
        fun <T> success(data: T): Result<T> = Success(data)

        /**
         * Loading is Result<Nothing>, which fits any Result<T> through the out variance.
         */
        fun <T> loading(): Result<T> = Loading

        fun <T> failure(error: Throwable): Result<T> = Failure(error)
    }
}
