/*
 * Turns the in-memory cue list into list rows, one per Cue in list order. For each row, getView
 * fills in the title and number and picks the icon from the cue type and whether the show is
 * locked. It adds target labels when displayTargets is on and shows playback state read live from
 * CueStateManager. Targets are looked up in audioCueMap, which is built from the list's AUDIO cues
 * at construction. Callers keep that map in step with list edits through addAudioCue and
 * removeAudioCue.
 */
package org.valbero.audiocues.ui.main

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat
import org.valbero.audiocues.R
import org.valbero.audiocues.databinding.CueListItemBinding
import org.valbero.audiocues.model.Cue
import org.valbero.audiocues.model.TriggerType
import org.valbero.audiocues.util.CueListAnimationManager
import org.valbero.audiocues.util.CueStateManager
import org.valbero.audiocues.util.PreferencesHelper
import org.valbero.audiocues.util.StringHelper
import org.valbero.audiocues.util.hideView
import org.valbero.audiocues.util.showView

/**
 * The same list is handed to ArrayAdapter, so getItem, remove and insert act directly on the
 * caller's list, and callers must notify the adapter after changing it.
 */
class CueListAdapter(private val theContext: Context, private val cueList: List<Cue>, private var displayTargets: Boolean)
    : ArrayAdapter<Cue>(theContext, R.layout.cue_list_item, cueList) {
    /**
     * Holds AUDIO cues only, keyed by cue ID. FADE, STOP, PAUSE_PLAY and GO_TO rows find their
     * target label here, and it is also handed to the animation manager for playing rows.
     */
    private val audioCueMap: MutableMap<String, Cue> = mutableMapOf()
    /**
     * Read fresh on every bind, so lock state and cue states are never cached in the adapter.
     */
    private val stateManager = CueStateManager
    private val prefsHelper = PreferencesHelper.getInstance(theContext)

    /**
     * Non-audio cues are skipped; if two cues share an ID, the later one wins.
     */
    init {
        for (cue in cueList) {
            if (cue.type == Cue.CUE_TYPE_AUDIO) {
                audioCueMap[cue.cueId] = cue
            }
        }
    }

    /**
     * Clears the text as well as hiding it, so a recycled row cannot keep a label from the cue it
     * showed before.
     */
    private fun setBlankTarget(tvTarget: TextView) {
        tvTarget.text = ""
        tvTarget.visibility = View.GONE
    }

    /**
     * Needed whenever an AUDIO cue is added after construction; otherwise rows that target it
     * render a blank target.
     */
    fun addAudioCue(cue: Cue) {
        audioCueMap[cue.cueId] = cue
    }

    /**
     * Rows are recycled, so every branch sets each view property it touches rather than relying on
     * layout defaults.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val colorPrimary = ContextCompat.getColor(context, R.color.primary)
        val colorGray = ContextCompat.getColor(context, R.color.skip_cue_icon)
        val inflater = theContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // A recycled view is rebound as is; a new one is inflated without attaching, because the
        // list view attaches it itself.
        val listItem = convertView ?: inflater.inflate(R.layout.cue_list_item, parent, false)
        val binding = CueListItemBinding.bind(listItem)

        val cue = cueList[position]
        binding.tvTitle.text = cue.title
        binding.tvCueNumber.text = cue.cueNumber
        binding.dragHandle.contentDescription = cue.title

        when(cue.type) {
            Cue.CUE_TYPE_FADE -> {
                binding.tvCueNumber.setTypeface(null, Typeface.NORMAL)
                if (stateManager.showLocked) {
                    binding.dragHandle.setImageResource(R.drawable.ic_fade_white)
                } else {
                    binding.dragHandle.setImageResource(R.drawable.ic_drag_handle)
                }
                if (displayTargets) {
                    // An empty target is written back into the Cue as FADE_ALL. This changes the
                    // in-memory cue while drawing, and only when targets are displayed.
                    if (TextUtils.isEmpty(cue.target)) {
                        cue.target = Cue.FADE_ALL
                    }
                    if (cue.target == Cue.FADE_ALL) {
                        binding.tvTarget.visibility = View.VISIBLE
                        binding.tvTarget.setText(R.string.all_running_cues)
                    } else {
                        // A target that is not an AUDIO cue, or was removed from the map, finds
                        // nothing here and leaves the target blank.
                        val targetCue = audioCueMap[cue.target]
                        if (targetCue != null) {
                            binding.tvTarget.visibility = View.VISIBLE
                            binding.tvTarget.text = StringHelper.getTargetCueLabel(targetCue)
                        } else {
                            setBlankTarget(binding.tvTarget)
                        }
                    }
                } else {
                    setBlankTarget(binding.tvTarget)
                }
            }
            // STOP and PAUSE_PLAY resolve targets exactly like FADE, including the
            // empty-to-FADE_ALL default.
            Cue.CUE_TYPE_STOP -> {
                binding.tvCueNumber.setTypeface(null, Typeface.NORMAL)
                if (stateManager.showLocked) {
                    binding.dragHandle.setImageResource(R.drawable.ic_stop_white)
                } else {
                    binding.dragHandle.setImageResource(R.drawable.ic_drag_handle)
                }
                if (displayTargets) {
                    if (TextUtils.isEmpty(cue.target)) {
                        cue.target = Cue.FADE_ALL
                    }
                    if (cue.target == Cue.FADE_ALL) {
                        binding.tvTarget.visibility = View.VISIBLE
                        binding.tvTarget.setText(R.string.all_running_cues)
                    } else {
                        val targetCue = audioCueMap[cue.target]
                        if (targetCue != null) {
                            binding.tvTarget.visibility = View.VISIBLE
                            binding.tvTarget.text = StringHelper.getTargetCueLabel(targetCue)
                        } else {
                            setBlankTarget(binding.tvTarget)
                        }
                    }
                } else {
                    setBlankTarget(binding.tvTarget)
                }
            }
            Cue.CUE_TYPE_PAUSE_PLAY -> {
                binding.tvCueNumber.setTypeface(null, Typeface.NORMAL)
                if (stateManager.showLocked) {
                    binding.dragHandle.setImageResource(R.drawable.ic_pause_white)
                } else {
                    binding.dragHandle.setImageResource(R.drawable.ic_drag_handle)
                }
                if (displayTargets) {
                    if (TextUtils.isEmpty(cue.target)) {
                        cue.target = Cue.FADE_ALL
                    }
                    if (cue.target == Cue.FADE_ALL) {
                        binding.tvTarget.visibility = View.VISIBLE
                        binding.tvTarget.setText(R.string.all_running_cues)
                    } else {
                        val targetCue = audioCueMap[cue.target]
                        if (targetCue != null) {
                            binding.tvTarget.visibility = View.VISIBLE
                            binding.tvTarget.text = StringHelper.getTargetCueLabel(targetCue)
                        } else {
                            setBlankTarget(binding.tvTarget)
                        }
                    }
                } else {
                    setBlankTarget(binding.tvTarget)
                }
            }
            Cue.CUE_TYPE_GO_TO -> {
                binding.tvCueNumber.setTypeface(null, Typeface.NORMAL)
                if (stateManager.showLocked) {
                    binding.dragHandle.setImageResource(R.drawable.ic_go_to)
                } else {
                    binding.dragHandle.setImageResource(R.drawable.ic_drag_handle)
                }
                if (displayTargets) {
                    // GO_TO has no FADE_ALL default, so an empty target or one missing from
                    // audioCueMap shows blank.
                    val targetCue = audioCueMap[cue.target]
                    if (targetCue != null) {
                        binding.tvTarget.visibility = View.VISIBLE
                        binding.tvTarget.text = StringHelper.getTargetCueLabel(targetCue)
                    } else {
                        setBlankTarget(binding.tvTarget)
                    }
                } else {
                    setBlankTarget(binding.tvTarget)
                }
            }
            Cue.CUE_TYPE_AUDIO -> {
                if (stateManager.showLocked) {
                    binding.dragHandle.setImageResource(R.drawable.ic_type_audio)
                } else {
                    binding.dragHandle.setImageResource(R.drawable.ic_drag_handle)
                }
                if (displayTargets) {
                    binding.tvTarget.visibility = View.VISIBLE
                    // Audio rows show the target field's own text rather than a looked-up cue
                    // label.
                    binding.tvTarget.text = cue.target
                } else {
                    setBlankTarget(binding.tvTarget)
                }
                // Any state other than INACTIVE, for example PENDING, PLAYING or PAUSED, puts the
                // cue number in bold italic.
                if (stateManager.getCueState(cue.cueId) == CueStateManager.CueState.INACTIVE) {
                    binding.tvCueNumber.setTypeface(null, Typeface.NORMAL)
                } else {
                    binding.tvCueNumber.setTypeface(null, Typeface.BOLD_ITALIC)
                }
            }
        }

        // Go-button cues get the primary tint and no indicator text; after-previous and
        // with-previous cues get the gray tint plus a short label.
        if (cue.triggerType == TriggerType.ON_GO_BUTTON.dbValue) {
            binding.dragHandle.backgroundTintList = ColorStateList.valueOf(colorPrimary)
            binding.tvCueType.text = ""
            binding.tvCueType.hideView()
        } else if (cue.triggerType == TriggerType.AFTER_PREVIOUS.dbValue) {
            binding.dragHandle.backgroundTintList = ColorStateList.valueOf(colorGray)
            binding.tvCueType.setText(R.string.after_indicator)
            binding.tvCueType.showView()
        } else if (cue.triggerType == TriggerType.WITH_PREVIOUS.dbValue) {
            binding.dragHandle.backgroundTintList = ColorStateList.valueOf(colorGray)
            binding.tvCueType.setText(R.string.with_indicator)
            binding.tvCueType.showView()
        }

        // Only a positive delay shows the indicator; zero hides it.
        binding.delayIndicator.visibility = if (cue.delay > 0) View.VISIBLE else View.GONE

        // handle delay countdown and animation
        val cueState = stateManager.getCueState(cue.cueId)
        // A fresh manager wraps this row's indicator on each bind, whichever view instance is
        // being reused.
        val animationManager = CueListAnimationManager(binding.playingIndicator)
        when (cueState) {
            CueStateManager.CueState.PENDING -> {
                binding.playingIndicator.hideView()
                animationManager.stop()
                binding.countdownBackground.visibility = View.VISIBLE
                binding.delayRemaining.visibility = View.VISIBLE
                // The countdown text comes from delayRemaining, which MainActivity refreshes on
                // each delay progress event before notifying the adapter.
                binding.delayRemaining.text = cue.delayRemaining.toString()
            }
            CueStateManager.CueState.PLAYING -> {
                animationManager.startAnimation(cue, audioCueMap, prefsHelper.cueListAnimations)
                binding.countdownBackground.visibility = View.INVISIBLE
                binding.delayRemaining.visibility = View.INVISIBLE
            }
            CueStateManager.CueState.PAUSED -> {
                binding.countdownBackground.visibility = View.INVISIBLE
                binding.delayRemaining.visibility = View.INVISIBLE
                // Paused rows show a static pause icon instead of the animation.
                binding.playingIndicator.visibility = View.VISIBLE
                binding.playingIndicator.setImageResource(R.drawable.ic_media_pause)
            }
            else -> {
                binding.countdownBackground.visibility = View.INVISIBLE
                binding.delayRemaining.visibility = View.INVISIBLE
                // Inactive rows stop the animation only when the animations preference is on, then
                // hide the indicator.
                if (prefsHelper.cueListAnimations)
                    animationManager.stop()
                binding.playingIndicator.visibility = View.INVISIBLE
            }
        }

        // When locked, the menu icon stays hidden and no listener is set. When unlocked, the click
        // casts the context to MainActivity, so the adapter must be built with that activity as
        // its context.
        if (stateManager.showLocked) {
            binding.menuIcon.visibility = View.INVISIBLE
        } else {
            binding.menuIcon.visibility = View.VISIBLE
            binding.menuIcon.setOnClickListener { (theContext as MainActivity).displayCueListContextDialog(cue) }
        }

        return listItem
    }

    /**
     * Keeps audioCueMap in step when an audio cue is deleted, so targets pointing at it render
     * blank.
     */
    fun removeAudioCue(cue: Cue) {
        audioCueMap.remove(cue.cueId)
    }

    /**
     * Takes effect only on the next getView, so callers invalidate the list views after calling
     * it.
     */
    fun setDisplayTargets(displayTargets: Boolean) {
        this.displayTargets = displayTargets
    }
}
