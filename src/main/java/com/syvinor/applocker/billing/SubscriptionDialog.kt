/*
 * Shows a subscription offer whose charges text is filled from a price given at creation, with
 * close and upgrade buttons. Create it through newInstance so the price and listener are set
 * before the view is built. Upgrade notifies the listener, then dismisses.
 */
package com.syvinor.applocker.billing

import android.content.res.Resources
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.syvinor.applocker.R

class SubscriptionDialog : DialogFragment(R.layout.dialog_subscription) {

    private var listener: SubscriptionListener? = null
    /**
     * Fallback text used when newInstance supplied no price.
     */
    private var productPrice: String = "$2.99"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A transparent window background leaves only the layout's own background visible.
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)

        view.findViewById<TextView>(R.id.info_charges)
            .text = getString(R.string.info_subscription_charges, productPrice)
        view.findViewById<TextView>(R.id.actionClose).setOnClickListener { dismiss() }
        view.findViewById<Button>(R.id.actionUpgrade).setOnClickListener {
            // With no listener, upgrade only dismisses the dialog.
            listener?.onUpgrade()
            dismiss()
        }
    }

    override fun onStart() {
        super.onStart()
        // The width is 90% of the system display width, so a 1080 px wide display gives 972 px.
        // The height wraps the content.
        val displayMetrics = Resources.getSystem().displayMetrics
        val dialogWidth = displayMetrics.widthPixels * 0.9f
        dialog?.window?.setLayout(dialogWidth.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    interface SubscriptionListener {
        fun onUpgrade()
    }

    companion object {
        @JvmStatic
        fun newInstance(
            productPrice: String, listener: SubscriptionListener
        ) = SubscriptionDialog().apply {
            this.productPrice = productPrice
            this.listener = listener
        }
    }
}
