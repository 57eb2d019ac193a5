package com.zalrotra.domain.base

/** The outcome of a use case: its data, or the exception that stopped it. */
sealed class Result<out R> {
    data class Success<out T>(val data: T) : Result<T>()
    data class Error(val exception: Exception) : Result<Nothing>()
    /** Still running. */
    object Loading : Result<Nothing>()
}

/** The data of a success; null after an error. */
fun <T> Result<T>.getOrNull(): T? = (this as? Result.Success)?.data

/** The data of a success; null after an error. */
val <T> Result<T>.data: T? get() = getOrNull()

/** The data of a success, null while loading; an error throws the exception that stopped it. */
fun <T> Result<T>.resultOrError(): T? = when (this) {
    is Result.Success -> data
    is Result.Error -> throw exception
    Result.Loading -> null
}

/** The same as [getOrNull]. */
fun <T> Result<T>.dataOrNull(): T? = getOrNull()

/** The same as [getOrNull]. */
fun <T> Result<T>.getValueOrNull(): T? = getOrNull()
