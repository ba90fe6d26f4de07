package com.cyvabex.data.model

import com.google.gson.annotations.SerializedName

/**
 * The account as the Xtream server reports it; auth is 1 for valid credentials. expDate is in unix
 * seconds.
 */
data class UserInfo(
    @SerializedName("username") val username: String? = null,
    @SerializedName("password") val password: String? = null,
    @SerializedName("message") val message: String? = null,
    @SerializedName("auth") val auth: Int = 0,
    @SerializedName("status") val status: String? = null,
    @SerializedName("exp_date") val expDate: String? = null,
    @SerializedName("is_trial") val isTrial: String? = null,
    @SerializedName("active_cons") val activeCons: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("max_connections") val maxConnections: String? = null
)

/**
 * player_api.php without an action.
 */
data class AuthResponse(
    @SerializedName("user_info") val userInfo: UserInfo? = null
)
