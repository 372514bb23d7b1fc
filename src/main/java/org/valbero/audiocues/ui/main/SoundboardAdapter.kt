/*
 * Binds each cue to a tile button whose look reflects CueStateManager's state for that cue at bind
 * time, so a tile changes only when the adapter rebinds it. Taps post a RunCueNowEvent on the
 * default EventBus rather than calling a player directly.
 */
package org.valbero.audiocues.ui.main

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.greenrobot.eventbus.EventBus
import org.valbero.audiocues.R
import org.valbero.audiocues.databinding.SoundboardItemTileBinding
import org.valbero.audiocues.model.Cue
import org.valbero.audiocues.model.TriggerType
import org.valbero.audiocues.util.CueStateManager
import org.valbero.audiocues.util.RunCueNowEvent

/**
 * The soundboard's tiles, one per cue of the list it is given; tapping a tile runs its cue now.
 */
class SoundboardAdapter(private val cueList: MutableList<Cue>) :
    RecyclerView.Adapter<SoundboardAdapter.TileHolder>() {

    class TileHolder(val binding: SoundboardItemTileBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TileHolder =
        TileHolder(SoundboardItemTileBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount(): Int = cueList.size

    override fun onBindViewHolder(holder: TileHolder, position: Int) {
        val cue = cueList[position]
        val binding = holder.binding
        binding.soundboardTileButton.text = cue.title
        binding.soundboardTileButton.isActivated = CueStateManager.getCueState(cue.cueId) == CueStateManager.CueState.PLAYING
        binding.soundboardTileButton.setOnClickListener { EventBus.getDefault().post(RunCueNowEvent(cue)) }
        // Only after-previous and with-previous triggers get an indicator, matched on the stored
        // dbValue; any other trigger value leaves it blank.
        binding.soundboardTileTriggerIndicator.text = when (cue.triggerType) {
            TriggerType.AFTER_PREVIOUS.dbValue -> binding.root.context.getString(R.string.after_indicator)
            TriggerType.WITH_PREVIOUS.dbValue -> binding.root.context.getString(R.string.with_indicator)
            else -> ""
        }
        val pending = CueStateManager.getCueState(cue.cueId) == CueStateManager.CueState.PENDING
        // INVISIBLE rather than GONE keeps the countdown's space, so the tile layout does not
        // shift when a cue becomes pending; the remaining delay text is set even while hidden.
        binding.countdownBackground.visibility = if (pending) View.VISIBLE else View.INVISIBLE
        binding.delayRemaining.visibility = if (pending) View.VISIBLE else View.INVISIBLE
        binding.delayRemaining.text = cue.delayRemaining.toString()
    }
}
