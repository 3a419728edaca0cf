/*
 * Hosts the site in a WebView and, when the home page finishes loading, reads the user ID and type
 * from its cookies. The WebView client keeps navigation inside the view and drives the progress
 * bar. When the cookie ID differs from the ID stored in private preferences, a background task
 * subscribes to topics and the new ID and type are stored; the task's failure callback removes the
 * stored ID again.
 */
package com.tl.kulturonline

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.webkit.CookieManager
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.Toast
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity() {
    private lateinit var preferences: SharedPreferences

    private lateinit var progressBar: ProgressBar

    // Checked with contains against each finished page URL, so a URL with extra query text after
    // this one still counts as the home page.
    private val homeUrl="https://app.example/site/MainPage.html"

    fun setProgressBar(progressBar: ProgressBar) {
        this.progressBar = progressBar
    }

    fun getProgressBar(): ProgressBar {
        return progressBar
    }

    // Back steps through the WebView history first and closes the activity only when there is no
    // earlier page.
    override fun onBackPressed() {
        if(webview.canGoBack()){
            webview.goBack()
        }else{
            super.onBackPressed()
        }

    }


    fun getSharedPrefs(): SharedPreferences {
        return preferences
    }


    override fun onCreate(savedInstanceState: Bundle?) {
          super.onCreate(savedInstanceState)
          setContentView(R.layout.activity_main)
          // Activity-scoped private preferences keep the last registered ID and user type across
          // launches.
          preferences = getPreferences(Context.MODE_PRIVATE)
          webview.webViewClient = MainWebViewClient()
          webview.webChromeClient = AlertChromeClient()
          webview.settings.javaScriptEnabled = true
          webview.loadUrl("https://app.example")

    }

    fun registerUser(kullaniciID:String,kultip:String) {

        // Registration makes blocking network calls, so it runs on a new thread, and its failure
        // callback hops back to the UI thread.
        Thread(
            TopicRegistrationTask(kullaniciID, kultip) {
                // Forgetting the ID after it is stored lets the next home page load retry.
                runOnUiThread { getSharedPrefs().edit().remove("ID").apply() }
            }
        ).start()

        println("Instances are deleted and new user registered successfully!")
    }

    inner class MainWebViewClient: WebViewClient(){
        /**
         * Loading the URL here and returning true keeps every link inside this WebView instead of
         * handing it to another app.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            view?.loadUrl(url)
            return true
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // The bar is assigned here from the layout, so onPageFinished depends on a page start
            // having run first.
            progressBar=progress
            progressBar.visibility = View.VISIBLE
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            progressBar.visibility = View.GONE
            if(url!!.contains(homeUrl)){
                try {
                    val cookieStr=CookieManager.getInstance().getCookie(url)

                    // For "ID=42&KullaniciTipi=3&GUID=x", index is 0+3=3 and '&' is at 5, giving
                    // "42". KullaniciTipi then starts at 5+15=20 and "&GUID" is at 21, giving "3".
                    val index=cookieStr.indexOf("ID=")+3

                    val secondIndex=cookieStr.indexOf('&')
                    val id=cookieStr.substring(index,secondIndex)
                    //KullaniciTipi
                    val kultip=cookieStr.substring(cookieStr.indexOf("&KullaniciTipi=")+15,cookieStr.indexOf("&GUID"))


                    // Registration runs only when no ID is stored or the cookie ID has changed, so
                    // reloading the home page as the same user does nothing.
                    if(getSharedPrefs().getString("ID","").isNullOrEmpty()||getSharedPrefs().getString("ID","")!=id){
                        registerUser(id,kultip)

                        // These writes run on the UI thread before any failure callback the task
                        // posts there, so a failed registration always ends with the ID removed.
                        val editor=getSharedPrefs().edit()
                        editor.putString("ID",id)
                        editor.putString("Kultip",kultip)
                        editor.apply()
                    }


                    Log.d("Cookies","$id $kultip")
                    
                }catch (e:Exception){
                    // A missing cookie key makes indexOf return -1, giving bad substring bounds;
                    // that exception is caught here and only logged.
                    Log.w("channels4554", "Cookie alma işlemi hatalı--${e.message}")
                }

            }else{
                Log.e("Cookies","URL IS NULL")
            }
        }
    }

    inner class AlertChromeClient:WebChromeClient(){
        override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
            Toast.makeText(view?.context,message,Toast.LENGTH_LONG).show()
            // Confirming releases the page script waiting on alert(), and returning true stops the
            // WebView from showing its own dialog.
            result?.confirm()
            return true
        }
    }
}
