/*
 * Feeds the skin list from an optional list of skins. A null list counts as empty, and rows are
 * reused through convertView.
 */
package com.zalrotra.senseflipclockweather.skinning.widgetthemes

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.zalrotra.senseflipclockweather.R
import com.zalrotra.utilities.PackageUtilities
import java.lang.ref.WeakReference

/** The skins of the picker: each row shows the skin's preview picture and its name. */
class WidgetThemeAdapter(
    private val activityRef: WeakReference<out Activity>,
    private val skins: ArrayList<WidgetSkin>?,
) : BaseAdapter() {

    override fun getCount(): Int = skins?.size ?: 0

    /**
     * A position outside the list gives null rather than throwing.
     */
    override fun getItem(position: Int): WidgetSkin? = skins?.getOrNull(position)

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: activityRef.get()!!.layoutInflater.inflate(R.layout.list_item_widget_skin, parent, false)
        // With no skin at this position, the row comes back without a name or a preview.
        val skin = getItem(position) ?: return view
        view.findViewById<TextView>(R.id.skinName).text = skin.themeName
        val preview = PackageUtilities.getDrawableResourceId(parent.context, skin.previewImage, skin.packageName)
        // An id of 0 means the skin's package has no such drawable, so the preview image is not
        // set.
        if (preview != 0) view.findViewById<ImageView>(R.id.skinPreview).setImageResource(preview)
        return view
    }
}
