/*
 * Hosts the Zelle bridge view for content handed over by EntryPoint. onCreate inflates the layout,
 * resumes WebView timers and calls initData. initData parses the DATA extra as a PridaliaSDKModel,
 * parses its nested data.data string as a DataModel, trims one trailing "?" from the URL and
 * passes the result to initZelle. initZelle builds a ZelleConfig with three permission-dialog
 * texts and places the bridge's view in the pridalia_sdk_webview container.
 */
package com.q2.app.modules.pridalia_zelle_sdk

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import bridge.ZelleBridge
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.q2.app.modules.pridalia_zelle_sdk.databinding.ActivityPridaliaZelleSdkactivityBinding
import config.ZelleConfig

class PridaliaZelleSDKActivity : AppCompatActivity() {
    private lateinit var binding: ActivityPridaliaZelleSdkactivityBinding
    private var dataString: String? = null

    /**
     * Parse the Pridalia data passed in the intent
     */
    private fun initData() {
        try {
            dataString = intent.getStringExtra(EntryPoint.DATA)

            // The content is JSON whose data.data field is itself a JSON string, so it is parsed
            // twice.
            val dataObject: PridaliaSDKModel = Gson().fromJson(dataString, object : TypeToken<PridaliaSDKModel?>() {}.type)
            val data = Gson().fromJson(dataObject.data.data, DataModel::class.java)

            //remove '?' character at end of URL
            val lastCharacterIndex = data.URL.length - 1
            val lastCharacter = data.URL.substring(maxOf(lastCharacterIndex, 0))
            if (lastCharacter ==  "?") {
                data.URL = data.URL.substring(0, data.URL.length - 1)
            }

            initZelle(data)
        } catch (exc: Exception) {
            // Any failure here, such as a missing extra or bad JSON, is printed and the activity
            // closes, so the caller gets RESULT_CANCELED.
            exc.printStackTrace()
            finish()
        }
    }

    /**
     * Initialize Zelle SDK - Step 2
     */
    private fun initZelle(model: DataModel) {
        // Each dialog map holds a title and a message from resources. The keys pd_contact,
        // pd_camera and pd_gallery tie them to contacts, camera and photo access.
        val pdContactConfig = mapOf(
          "title" to getString(R.string.pridalia_zelle_sdk_pd_title_contacts),
          "message" to getString(R.string.pridalia_zelle_sdk_pd_message_contacts)
        )
        val pdCameraConfig = mapOf(
          "title" to getString(R.string.pridalia_zelle_sdk_pd_title_camera),
          "message" to getString(R.string.pridalia_zelle_sdk_pd_message_camera)
        )
        val pdGalleryConfig = mapOf(
          "title" to getString(R.string.pridalia_zelle_sdk_pd_title_photos),
          "message" to getString(R.string.pridalia_zelle_sdk_pd_message_photos)
        )

        // the first and last constructor parameters keep their defaults
        val zelleConfig = ZelleConfig(
            url = model.URL,
            instId = model.instID,
            product = model.product,
            token = model.token,
            permissionDialogs = mapOf(
              "pd_contact" to pdContactConfig,
              "pd_camera" to pdCameraConfig,
              "pd_gallery" to pdGalleryConfig
            )
        )

        // lazy delays construction until bridgeView is read below, so the bridge is created after
        // logging is enabled on the config.
        val zelleBridge: ZelleBridge by lazy {
            ZelleBridge(this@PridaliaZelleSDKActivity, zelleConfig)
        }

        //Enable Logging
        zelleConfig.setLoggingEnabled(true)

        //Get the Bridge view
        val bridgeView = zelleBridge.bridgeView

        //Inject bridge view into fragment
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        // replace removes any fragment already in the container, and commit schedules the
        // transaction rather than running it at once.
        fragmentTransaction.replace(R.id.pridalia_sdk_webview, bridgeView)
        fragmentTransaction.commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPridaliaZelleSdkactivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // resumeTimers acts on every WebView in the process, restarting JavaScript and layout
        // timers if they were paused.
        binding.pridaliaSdkWebview.resumeTimers()
        initData()
    }

}
