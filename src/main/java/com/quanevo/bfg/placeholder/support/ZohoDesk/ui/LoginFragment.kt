/*
 * Shows a login web page in a landscape WebView and waits for the page to hand back a token
 * through a JavaScript bridge. The bridge passes the token to ZohoDeskManager's
 * registerUserWithJWT on an IO coroutine, but only while the WebView's current URL starts with the
 * login address. Success pops this fragment and failure shows a toast. The webView field is set by
 * setupWebView during onViewCreated and destroyed in onDestroyView, so the bridge and the loader
 * depend on that order.
 */
package com.quanevo.bfg.placeholder.support.ZohoDesk.ui

import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.ImageView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.quanevo.bfg.placeholder.support.ZohoDesk.ZohoDeskManager
import com.quanevo.cc5.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LoginFragment : Fragment(R.layout.login_fragment) {

    private lateinit var webView: WebView
    // The system property support.login.url points the login page elsewhere, as runs and tests
    // point it at this machine.
    private val baseUrl = System.getProperty("support.login.url", "http://203.0.113.10:3000/")

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Force landscape
        requireActivity().requestedOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE

        // Setup WebView
        setupWebView(view)
        
        // Load the main login page
        webView.post {
            // The posted block runs later from the UI thread's queue, so this check skips the load
            // if the view was detached in the meantime.
            if (webView.isAttachedToWindow) {
                webView.loadUrl(baseUrl)
            }
        }

        view.findViewById<ImageView>(R.id.btn_to_game)?.setOnClickListener {
            // If a back stack entry exists, this returns to it; with nothing to pop, the whole
            // activity is finished instead.
            if (parentFragmentManager.backStackEntryCount > 0) {
                parentFragmentManager.popBackStack()
            } else {
                requireActivity().finish()
            }
        }
    }

    override fun onDestroyView() {
        // This runs before super, so the WebView is released while the fragment's view still
        // exists. Any bridge call after this point must not touch it.
        webView.stopLoading()
        webView.destroy()
        super.onDestroyView()
    }

    private fun setupWebView(view: View) {
        val webView = view.findViewById<WebView>(R.id.loginwebview)
        this.webView = webView

        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // Cached responses are used even when stale, and the network is used only when nothing is
        // cached.
        webView.settings.cacheMode = android.webkit.WebSettings.LOAD_CACHE_ELSE_NETWORK
        webView.settings.allowFileAccess = true
        webView.settings.allowContentAccess = true
        webView.settings.mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW
        
        // Bridge for receiving data from WebView
        webView.addJavascriptInterface(WebAppInterface(), "AndroidBridge")

        webView.isVerticalScrollBarEnabled = false
    }

    /**
     * It is an inner class so its methods can reach isAdded, lifecycleScope and webView.
     * JavascriptInterface methods run on a background thread, so all UI work here is posted to the
     * main thread.
     */
    inner class WebAppInterface {
        @JavascriptInterface
        fun getJWT(token: String) {
            
            if (isAdded) {
                requireActivity().runOnUiThread {
                    Toast.makeText(requireContext(), "Received token: $token", Toast.LENGTH_LONG).show()
                }
            }

            // Call registerUserWithJWT and close unless it throws
            lifecycleScope.launch(Dispatchers.IO) {
                // Only a page under the login address may hand in a token.
                if (withContext(Dispatchers.Main) { webView.url?.startsWith(baseUrl) } != true) return@launch
                // The URL above is read on Main because WebView calls must run on the UI thread,
                // while registration itself runs on IO.
                try {
                    ZohoDeskManager.getInstance().registerUserWithJWT(token)
                } catch (e: Exception) {
                    Log.e("LoginFragment", "Error registering user", e)
                    // The login page stays open, so the user can try again.
                    withContext(Dispatchers.Main) {
                        Toast.makeText(requireContext(), "Login failed: ${e.message}", Toast.LENGTH_LONG).show()
                    }
                    // Returning here skips closeFragment, so a failed registration never closes
                    // the page.
                    return@launch
                }
                withContext(Dispatchers.Main) {
                    closeFragment()
                }
            }
        }
    }

    /**
     * The isAdded guard stops a late callback from reaching parentFragmentManager after the
     * fragment has been removed.
     */
    internal fun closeFragment() {
        if (isAdded) {
            parentFragmentManager.popBackStack()
        }
    }
}
