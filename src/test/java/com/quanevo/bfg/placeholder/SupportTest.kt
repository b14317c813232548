/*
 * Runs the Zoho Desk support flow against a local PortalServer, whose URL is put in place of the
 * EU data-center address through a system property. Before each test, the ZohoDeskManager and
 * portal SDK singletons and ZohoDeskAPIImpl's domain are cleared, so nothing cached from an
 * earlier test's server remains; then a save file is written and the game started. show opens
 * LoginFragment, whose WebView hands a JWT to the "AndroidBridge" interface. A token signs the
 * user in and uploads the save and an info file. It opens the portal with a view intent, and later
 * new tickets get a comment with those uploads attached. An empty token, or one sent from another
 * page, leaves the user signed out.
 */
package com.quanevo.bfg.placeholder

import android.content.Intent
import android.view.View
import android.webkit.WebView
import androidx.lifecycle.lifecycleScope
import com.quanevo.bfg.placeholder.support.ZohoDesk.ZohoDeskManager
import com.quanevo.bfg.placeholder.support.ZohoDesk.ui.LoginFragment
import com.quanevo.cc5.R
import com.zoho.desk.asap.api.ZohoDeskPortalSDK
import com.zoho.desk.asap.api.response.Ticket
import com.zoho.desk.asap.api.util.ZohoDeskAPIImpl
import com.zoho.desk.asap.asap_tickets.ZDPortalSubmitTicket
import com.zoho.desk.portal.PortalServer
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.job
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SupportTest {
    /**
     * JUnit builds a new test instance for each test, so each one gets its own server and
     * temporary folder.
     */
    private val portal = PortalServer()
    private val saveDir: File = Files.createTempDirectory("save").toFile()
    private lateinit var activity: GameActivity

    @Before
    fun startPortalAndGame() {
        portal.start()
        // Set before startGame, so the game starts with this URL.
        System.setProperty("zohodesk.datacenter.eu", portal.url)
        File(saveDir, "save.dat").writeText("save-bytes")
        forget(ZohoDeskManager::class.java, "instance")
        forget(ZohoDeskPortalSDK::class.java, "instance")
        forget(ZohoDeskAPIImpl::class.java, "domain")
        activity = startGame().get()
    }

    @After
    fun stopPortal() {
        portal.stop()
    }

    private fun showLogin(): LoginFragment {
        // The JSON is written into info.json beside the save, together with fields the game adds.
        ZohoDeskManager.show("""{"Player":"p1"}""", "$saveDir/save.dat")
        waitUntil("the login screen") { loginShown() }
        // The cast throws if any other fragment holds the container.
        return activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as LoginFragment
    }

    private fun loginShown() = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) is LoginFragment

    /**
     * Calls the bridge's getJWT directly, as the login page's script would.
     */
    private fun LoginFragment.sendJWT(token: String) =
        (shadowOf(requireView().findViewById<WebView>(R.id.loginwebview)).getJavascriptInterface("AndroidBridge")
            as LoginFragment.WebAppInterface).getJWT(token)

    private fun progressBar() = activity.findViewById<View>(R.id.progress_bar).visibility

    @Test
    fun signedOutShowWritesInfoAndAnEmptyTokenStaysSignedOut() {
        val login = showLogin()
        // info.json sits in the save file's folder and carries Game_Name and device details
        // besides the given Player.
        val info = JSONObject(File(saveDir, "info.json").readText())
        assertEquals("p1", info.getString("Player"))
        assertEquals("cc5", info.getString("Game_Name"))
        assertTrue(info.has("Device") && info.has("Resolution") && info.has("OS_Version"))

        // An empty token closes the login screen and hides the progress bar but signs nobody in
        // and uploads nothing.
        login.sendJWT("")
        waitUntil("the login screen to close") { !loginShown() && progressBar() == View.GONE }
        assertFalse(ZohoDeskPortalSDK.getInstance(activity).isUserSignedIn)
        assertTrue(portal.uploads.isEmpty())
    }

    @Test
    fun aTokenFromAnotherPageIsRefused() {
        val login = showLogin()
        // Moves the WebView off the login page before the token arrives.
        login.requireView().findViewById<WebView>(R.id.loginwebview).loadUrl("http://127.0.0.1:9/elsewhere")
        login.sendJWT("jwt-1")
        // No child jobs left in the fragment's lifecycleScope means the token's coroutine has
        // ended.
        waitUntil("the token's handling") { login.lifecycleScope.coroutineContext.job.children.none() }
        assertTrue(loginShown())
        assertFalse(ZohoDeskPortalSDK.getInstance(activity).isUserSignedIn)
    }

    @Test
    fun signingInUploadsTheSaveShowsThePortalAndCommentsOnNewTickets() {
        showLogin().sendJWT("jwt-1")
        // Two uploads: the save bytes and the info JSON.
        waitUntil("the uploads") { portal.uploads.size == 2 && !loginShown() && progressBar() == View.GONE }
        val portalHome = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, portalHome.action)
        // The portal home is the server URL followed by "portal".
        assertEquals(portal.url + "portal", portalHome.dataString)
        val uploaded = portal.uploads.values.map { String(it) }
        assertTrue(uploaded.any { "save-bytes" in it } && uploaded.any { "\"Player\":\"p1\"" in it })

        // Once signed in, show skips the login and uploads both files again, bringing the total to
        // four.
        ZohoDeskManager.show("{}", "$saveDir/save.dat")
        waitUntil("the uploads when signed in") { portal.uploads.size == 4 }
        assertFalse(loginShown())
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)

        // ticketCallback is what the flow registered; calling it here plays the part of the SDK
        // after a ticket is created.
        ZDPortalSubmitTicket.ticketCallback!!.onTicketCreated(Ticket().apply { id = "42" })
        waitUntil("the comment") { portal.comments.isNotEmpty() }
        val comment = portal.comments.single()
        assertEquals("42", comment.ticketId)
        // The comment attaches both files, and each id is one the server recorded as an upload.
        assertEquals(2, comment.attachmentIds.size)
        assertTrue(comment.attachmentIds.all { portal.uploads.containsKey(it) })
    }
}
