package com.belveren.realmathforkids

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.GridView
import androidx.appcompat.app.AppCompatActivity
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.StandardCharsets
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Dialog-style screen that lists other applications in a GridView, loaded either from a bundled
 * offline file or from a server, and opens the chosen application's store page.
 */
class MoreApplicationsDialogue : AppCompatActivity(), AdapterView.OnItemClickListener {
    lateinit private var exitButton: Button
    lateinit private var cancelButton: Button
    private lateinit var appObject: MainTTSApplication
    lateinit private var gridView: GridView
    lateinit private var adapter: MoreAppsAdapter
    private var encryptedConfig = "sHkPlLLiGfSPY7C1Z0wknsxCYdaDPXwYHNlieVGc4TvkDW8QjyjA9tfrzQquJvK9kNVgQYKtDjtUftOrurY+aQ=="

    private var url: String? = ""
    private val items = ArrayList<MoreApplicationImgItm>()
    private var offline: Boolean = true
    private var fallbackContent = ""

    companion object AesDecryptor {

        /**
         * Decrypts Base64 encoded AES text with the UTF-8 bytes of the key; returns null on failure.
         */
        fun decrypt(key: String, encrypted: String?): String? {
            return try {
                val secretKeySpec = SecretKeySpec(key.toByteArray(Charsets.UTF_8), "AES")
                val cipher = Cipher.getInstance("AES")
                cipher.init(Cipher.DECRYPT_MODE, secretKeySpec)
                val originalBytes = cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT))
                String(originalBytes, StandardCharsets.UTF_8)
            } catch (e: Exception) {
                null
            }
        }
    }

    override fun onBackPressed() {
       // do nothing
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.moreapplications_main)

        appObject = applicationContext as MainTTSApplication
        // The decryption key is assembled from the application's label strings
        val decryptionKey = appObject.g +
                appObject.E +
                appObject.E1 +
                appObject.t +
                appObject.a +
                appObject.B +
                appObject.E2 +
                appObject.N +
                appObject.r +
                appObject.A1 +
                appObject.s +
                appObject.i +
                appObject.K +
                appObject.L +
                appObject.A +
                appObject.L1

        url = AesDecryptor.decrypt (decryptionKey, encryptedConfig)

        offline = intent.getBooleanExtra("OFFLINE", true)
        gridView = findViewById(R.id.MoreAppsGV)
        adapter = MoreAppsAdapter(this, R.layout.moreapplications_items, items)
        gridView.setAdapter(adapter)
        gridView.setOnItemClickListener(this)

        exitButton = findViewById(R.id.btnExit)
        exitButton.setOnClickListener {
            setResult(555, Intent())
            finish()
        }

        cancelButton = findViewById(R.id.btnCancel)
        cancelButton.setOnClickListener {
            setResult(556, Intent())
            finish()
        }

        val height = resources.displayMetrics.heightPixels
        val width = resources.displayMetrics.widthPixels
        window.setLayout((width * 0.95).toInt(), (height * 0.9).toInt())
        fetchApps(url)
    }

    /**
     * Loads the application list, from the offline asset or from the server, and fills the GridView
     * @param appUrl The server URL
     */
    private fun fetchApps(appUrl: String?) {

        class FetchAppsTask : CoroutinesAsyncTask<Void?, Void?, String>() {
            override fun doInBackground(vararg aurl: Void?): String {
                if (offline)
                    return loadOfflineApps()

                var urlConnection: HttpURLConnection? = null
                return try {
                    val url = URL(appUrl)
                    urlConnection = url.openConnection() as HttpURLConnection
                    val iStream = urlConnection.inputStream
                    val rd = BufferedReader(
                        InputStreamReader(iStream)
                    )
                    val sb = StringBuilder()
                    var line: String?
                    while (rd.readLine().also { line = it } != null) {
                        sb.append(line)
                    }
                    rd.close()
                    sb.toString().trim()
                } catch (e: Exception) {
                    fallbackContent
                } finally {
                    urlConnection?.disconnect()
                }

            }

            override fun onPostExecute(result: String?) {
                if (result != null && result.isNotEmpty()) {
                    val jArray: JSONArray
                    try {
                        jArray = JSONArray(result)
                        var jObject: JSONObject
                        var item: MoreApplicationImgItm
                        var i = 0
                        val j = jArray.length()
                        while (i < j) {
                            item = MoreApplicationImgItm()
                            jObject = jArray.getJSONObject(i)
                            item.image = jObject.getString("img")
                                .replace("\\", "")
                            item.title = jObject.getString("title")
                            item.playStore = jObject.getString("playstore")
                            item.offline = offline
                            items.add(item)
                            ++i
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    adapter.notifyDataSetChanged()
                    gridView.invalidateViews()

                }
            }
        }
        FetchAppsTask().execute()
    }

    fun loadOfflineApps(): String {
        var json: String = fallbackContent
        try {
            val input: InputStream = assets.open("offline_moreapps.json")
            val size = input.available()
            val buffer = ByteArray(size)
            input.read(buffer)
            input.close()
            json = String(buffer, StandardCharsets.UTF_8)
        } catch (ex: IOException) {
            ex.printStackTrace()

        }
        return json
    }

    /**
     * Opens the store page of the clicked application when online, otherwise shows a no-internet dialog.
     * @param parent The parent adapter view
     * @param view The inflated view element
     * @param position The adapter view position
     * @param id The actual identity of the item clicked
     */
    override fun onItemClick(
        parent: AdapterView<*>?,
        view: View,
        position: Int,
        id: Long
    ) {
        if (appObject.isOnline()) {
            val item =
                gridView.adapter.getItem(position)
                        as MoreApplicationImgItm
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(item.playStore)
            startActivity(i)
        } else {
            val alertDialog = AlertDialog.Builder(this)
            alertDialog.setTitle("No Internet!")
            alertDialog.setIcon(R.drawable.nointernet)
            alertDialog.setMessage("You are not connected to internet.")
            alertDialog.setPositiveButton("OK", null)
            alertDialog.setCancelable(false)
            alertDialog.create().show()
        }
    }
}
