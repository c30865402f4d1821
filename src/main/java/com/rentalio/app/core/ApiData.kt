/*
 * Value types that the request classes fill from server JSON: a username, an upload session, and
 * captures with their positions.
 */
package com.rentalio.app.core

data class UserInfoData(val username: String)

data class UploadTokenData(val uploadUrl: String, val sessionId: String)

data class CaptureItem(val sessionId: String, val imageUrl: String, val latitude: Double, val longitude: Double)

data class CapturesData(val captures: List<CaptureItem>)
