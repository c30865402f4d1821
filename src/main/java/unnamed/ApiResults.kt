/*
 * Error and result types for server calls: ApiStatus, NetworkError and ServerError are the
 * ApiError cases a ResultPair can carry beside its value.
 */
package unnamed

/** Why a server call did not give a value. */
sealed interface ApiError

enum class ApiStatus : ApiError { SUCCESS, NOT_ATTEMPTED, FORBIDDEN, Unauthorized, PayloadTooLarge, InvalidRequest }

enum class NetworkError : ApiError { REQUEST_FAILED }

/** A 5xx answer; retried by NetworkManager.isRetryable. */
object ServerError : ApiError

/** The value of a call, or null with the error that stopped it. */
data class ResultPair<T>(val value: T?, val error: ApiError? = null)
