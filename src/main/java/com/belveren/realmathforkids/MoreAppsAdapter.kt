package com.belveren.realmathforkids

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import java.io.IOException
import java.net.URL

/**
 * One application of the more-apps list: its icon (an asset name when offline, an address when online),
 * title and store page.
 */
class MoreApplicationImgItm {
    var image = ""
    var title = ""
    var playStore = ""
    var offline = true
}

/**
 * Adapter of the more-apps grid: each cell shows the application's icon and title.
 */
class MoreAppsAdapter(context: Context, private val layout: Int, items: List<MoreApplicationImgItm>) :
    ArrayAdapter<MoreApplicationImgItm>(context, layout, items) {

    private val icons = HashMap<String, Bitmap?>()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(layout, parent, false)
        val item = getItem(position)!!
        view.findViewById<TextView>(R.id.tv_app_title).text = item.title
        if (item.image !in icons) loadIcon(item)
        view.findViewById<ImageView>(R.id.iv_app_icon).setImageBitmap(icons[item.image])
        return view
    }

    /**
     * Loads an icon once: from the bundled assets when offline, else downloaded off the main thread.
     */
    private fun loadIcon(item: MoreApplicationImgItm) {
        if (item.offline) {
            icons[item.image] = context.assets.open(item.image).use { BitmapFactory.decodeStream(it) }
            return
        }
        icons[item.image] = null
        object : CoroutinesAsyncTask<String, Void, Bitmap?>() {
            override fun doInBackground(vararg params: String): Bitmap? {
                return try {
                    URL(params[0]).openStream().use { BitmapFactory.decodeStream(it) }
                } catch (e: IOException) {
                    null
                }
            }

            override fun onPostExecute(result: Bitmap?) {
                icons[item.image] = result
                notifyDataSetChanged()
            }
        }.execute(item.image)
    }
}
