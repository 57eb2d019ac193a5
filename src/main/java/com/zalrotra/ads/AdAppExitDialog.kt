/*
 * Builds the exit-confirmation dialog from an inflated layout. The exit button closes the host
 * activity and the stay button only dismisses the dialog. A native ad is added to the layout when
 * the remote flag is 1 and a loader was passed in.
 */
package com.zalrotra.ads

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.DialogFragment

import com.zalrotra.AppConfig
import com.zalrotra.config.RcHelper
import com.zalrotra.logger.LogHelper

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

import net.elrilin.ads.share.IAdNativeAdLoader

/**
 * The loader arrives only through this constructor. A fragment the system recreates goes through
 * the no-arg path, so the loader is null and no ad is shown.
 */
@AndroidEntryPoint(DialogFragment::class)
class AdAppExitDialog(private val nativeAdLoader: IAdNativeAdLoader? = null) : Hilt_AdAppExitDialog() {

    companion object {
        const val NONE = 0
    }

    @Inject lateinit var rcHelper: RcHelper
    @Inject lateinit var appConfig: AppConfig

    /**
     * The view is inflated with a null parent because the AlertDialog supplies its own container.
     * Any exception while placing the ad is logged, and the dialog is still built without the ad.
     */
    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        val inflater = requireActivity().layoutInflater
        val dialogView = inflater.inflate(R.layout.app_exit_dialog, null)

        dialogView.findViewById<Button>(R.id.btn_exit).setOnClickListener {
            dialog?.dismiss()
            requireActivity().finish()
        }

        dialogView.findViewById<Button>(R.id.btn_stay_here).setOnClickListener {
            dialog?.dismiss()
        }

        try {

            if (rcHelper.getInt("display_app_exit_ads") == 1) {
                val adLayout = dialogView.findViewById<ViewGroup>(R.id.adLayout)

                nativeAdLoader?.let {
                    // Takes the view stored under key -1, if there is one. A null value, or a
                    // value that is not a SparseArray, throws and lands in the catch below.
                    val nativeAdView = (nativeAdLoader.getNativeAds().value as SparseArray<View>)[-1]
                    nativeAdView?.let {
                        adLayout.removeAllViews()
                        adLayout.addView(nativeAdView)
                        adLayout.visibility = View.VISIBLE
                    }
                }
            }
        } catch (e: Exception) {
            LogHelper.logException(e)
        }
        builder.setView(dialogView)
        return builder.create()
    }

}
