package org.valbero.audiocues.ui.main

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.valbero.audiocues.R
import org.valbero.audiocues.databinding.FragmentSoundboardBinding
import org.valbero.audiocues.model.Cue
import org.valbero.audiocues.util.CueStateManager
import org.valbero.audiocues.util.DelayProgressEvent
import org.valbero.audiocues.util.RefreshDisplayEvent

class SoundboardFragment : Fragment() {

    private var context: Context? = null
    private val cueList: MutableList<Cue> = mutableListOf()
    /**
     * The adapter keeps this same list instance, so updates must change it in place with clear()
     * and addAll() and never replace it.
     */
    private val soundboardAdapter = SoundboardAdapter(cueList)

    private var binding: FragmentSoundboardBinding? = null

    private lateinit var viewModel: MainViewModel

    // ==== Fragment lifecycle methods ====
    //

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.context = context

        // Create a ViewModel to house the data that needs to be associated with this fragment
        // Lock the ViewModel to the Activity so it will get the same one when the same activity
        // creates a new fragment of this same type. (think land->port->land screen orientation)
        viewModel = ViewModelProvider(requireActivity()).get(MainViewModel::class.java)

        // This can get called a lot by our observers update(), so keep to a minimum
        viewModel.cueList.observe(this) { data ->
            cueList.clear()
            // The observer is tied to this fragment, not the view. It keeps firing across view
            // recreation and ends with the fragment, and an empty value leaves an empty grid.
            cueList.addAll(data)
            refreshDisplay()
        }

        // get the cue data for the current show
        viewModel.getAllCues(viewModel.currentShowId)
    }

    private fun refreshDisplay() {
        soundboardAdapter.notifyDataSetChanged()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        binding = FragmentSoundboardBinding.inflate(inflater, container, false)

        val soundboardTileWidth = resources.getDimensionPixelSize(R.dimen.soundboard_tile_width)

        val soundboardRecyclerView = binding?.soundboardRecyclerView

        soundboardRecyclerView?.viewTreeObserver?.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // remove the ViewTree listener if Android is being naughty and calling it
                    // multiple times trying to resize the view
                    try {
                        // The listener is removed first so this runs only once. The column count
                        // is the whole part of width / tile width, at least 1. A 1080 px view with
                        // 300 px tiles gives 3 columns, and a view narrower than one tile still
                        // gets 1.
                        soundboardRecyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)

                        // Define how many even-width columns can fit
                        val numColumns = maxOf(soundboardRecyclerView.measuredWidth / soundboardTileWidth, 1)

                        // Lay the tiles out in a grid of that many columns
                        soundboardRecyclerView.layoutManager = GridLayoutManager(
                            requireContext(), numColumns
                        )

                        soundboardRecyclerView.requestLayout()
                        soundboardRecyclerView.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                    } catch (e: IllegalStateException) {
                        // requireContext() throws IllegalStateException if the fragment is no
                        // longer attached when the layout pass arrives. No grid layout manager is
                        // set then.
                        e.printStackTrace()
                    }
                }
            })

        soundboardRecyclerView?.apply {
            adapter = soundboardAdapter
        }

        return binding?.root
    }

    /**
     * Called when a delay value changes.  Update the cue that is associated with the key.
     * @param e DelayProgressEvent object
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDelayedCueProgress(e: DelayProgressEvent) {
        // cueMap gives a cue's position in CueStateManager.cueList. Events for ids not in the map
        // are ignored.
        val index = CueStateManager.cueMap[e.cue.cueId]
        if (index != null) {
            // Only the remaining delay is copied over, and then the whole grid is redrawn.
            CueStateManager.cueList[index].delayRemaining = e.cue.delayRemaining
            soundboardAdapter.notifyDataSetChanged()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This drops the binding so the destroyed view hierarchy isn't held while the fragment
        // instance lives on.
        binding = null
    }

    // === EventBus lifecycle ===
    //

    override fun onStart() {
        super.onStart()
        // Register event listener needed for producers that may have been created with the fragment
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * An event has been received to update the display.
     * @param e Contains an event to manage the refresh control
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshDisplay(e: RefreshDisplayEvent) {
        // This takes the same adapter refresh path the LiveData observer uses.
        refreshDisplay() // refresh the tile array
    }
}
