/*
 * Shows a read-only summary of one cue that arrives through the fragment arguments. newInstance
 * puts the cue in a bundle, onCreate reads it back into theCue, and onCreateView inflates the
 * binding before filling it in displayCueDetails. Fade, stop, go-to and pause/play cues name their
 * target cue by looking it up in the activity-scoped MainViewModel. A caller can refresh only the
 * volume line later through updateVolumeDisplay, but only while the view exists.
 */
package org.valbero.audiocues.ui.main

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import org.valbero.audiocues.R
import org.valbero.audiocues.databinding.FragmentCueDetailsBinding
import org.valbero.audiocues.model.Cue
import org.valbero.audiocues.model.TriggerType
import org.valbero.audiocues.util.FlicHelper
import org.valbero.audiocues.util.ShortcutsHelper
import org.valbero.audiocues.util.StringHelper
import org.valbero.audiocues.util.getParcelableCue

class CueDetailsFragment : Fragment() {

    private var _binding: FragmentCueDetailsBinding? = null
    /**
     * Stays null when there are no arguments or newInstance got null. In that case
     * displayCueDetails leaves the inflated layout unchanged.
     */
    private var theCue: Cue? = null

    /**
     * Throws outside the window between onCreateView and onDestroyView, because _binding is null
     * there.
     */
    private val binding get() = _binding!!
    private val viewModel: MainViewModel by activityViewModels()

    companion object {
        private const val ARG_CUE_KEY = "arg_cue_key"

        // A null cue is still stored under ARG_CUE_KEY. The fragment then shows no cue-specific
        // data.
        fun newInstance(cue: Cue?): CueDetailsFragment {
            return CueDetailsFragment().apply {
                arguments = bundleOf(ARG_CUE_KEY to cue)
            }
        }
    }

    private fun displayCueDetails() {
        val cue = theCue
        if (cue != null) {
            // For example, cueNumber "3" and title "Intro" give "3 - Intro". An empty or null
            // cueNumber shows the title alone.
            val title = if (TextUtils.isEmpty(cue.cueNumber)) {
                cue.title
            } else {
                String.format("%s - %s", cue.cueNumber, cue.title)
            }
            binding.tvTitle.text = title

            when (cue.type) {
                Cue.CUE_TYPE_AUDIO -> {
                    binding.tvTarget.text = cue.target
                    // The duration is converted with toInt before it is formatted as a time.
                    binding.tvDuration.text = StringHelper.formattedTime(cue.duration.toInt())
                    binding.tvStartAt.text = getString(R.string.percent_seconds, cue.startTime)
                    binding.tvStopAt.text = getString(R.string.percent_seconds, cue.stopTime)
                    binding.tvFadeInDuration.text = getString(R.string.percent_seconds, cue.fadeInDuration)
                    binding.tvFadeOutDuration.text = getString(R.string.percent_seconds, cue.fadeOutDuration)
                    // The INFINITE_LOOP value shows a localized label instead of the raw count.
                    if (cue.loopTimes == Cue.INFINITE_LOOP) {
                        binding.tvPlayTimes.text = getString(R.string.infinite_loop)
                    } else {
                        binding.tvPlayTimes.text = cue.loopTimes.toString()
                    }
                    // Each branch sets only some of the groups. Because the binding is inflated
                    // fresh for each view, any group a branch skips keeps its visibility from the
                    // layout file.
                    binding.startAtGroup.visibility = View.VISIBLE
                    binding.playTimesGroup.visibility = View.VISIBLE
                    binding.stopTargetGroup.visibility = View.GONE
                    binding.fadeInDurationGroup.visibility = View.VISIBLE

                    binding.tvFlicEvent.text = FlicHelper.getEventString(requireContext(), cue)
                }

                Cue.CUE_TYPE_FADE -> {
                    binding.tvTarget.text = getString(R.string.unknown)
                    // The target shows the "unknown" label unless the id is non-empty and the view
                    // model finds a matching cue.
                    if (cue.target.isNotEmpty()) {
                        val target = viewModel.getCueById(cue.target)
                        if (target != null) {
                            binding.tvTarget.text = StringHelper.getTargetCueLabel(target)
                        }
                    }
                    // Unlike audio cues, the fade duration is shown as the raw value and is not
                    // time-formatted.
                    binding.tvDuration.text = cue.duration.toString()
                    // stopTarget is an integer flag, and only the value 1 checks the box.
                    binding.cbStopTarget.isChecked = (cue.stopTarget == 1)
                    binding.startAtGroup.visibility = View.GONE
                    binding.playTimesGroup.visibility = View.GONE
                    binding.stopTargetGroup.visibility = View.VISIBLE
                    binding.fadeInDurationGroup.visibility = View.GONE
                    binding.flicLayout.visibility = View.GONE
                }

                Cue.CUE_TYPE_STOP, Cue.CUE_TYPE_GO_TO, Cue.CUE_TYPE_PAUSE_PLAY -> {
                    binding.tvTarget.text = getString(R.string.unknown)
                    if (cue.target.isNotEmpty()) {
                        val target = viewModel.getCueById(cue.target)
                        if (target != null) {
                            binding.tvTarget.text = StringHelper.getTargetCueLabel(target)
                        }
                    }
                    binding.durationLayout.visibility = View.GONE
                    binding.cbStopTarget.isChecked = (cue.stopTarget == 1)
                    binding.startAtGroup.visibility = View.GONE
                    binding.stopAtGroup.visibility = View.GONE
                    binding.playTimesGroup.visibility = View.GONE
                    binding.stopTargetGroup.visibility = View.GONE
                    binding.fadeInDurationGroup.visibility = View.GONE
                    binding.fadeOutDurationGroup.visibility = View.GONE
                    binding.flicLayout.visibility = View.GONE

                    // Only go-to cues show the play-target row, and playNow == 1 checks its box.
                    if (cue.type == Cue.CUE_TYPE_GO_TO) {
                        binding.playTargetLayout.visibility = View.VISIBLE
                        binding.cbPlayNow.isChecked = (cue.playNow == 1)
                    }
                }
            }

            // Common values
            binding.tvVolume.text = getString(R.string.volume_info, cue.masterVolume, cue.leftVolume, cue.rightVolume)

            // triggerType is compared with each TriggerType's dbValue. Any other stored value
            // shows the literal "Undefined".
            binding.tvTrigger.text = when (cue.triggerType) {
                TriggerType.ON_GO_BUTTON.dbValue -> TriggerType.ON_GO_BUTTON.toString()
                TriggerType.WITH_PREVIOUS.dbValue -> TriggerType.WITH_PREVIOUS.toString()
                TriggerType.AFTER_PREVIOUS.dbValue -> TriggerType.AFTER_PREVIOUS.toString()
                else -> "Undefined"
            }
            binding.tvDelay.text = getString(R.string.percent_seconds, cue.delay)
            // The shortcut stored on the cue is turned into a readable key-stroke name by the
            // helper instance for this context.
            ShortcutsHelper.getInstance(requireContext()).run {
                binding.tvShortcut.text = getKeyStrokeName(cue.shortcut)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If there are no arguments, theCue stays null.
        arguments?.run {
            theCue = getParcelableCue(ARG_CUE_KEY)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentCueDetailsBinding.inflate(inflater, container, false)
        // This must come after _binding is assigned, because displayCueDetails reads binding.
        displayCueDetails()
        return binding.root
    }

    override fun onDestroyView() {
        // Clearing the binding stops the fragment, which can outlive its view, from holding
        // destroyed views.
        _binding = null
        super.onDestroyView()
    }

    fun updateVolumeDisplay(master: Int, left: Int, right: Int) {
        // Uses the same volume_info string as displayCueDetails. It throws if called after
        // onDestroyView.
        binding.tvVolume.text = String.format(getString(R.string.volume_info), master, left, right)
    }
}
