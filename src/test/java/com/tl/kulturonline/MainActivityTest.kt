/*
 * Exercises MainActivity under Robolectric by calling its WebView client callbacks directly, then
 * checking the shadow WebView, preferences, logs, toasts and the FirebaseInstanceId singleton's
 * topic set. Each test gets a freshly built activity from the field initializers, while the
 * singleton's online flag and topics carry across logins within a test. A login is simulated by
 * setting a cookie and then firing page start and page finish for that URL.
 */
package com.tl.kulturonline

import android.os.Looper
import android.util.Log
import android.view.View
import android.webkit.CookieManager
import android.webkit.JsResult
import android.webkit.WebView
import com.google.firebase.iid.FirebaseInstanceId
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val home = "https://app.example/site/MainPage.html"
    /**
     * setup() drives the activity through create, start and resume, so the layout and its WebView
     * exist before the next field looks them up.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val webview = activity.findViewById<WebView>(R.id.webview)
    private val client = webview.webViewClient

    /**
     * The cookie is set before the page callbacks fire, so it is already in place when the
     * activity reacts to the page finishing; the URL defaults to the home page.
     */
    private fun login(cookie: String, url: String = home) {
        CookieManager.getInstance().setCookie(url, cookie)
        client.onPageStarted(webview, url, null)
        client.onPageFinished(webview, url)
    }

    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        // Idles the main looper repeatedly so posted work runs, and stops after five seconds
        // without failing, leaving any failure to the caller's own assertion.
        while (!done() && System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idle()
    }

    private fun awaitTopics(vararg topics: String) {
        await { FirebaseInstanceId.getInstance().topics == topics.toSet() }
        // Asserting again after the wait makes a timeout fail with the expected and actual topic
        // sets shown.
        assertEquals(topics.toSet(), FirebaseInstanceId.getInstance().topics)
    }

    /**
     * For example, an ID of 42 and a type of 3 give "42 3", and a missing key shows as "null".
     */
    private fun stored() = activity.getPreferences(0).run { "${getString("ID", null)} ${getString("Kultip", null)}" }

    @Test
    fun opensApp() {
        assertTrue(webview.settings.javaScriptEnabled)
        assertEquals("https://app.example", shadowOf(webview).lastLoadedUrl)
    }

    @Test
    fun linksStayInTheApp() {
        assertTrue(client.shouldOverrideUrlLoading(webview, "https://app.example/a"))
        assertEquals("https://app.example/a", shadowOf(webview).lastLoadedUrl)
    }

    @Test
    fun backWalksHistoryThenLeaves() {
        shadowOf(webview).pushEntryToHistory("https://app.example/a")
        shadowOf(webview).pushEntryToHistory("https://app.example/b")
        activity.onBackPressed()
        assertEquals(1, shadowOf(webview).goBackInvocations)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun progressShowsWhileLoading() {
        client.onPageStarted(webview, home, null)
        assertEquals(View.VISIBLE, activity.getProgressBar().visibility)
        client.onPageFinished(webview, "https://app.example/a")
        assertEquals(View.GONE, activity.getProgressBar().visibility)
    }

    @Test
    fun loginRegistersUserForTopics() {
        // With online false, deleteInstanceId throws IOException, and the test expects only the
        // type to be stored ("null 3") until a later login succeeds.
        FirebaseInstanceId.getInstance().online = false
        login("User=ID=42&KullaniciTipi=3&GUID=x")
        await { stored() == "null 3" }
        FirebaseInstanceId.getInstance().online = true
        login("User=ID=42&KullaniciTipi=3&GUID=x")
        assertEquals("42 3", stored())
        awaitTopics("ID42", "TIP3")
        login("User=ID=7&KullaniciTipi=1&GUID=y")
        assertEquals("7 1", stored())
        awaitTopics("ID7", "TIP1")
        // Capturing stdout checks that repeating an unchanged login starts no new registration.
        val (out, stdout) = ByteArrayOutputStream() to System.out
        System.setOut(PrintStream(out)) // registerUser prints a line each time it starts a registration
        login("User=ID=7&KullaniciTipi=1&GUID=y")
        System.setOut(stdout)
        assertEquals("", out.toString())
    }

    @Test
    fun badCookieOrOtherPageStoresNothing() {
        login("User=ID=42")
        assertEquals(Log.WARN, ShadowLog.getLogsForTag("channels4554").single().type)
        // A valid cookie on a page other than home must still store nothing.
        login("User=ID=42&KullaniciTipi=3&GUID=x", "https://app.example/other.html")
        assertEquals("URL IS NULL", ShadowLog.getLogsForTag("Cookies").single().msg)
        assertEquals("null null", stored())
    }

    @Test
    fun alertShowsToastAndConfirms() {
        var confirmed = false
        // The receiver records the result, which becomes true only if the alert handler calls
        // confirm().
        val result = JsResult { confirmed = it.result }
        webview.webChromeClient!!.onJsAlert(webview, home, "Merhaba", result)
        assertEquals("Merhaba", ShadowToast.getTextOfLatestToast())
        assertTrue(confirmed)
    }
}
