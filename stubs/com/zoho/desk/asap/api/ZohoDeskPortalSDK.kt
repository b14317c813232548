/*
 * Stand-in for the help-desk SDK's entry points (not served by any registry here): setup, a
 * plain JWT sign-in, ticket uploads and comments. Its network work goes through the project's
 * own MobileAppService and ZohoDeskApi, to the portal at the data centre's address.
 */
package com.zoho.desk.asap.api

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.zoho.desk.asap.api.response.ASAPAttachmentUploadResponse
import com.zoho.desk.asap.api.response.Ticket
import com.zoho.desk.asap.api.response.TicketComment
import com.zoho.desk.asap.api.util.ZohoDeskAPIImpl
import java.io.File
import java.io.IOException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ZohoDeskPortalSDK private constructor(internal val context: Context) {
    enum class DataCenter {
        /**
         * Only EU exists in this stub, while the SDK's enum also names other data centres.
         */
        EU;

        /**
         * The system property zohodesk.datacenter.<name> points the data centre elsewhere, as runs
         * and tests point it at the portal stand-in on this machine.
         */
        val url: String
            get() = System.getProperty("zohodesk.datacenter.${name.lowercase()}") ?: "https://desk.zoho.eu/"
    }

    var isUserSignedIn = false
        private set
    internal var authToken = ""

    /**
     * Fetches the mobile config from the data centre and keeps the portal domain it names.
     */
    fun initDesk(orgId: Long, appId: String, dataCenter: DataCenter) {
        ZohoDeskAPIImpl.dataCenterUrl = dataCenter.url
        val service = Retrofit.Builder()
            .baseUrl(dataCenter.url)
            .addConverterFactory(GsonConverterFactory.create())
            .client(ZohoNetworkProvider.getClientBuilder().build())
            .build()
            .create(MobileAppService::class.java)
        try {
            val config = service.fetchMobileConfig(mapOf("orgId" to orgId.toString(), "appId" to appId)).execute().body()
            ZohoDeskAPIImpl.domain = config?.domain
        } catch (e: IOException) {
            Logger.checkAndLogMessage("Mobile config failed: ${e.message}")
        }
    }

    /**
     * Any non-empty token signs the user in.
     */
    fun loginWithJWTToken(jwtToken: String, callback: ZDPortalCallback.SetUserCallback) {
        if (jwtToken.isEmpty()) {
            callback.onException(ZDPortalException(ZDPortalException.INVALID_TOKEN, "Empty JWT token"))
            return
        }
        // The JWT is kept as is and later sent as the Zoho-oauthtoken value, with no check against
        // the portal, unlike the SDK, which signs in through the portal.
        authToken = jwtToken
        isUserSignedIn = true
        callback.onUserSetSuccess()
    }

    object Logger {
        @JvmStatic
        fun checkAndLogMessage(message: String) {
            if (isLogsEnabled()) Log.d("ZohoDeskPortalSDK", message)
        }

        @JvmStatic
        fun isLogsEnabled() = true
    }

    companion object {
        internal var instance: ZohoDeskPortalSDK? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): ZohoDeskPortalSDK = instance ?: ZohoDeskPortalSDK(context.applicationContext).also {
            instance = it
            ZohoDeskAPIImpl.cacheDir = File(context.cacheDir, "zohodesk")
        }
    }
}

interface ZDPortalCallback {
    fun onException(exception: ZDPortalException)

    interface CreateTicketCallback : ZDPortalCallback {
        fun onTicketCreated(ticket: Ticket)
    }

    interface TicketCommentCallback : ZDPortalCallback {
        fun onTicketComment(ticketComment: TicketComment)
    }

    interface UploadAttachmentCallback : ZDPortalCallback {
        fun onAttachmentUploaded(attachmentUploadResponse: ASAPAttachmentUploadResponse)
        fun attachProgress(v: Float)
    }

    interface SetUserCallback : ZDPortalCallback {
        fun onUserSetSuccess()
    }

    interface ASAPSyncCallback : ZDPortalCallback {
        fun serverHitNeeded()
        fun onASAPSyncSuccess()
    }
}

class ZDPortalException(val errorCode: Int, val errorMsg: String) : Exception(errorMsg) {
    companion object {
        const val NETWORK_ERROR = 101
        const val INVALID_TOKEN = 102
    }
}

/**
 * Ticket calls, made on the caller's thread; the callback hears the portal's answer.
 */
object ZDPortalTicketsAPI {
    @JvmStatic
    fun uploadAttachment(callback: ZDPortalCallback.UploadAttachmentCallback, file: File, params: HashMap<String, String>?) {
        val part = MultipartBody.Part.createFormData("file", file.name, file.asRequestBody("application/octet-stream".toMediaType()))
        call(callback, { api, token -> api.uploadAttachment(part, params ?: hashMapOf(), token) }) {
            // Progress is reported once, as complete, and only after the upload succeeded, while
            // the SDK reports progress as the upload goes.
            callback.attachProgress(1f)
            callback.onAttachmentUploaded(it)
        }
    }

    @JvmStatic
    fun addComment(
        callback: ZDPortalCallback.TicketCommentCallback,
        ticketId: String,
        params: HashMap<String, Any>,
        queryParams: HashMap<String, String>?,
        skipPlainTextConversion: Boolean
    ) {
        val body = Gson().toJsonTree(params).asJsonObject
        call(callback, { api, token ->
            api.addTicketComment(body, ticketId, queryParams ?: hashMapOf(), token, skipPlainTextConversion)
        }) { callback.onTicketComment(it) }
    }

    private fun <T> call(callback: ZDPortalCallback, request: (ZohoDeskApi, String) -> Call<T>, onAnswer: (T) -> Unit) {
        val sdk = ZohoDeskPortalSDK.instance
        if (sdk == null || !sdk.isUserSignedIn) {
            callback.onException(ZDPortalException(ZDPortalException.INVALID_TOKEN, "User not signed in"))
            return
        }
        try {
            val response = request(ZohoDeskApi.ApiFactory.create2(sdk.context), "Zoho-oauthtoken ${sdk.authToken}").execute()
            val body = response.body()
            if (response.isSuccessful && body != null) {
                onAnswer(body)
            } else {
                callback.onException(ZDPortalException(response.code(), response.message()))
            }
        } catch (e: IOException) {
            callback.onException(ZDPortalException(ZDPortalException.NETWORK_ERROR, e.message ?: e.toString()))
        }
    }
}
