/*
 * Shows each ResolveInfo as a row with its activity label and its application's icon, for the list
 * built by ApplicationSelectionActivity. Rows are recycled: a new row gets a ViewHolder stored in
 * its tag, and a reused row reads that holder back, so findViewById runs once per inflated row.
 */
package com.zalrotra.utilities

import android.app.Activity
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

class ApplicationSelectionAdapter(
    context: Activity,
    private val packageManager: PackageManager,
    val apps: MutableList<ResolveInfo>
) : ArrayAdapter<ResolveInfo>(context, R.layout.app_list_dialog_listitem, apps) {

    private val activity: Activity

    init {
        activity = context
    }

    override fun getCount(): Int {
        return this.apps.size
    }

    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        var rowView = view
        val viewHolder: ViewHolder

        if (rowView == null) {
            val inflater = activity.layoutInflater
            // With a null root the attach flag has no effect, so the row is returned unattached
            // for the list to add.
            rowView = inflater.inflate(R.layout.app_list_dialog_listitem, null, true)
            viewHolder = ViewHolder()
            viewHolder.label = rowView.findViewById<View>(R.id.txtLabel) as TextView
            viewHolder.icon = rowView.findViewById<View>(R.id.imgIcon) as ImageView
            rowView.tag = viewHolder
        } else {
            viewHolder = rowView.tag as ViewHolder
        }

        val entry = apps[position]

        val pm = packageManager

        if (viewHolder.label != null) {
            viewHolder.label?.setText(entry.activityInfo.loadLabel(pm))
        }

        // The icon comes from the application, not the activity. If the package is gone by now,
        // the exception is printed and the row keeps whatever image it already had.
        try {
            if (viewHolder.icon != null) {
                val packageName = entry.activityInfo.packageName
                viewHolder.icon?.setImageDrawable(pm.getApplicationIcon(packageName))
            }
        } catch (ex: PackageManager.NameNotFoundException) {
            ex.printStackTrace()
        }

        return rowView
    }

    class ViewHolder {
        var label: TextView? = null
        var icon: ImageView? = null
    }
}
