/*
 * Shows the next and pending cue labels from the activity-scoped MainViewModel and forwards the up
 * and down button clicks to the host through ZoomedFragmentListener. The root view consumes every
 * touch so the views underneath get none. Three taps on the next-cue title toggle a text line of
 * display metrics. onAttach must run before onCreateView, because both lateinit fields are set
 * there.
 */
package org.valbero.audiocues.ui.main

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import org.valbero.audiocues.R
import org.valbero.audiocues.databinding.FragmentZoomedBinding

class ZoomedFragment : Fragment() {
    // Manage binding to inflation of Layout xml
    private var binding: FragmentZoomedBinding? = null
    /**
     * Taps on the next-cue title so far; reset to 0 at the third tap, so every third tap toggles
     * the metrics.
     */
    private var debugTaps = 0
    private var debugTextVisible = false

    private lateinit var mainViewModel: MainViewModel

    // Callback back to main Activity
    interface ZoomedFragmentListener {
        fun onZoomedUpButtonClicked()
        fun onZoomedDownButtonClicked()
    }
    private lateinit var listener: ZoomedFragmentListener

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Instantiate mainViewModel for binding data from database
        mainViewModel = ViewModelProvider(requireActivity()).get(MainViewModel::class.java)
        // Throws ClassCastException if the host context does not implement ZoomedFragmentListener.
        listener = context as ZoomedFragmentListener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        binding = FragmentZoomedBinding.inflate(inflater, container, false)

        // Pass button clicks back to main Activity
        binding?.zoomedUpButton?.setOnClickListener {
            listener.onZoomedUpButtonClicked()
        }
        binding?.zoomedDownButton?.setOnClickListener {
            listener.onZoomedDownButtonClicked()
        }
        // Eat touches when fragment is overlaying UI
        @Suppress("ClickableViewAccessibility")
        binding?.root?.setOnTouchListener { _, _ -> true }

        // Display some metrics to customize screen size to this device
        binding?.zoomedNextCueTitle?.setOnClickListener {
            debugTaps++
            if (debugTaps == 3) {
                debugDisplayMetrics()
                debugTaps = 0
            }
        }

        // Observe the cue labels held by the view model
        mainViewModel.nextCueLabel.observe(viewLifecycleOwner, {
            // Both observers are tied to viewLifecycleOwner, so they stop when the view is
            // destroyed.
            binding?.zoomedNextCueTitle?.text = it
        })
        mainViewModel.pendingCueLabel.observe(viewLifecycleOwner, {
            binding?.zoomedPendingCueTitle?.text = it
        })

        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view is not kept while the fragment lives on.
        binding = null
    }

    private fun debugDisplayMetrics() {
        if (debugTextVisible) {
            binding?.debugText?.text = ""
            debugTextVisible = false
        } else {
            val dm = resources.displayMetrics
            // Pixels divided by density give dp; for example, 1080 px at density 2.625 is about
            // 411 dp.
            var message = "height: "+(dm.heightPixels / dm.density)
            message += ", width: "+(dm.widthPixels / dm.density)
            message += "\nselector: "+getString(R.string.screen_height)
            binding?.debugText?.text = message
            debugTextVisible = true
        }
    }
}
