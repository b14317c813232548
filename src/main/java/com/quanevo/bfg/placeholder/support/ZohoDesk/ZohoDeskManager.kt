/*
 * Connects the game to a Zoho Desk help portal. The static show call writes device and game
 * details as info.json next to the save file, then on the main thread either opens the portal home
 * or pushes a login fragment. A single lazily created instance holds the SDK handle, both file
 * paths and the attachment IDs that uploads return. Opening the home screen from this class also
 * starts uploading both files on an IO scope, and a ticket the portal reports as created gets a
 * comment listing the stored IDs. show must run first so both paths are set.
 */
package com.quanevo.bfg.placeholder.support.ZohoDesk

import android.content.Context
import android.os.Build
import android.util.DisplayMetrics
import android.util.Log
import android.view.WindowManager
import androidx.fragment.app.FragmentActivity
import com.quanevo.bfg.placeholder.App
import com.quanevo.bfg.placeholder.GameActivity
import com.quanevo.bfg.placeholder.support.ZohoDesk.ui.LoginFragment
import com.quanevo.cc5.R
import com.zoho.desk.asap.ZDPortalHome
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.ZDPortalTicketsAPI
import com.zoho.desk.asap.api.ZohoDeskPortalSDK
import com.zoho.desk.asap.api.response.ASAPAttachmentUploadResponse
import com.zoho.desk.asap.api.response.Ticket
import com.zoho.desk.asap.api.response.TicketComment
import com.zoho.desk.asap.asap_tickets.ZDPortalSubmitTicket
import java.io.File
import java.io.PrintWriter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * The constructor is private, so callers reach the object only through getInstance.
 */
class ZohoDeskManager private constructor() {
    private var apiProvider: ZohoDeskPortalSDK? = null
    private var loginFragment: LoginFragment? = null
    /**
     * show sets this to the save file's directory followed by info.json, and uploadInfoJson reads
     * it.
     */
    var jsonParamsPath = ""
    private var saveProfilePath = ""
    /**
     * Both IDs start empty and take the id of the latest successful upload; a failed upload leaves
     * the previous value in place.
     */
    private var infoJsonID = ""
    private var saveDataID = ""
    /**
     * SupervisorJob keeps one failing coroutine from cancelling the scope, so later launches still
     * run on the IO pool.
     */
    private val zohoScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Locks each launch's two upload calls together; it covers only starting the requests, since
     * their results arrive later through callbacks.
     */
    private val uploadMutex = Mutex()

    /**
     * SDK setup runs in the background on first getInstance, and apiProvider stays null until
     * then; a registerOrLogin in that window gets null from the safe call, which is not true, so
     * it shows the login fragment.
     */
    init {
        zohoScope.launch {
            apiProvider = ZohoDeskPortalSDK.getInstance(App.getApp().applicationContext)
            apiProvider?.initDesk(
                0L,
                "YOUR_ZOHO_APP_ID",
                ZohoDeskPortalSDK.DataCenter.EU,
            )
            // Registered in the same coroutine right after initDesk, so the ticket callback is set
            // only once the SDK is initialised.
            setCreateTicketCallback()
        }
    }

    private fun setCreateTicketCallback() {
        ZDPortalSubmitTicket.setCreateTicketCallback(object : ZDPortalCallback.CreateTicketCallback {
            override fun onTicketCreated(ticket: Ticket) {
                // The comment is built from whatever IDs are stored when it runs, which may come
                // from an earlier upload.
                uploadAttachments()
                processTicketCreation(ticket)
            }

            override fun onException(e: ZDPortalException) {
                Log.e(TAG, "Ошибка при создании тикета: ${e.message}")
            }
        })
    }

    private fun processTicketCreation(ticket: Ticket) {
        // The ID fields are non-null Strings, so listOfNotNull keeps both entries even when one is
        // still empty.
        val params: HashMap<String, Any> = hashMapOf(
            "content" to "SaveData",
            "attachmentIds" to listOfNotNull(saveDataID, infoJsonID),
        )
        ZDPortalTicketsAPI.addComment(
            object : ZDPortalCallback.TicketCommentCallback {
                override fun onException(e: ZDPortalException) {
                    Log.e(TAG, "Ошибка при добавлении комментария: ${e.message}")
                }

                override fun onTicketComment(ticketComment: TicketComment) {}
            },
            ticket.id,
            params,
            null,
            true,
        )
    }

    /**
     * Returns at once; the uploads run on zohoScope, one launch holding the lock at a time.
     */
    fun uploadAttachments() {
        zohoScope.launch {
            uploadMutex.withLock {
                uploadSaveData()
                uploadInfoJson()
            }
        }
    }

    /**
     * Sends the file at saveProfilePath as an attachment and keeps its id for the ticket comment.
     */
    private fun uploadSaveData() {
        ZDPortalTicketsAPI.uploadAttachment(object : ZDPortalCallback.UploadAttachmentCallback {
            override fun onAttachmentUploaded(attachmentUploadResponse: ASAPAttachmentUploadResponse) {
                saveDataID = attachmentUploadResponse.id
                Log.d(AUTH_TAG, "onAttachmentUploaded")
            }

            override fun attachProgress(v: Float) {
                Log.d(AUTH_TAG, "attachProgress")
            }

            override fun onException(exception: ZDPortalException) {
                Log.e(
                    AUTH_TAG,
                    exception.message + " " + exception.errorMsg + " " + exception.errorCode,
                )
            }
        }, File(this.saveProfilePath), null)
    }

    /**
     * Same as uploadSaveData, but for the info.json file that show writes.
     */
    private fun uploadInfoJson() {
        ZDPortalTicketsAPI.uploadAttachment(object : ZDPortalCallback.UploadAttachmentCallback {
            override fun onAttachmentUploaded(attachmentUploadResponse: ASAPAttachmentUploadResponse) {
                infoJsonID = attachmentUploadResponse.id
                Log.d(AUTH_TAG, "onAttachmentUploaded")
            }

            override fun attachProgress(v: Float) {
                Log.d(AUTH_TAG, "attachProgress")
            }

            override fun onException(exception: ZDPortalException) {
                Log.e(
                    AUTH_TAG,
                    exception.message + " " + exception.errorMsg + " " + exception.errorCode,
                )
            }
        }, File(jsonParamsPath), null)
    }

    /**
     * A signed-in user gets fresh uploads and the portal home on the UI thread; anyone else gets
     * the login fragment.
     */
    fun registerOrLogin(currentActivity: FragmentActivity) {
        if (apiProvider?.isUserSignedIn == true) {
            uploadAttachments()
            currentActivity.runOnUiThread {
                ZDPortalHome.show(currentActivity)
            }
        } else {
            showLoginFragment(currentActivity)
        }
    }

    /**
     * The progress bar is shown before the JWT request and hidden on both success and failure,
     * each time on the UI thread.
     */
    fun registerUserWithJWT(jwtToken: String) {
        val gameActivity = GameActivity.getGameActivity()
        gameActivity.runOnUiThread {
            gameActivity.showProgressBar()
        }

        apiProvider?.loginWithJWTToken(
            jwtToken,
            object : ZDPortalCallback.SetUserCallback {
                override fun onUserSetSuccess() {
                    Log.d(AUTH_TAG, "onUserSetSuccess")
                    uploadAttachments()
                    gameActivity.runOnUiThread {
                        ZDPortalHome.show(gameActivity)
                        gameActivity.hideProgressBar()
                    }
                }

                override fun onException(e: ZDPortalException) {
                    Log.e(AUTH_TAG, "onUserSetError: ${e.message}")
                    gameActivity.runOnUiThread {
                        gameActivity.hideProgressBar()
                    }
                }
            },
        )
    }

    /**
     * One fragment instance is reused across calls and placed in fragment_container on the back
     * stack, so Back leaves the login screen.
     */
    private fun showLoginFragment(activity: FragmentActivity) {
        if (loginFragment == null) {
            loginFragment = LoginFragment()
        }
        val transaction = activity.supportFragmentManager.beginTransaction()
        transaction.replace(R.id.fragment_container, loginFragment!!)
        transaction.addToBackStack(null)
        transaction.commit()
    }

    /**
     * Builds a braced pair from the default display metrics; for example, a 1080 by 2340 display
     * gives "{1080,2340}".
     */
    private fun getScreenResolution(context: Context): String {
        val displayMetrics = DisplayMetrics()
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.defaultDisplay.getMetrics(displayMetrics)

        val screenWidth = displayMetrics.widthPixels
        val screenHeight = displayMetrics.heightPixels

        return "{$screenWidth,$screenHeight}"
    }

    companion object {
        private const val TAG = "ZohoDeskManager"
        private const val AUTH_TAG = "ZOHOAUTH"
        @Volatile
        private var instance: ZohoDeskManager? = null
        /**
         * Synchronized, so threads calling at the same moment still share one instance.
         */
        @Synchronized
        fun getInstance(): ZohoDeskManager {
            if (instance == null) {
                instance = ZohoDeskManager()
            }
            return instance!!
        }
        @JvmStatic
        fun show(jsonParams: String, saveProfilePath: String) {
            // Set before the coroutine starts, so the save file path is in place even if JSON
            // handling fails.
            getInstance().saveProfilePath = saveProfilePath
            getInstance().zohoScope.launch {
                try {
                    val jsonObject = JSONObject(jsonParams)
                    jsonObject.put("Device", Build.BRAND + " " + Build.MODEL)
                    jsonObject.put("OS_Version", Build.VERSION.RELEASE)
                    jsonObject.put("Game_Name", GameActivity.getGameActivity().gameName)
                    jsonObject.put("AppID", "com.quanevo.mor1ce")
                    jsonObject.put("Game_Version", "9(1.0.9)")
                    jsonObject.put("TargetPlatformSDK", Build.VERSION.SDK_INT)
                    jsonObject.put("Resolution", getInstance().getScreenResolution(GameActivity.getGameActivity()))

                    // Drops the last path segment: "/a/saves/p.dat" becomes "/a/saves/info.json".
                    // A path without a slash yields "/info.json", because the sublist is then
                    // empty.
                    val pathParts = saveProfilePath.split("/")
                    getInstance().jsonParamsPath = pathParts.subList(0, pathParts.size - 1).joinToString("/") + "/info.json"
                    // The writer is UTF-8 encoded, and use closes it even if println throws.
                    PrintWriter(getInstance().jsonParamsPath, "UTF-8").use { writer ->
                        writer.println(jsonObject.toString())
                    }
                    } catch (e: Exception) {
                        // Parse or write errors are only printed, and execution still reaches the
                        // login step below.
                        e.printStackTrace()
                    }
                    // Switches to the main thread, because registerOrLogin may commit a fragment
                    // transaction.
                    withContext(Dispatchers.Main){
                        getInstance().registerOrLogin(GameActivity.getGameActivity())
                    }

            }
        }
    }
}
