/*
 * Shows a web page inside a dialog, either at full size or as a bottom sheet, and connects the
 * page to native code through a JavaScript interface. The secondary constructor stores the
 * activity, the PageInfo and the sheet flag. onViewCreated then sets up the WebView, styles the
 * loading card through refreshPageView, and loads page.url after a short delay when the network is
 * up. The WebViewClient keeps links to the same host inside the view and hides the loading card
 * when a page finishes. encodeBitmap and loadBitmap turn a content Uri into a Base64 JPEG string.
 */
package com.pridalia.dps.mobile.sdk.bridge.controller

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Base64
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.DialogFragment
import java.io.ByteArrayOutputStream
import java.io.IOException
import q0.StringDecoder
import app.contacts.WebBridge
import app.device.PermissionDialogHelper
import app.device.StringCipher
import app.device.Messenger
import com.pridalia.dps.mobile.sdk.R

/**
 * Only the secondary constructor sets activity and page. When the system rebuilds this fragment
 * with the empty constructor, activity stays null and onViewCreated sets nothing up.
 */
class BridgeFragment() : DialogFragment() {

    private var activity: Activity? = null
    private var preferences: SharedPreferences? = null
    lateinit var page: PageInfo
    private var isSheet = false

    constructor(activity: Activity, page: PageInfo, isSheet: Boolean) : this() {
        this.activity = activity
        this.page = page
        this.isSheet = isSheet
        // Sheets are made cancelable here; otherwise the DialogFragment default applies.
        if (isSheet) {
            isCancelable = true
        }
    }

    // The bottom-sheet size is set once the dialog exists.
    override fun onStart() {
        super.onStart()
        if (isSheet) {
            dialog?.window?.apply {
                // For example, on a screen 2400 pixels tall the sheet is 1920 pixels tall, spans
                // the full width and sits at the bottom.
                val height: Int = (resources.displayMetrics.heightPixels * 0.8).toInt()
                val width: Int = resources.displayMetrics.widthPixels
                setLayout(width, height)
                setGravity(Gravity.BOTTOM)
            }
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_bridge_view, container, false)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (activity != null) {
            val webView = this.view?.findViewById<WebView>(R.id.webView)
            if (webView != null) {

                // The WebView is looked up again on each call and no result callback is passed, so
                // any script result is dropped; if the fragment's view is gone by then, the !!
                // throws.
                val jsEvaluator = { script: String -> this.view?.findViewById<WebView>(R.id.webView)!!.evaluateJavascript(script, null) }

                // These hold the WebView's latest size from the layout listener; only the delayed
                // log message reads them.
                var lastWidth = 0
                var lastHeight = 0

                // Opens a private SharedPreferences file whose name comes from
                // StringCipher.decode.
                preferences = activity?.getSharedPreferences(StringCipher.decode("", 3), Context.MODE_PRIVATE)

                webView?.addOnLayoutChangeListener { view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
                    lastWidth = this.view?.findViewById<WebView>(R.id.webView)?.width!!
                    lastHeight = this.view?.findViewById<WebView>(R.id.webView)?.height!!
                }

                // The loading card is styled before the first load, and only when the layout
                // contains it.
                if (this.view?.findViewById<View>(R.id.loading) != null) refreshPageView()

                // JavaScript and DOM storage are on and file access is allowed; LOAD_NO_CACHE
                // makes each load fetch from the network.
                webView?.settings?.javaScriptEnabled = true
                webView?.settings?.domStorageEnabled = true
                webView?.settings?.allowFileAccess = true
                webView?.settings?.cacheMode = WebSettings.LOAD_NO_CACHE

                // Page scripts reach a WebBridge built with the host activity, this fragment and
                // jsEvaluator, under a name from StringCipher.decode.
                webView?.addJavascriptInterface(WebBridge(requireActivity(), this, jsEvaluator),
                    StringCipher.decode("", -47)
                )

                webView?.webChromeClient = ConsoleChromeClient()

                webView?.webViewClient = object : WebViewClient() {

                    override fun shouldOverrideUrlLoading(
                        view: WebView?,
                        url: String?
                    ): Boolean {
                        // Only the page's own site stays in this WebView with the bridge; other sites open in the browser.
                        if (Uri.parse(url).host != Uri.parse(page.url).host) {
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                            return true
                        }
                        // For a same-host link the loading card is restyled, then the trimmed URL
                        // is posted to loadUrl and true is returned so the WebView does not also
                        // load the link itself.
                        if (this@BridgeFragment.view?.findViewById<View>(R.id.loading) != null) refreshPageView()
                        webView.post {
                            webView.loadUrl(url!!.trim())
                        }
                        return true
                    }

                    // Runs after every finished load, including ones started from
                    // shouldOverrideUrlLoading, so the card and progress bar are hidden each time.
                    override fun onPageFinished(view: WebView?, url: String?) {
                        super.onPageFinished(view, url)
                        if (this@BridgeFragment.view?.findViewById<View>(R.id.loading) != null) {
                            this@BridgeFragment.view?.findViewById<CardView>(R.id.loading)!!
                                .visibility =
                                View.GONE
                            this@BridgeFragment.view?.findViewById<ProgressBar>(R.id.progress_loading)!!
                                .visibility =
                                View.GONE
                        }
                    }

                }


                // When offline, an alert is shown and nothing loads. When online, the load waits
                // 200 ms on the main looper, logs the URL with the size the layout listener
                // caught, then posts loadUrl.
                if (PermissionDialogHelper.isNetworkAvailable(requireContext())) {
                    Handler(Looper.getMainLooper()).postDelayed({
                        Log.d(
                            StringCipher.decode("", -67),
                            StringCipher.decode("", -40) + page.url + StringCipher.decode("", 45) + lastHeight + StringCipher.decode("", 108) + lastWidth
                        )
                        webView.post {
                            webView.loadUrl(page.url!!.trim())
                        }
                    }, 200)

                } else {
                    PermissionDialogHelper.showAlertDialog(
                        requireActivity(),
                        "",
                        StringCipher.decode("", 147),
                        StringCipher.decode("", -22)
                    )
                }
            } else {
                // When the layout has no webView, four stored values are reset through
                // resetPreference and no page is shown.
                resetPreference(StringCipher.decode("", 173))
                resetPreference(StringCipher.decode("", 74))
                resetPreference(StringCipher.decode("", -81))
                resetPreference(StringCipher.decode("", 1475))
            }
        }
    }

    // Styles the loading card from the page's icon, text and colours; without text or icon the progress bar is shown instead.
    fun refreshPageView(){
        // A missing background colour falls back to a decoded constant, missing text hides the
        // text view and a missing icon hides the image. For example, an icon and text with an
        // empty backgroundColor take the second branch. Color.parseColor throws
        // IllegalArgumentException on a malformed colour string.
        if (page.icon.isNotEmpty() && page.text.isNotEmpty() && page.backgroundColor.isNotEmpty()) {
            showIcon()
            setBackground(Color.parseColor(page.backgroundColor))
            updateText()
            showLoading()
        } else if (page.icon.isNotEmpty() && page.text.isNotEmpty() && page.backgroundColor.isEmpty()) {
            showIcon()
            setBackground(Color.parseColor(StringCipher.decode("", 83)))
            updateText()
            showLoading()
        } else if (page.icon.isNotEmpty() && page.text.isEmpty() && page.backgroundColor.isNotEmpty()) {
            showIcon()
            setBackground(Color.parseColor(page.backgroundColor))
            hideText()
            showLoading()
        } else if (page.icon.isEmpty() && page.text.isNotEmpty() && page.backgroundColor.isNotEmpty()) {
            hideIcon()
            setBackground(Color.parseColor(page.backgroundColor))
            updateText()
            showLoading()
        } else if (page.icon.isNotEmpty() && page.text.isEmpty() && page.backgroundColor.isEmpty()) {
            showIcon()
            setBackground(Color.parseColor(StringCipher.decode("", 5)))
            hideText()
            showLoading()
        } else if (page.icon.isEmpty() && page.text.isNotEmpty() && page.backgroundColor.isEmpty()) {
            hideIcon()
            setBackground(Color.parseColor(StringCipher.decode("", 40)))
            updateText()
            showLoading()
        } else {
            // Reached only when both icon and text are empty, whatever the colour; the plain
            // progress bar replaces the card.
            this.view?.findViewById<CardView>(R.id.loading)!!.visibility =
                View.GONE
            this.view?.findViewById<ProgressBar>(R.id.progress_loading)!!.visibility =
                View.VISIBLE
        }
    }

    /**
     * Writes StringDecoder.decode(6, "") under key only when Messenger reads a non-empty value for
     * it; when it reads empty, nothing is written.
     */
    fun resetPreference(key: String) {
        if (Messenger.getString(requireContext(),key).isNotEmpty()) {
            Messenger.putStringOrDefault(
                key,
                StringDecoder.decode(6, ""),
                requireContext()
            )
        }
    }

    /**
     * Quality 100 keeps the most detail, but JPEG drops any alpha channel; NO_WRAP returns the
     * Base64 text as one line with no breaks.
     */
    fun encodeBitmap(bitmap: Bitmap): String {
        val stream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
        return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP)
    }

    /**
     * Below API 29 (Q) this uses MediaStore getBitmap and from Q onward ImageDecoder; both read
     * through the stored activity's content resolver, and IOException from either reaches the
     * caller.
     */
    @Throws(IOException::class)
    fun loadBitmap(uri: Uri): Bitmap {
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            MediaStore.Images.Media.getBitmap(activity?.contentResolver, uri)
        } else {
            val source = ImageDecoder.createSource(activity?.contentResolver!!, uri)
            ImageDecoder.decodeBitmap(source)
        }
    }

    /**
     * Shows only the card; the progress bar keeps whatever visibility it already has.
     */
    private fun showLoading(){
        view?.findViewById<CardView>(R.id.loading)!!.visibility = View.VISIBLE
    }

    private fun updateText(){
        view?.findViewById<TextView>(R.id.txt)!!.text = page.text
        // textColor is applied only when set; otherwise the layout's own colour stays.
        if(page.textColor.isNotEmpty()){
            view?.findViewById<TextView>(R.id.txt)!!.setTextColor(Color.parseColor(page.textColor))
        }
    }

    private fun setBackground(color: Int){
        view?.findViewById<LinearLayout>(R.id.linear_color)!!.setBackgroundColor(color)
    }

    private fun hideText(){
        view?.findViewById<TextView>(R.id.txt)!!.visibility = View.GONE
    }

    private fun hideIcon(){
        view?.findViewById<ImageView>(R.id.img)!!.visibility = View.GONE
    }


    private fun showIcon(){
        // page.icon holds Base64 image bytes. Base64.decode throws IllegalArgumentException on bad
        // input, and decodeByteArray returns null for bytes it cannot decode, which leaves the
        // ImageView empty.
        val decodedByte = Base64.decode(page.icon, Base64.DEFAULT)
        view?.findViewById<ImageView>(R.id.img)!!.setImageBitmap(BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.size))
    }
}
