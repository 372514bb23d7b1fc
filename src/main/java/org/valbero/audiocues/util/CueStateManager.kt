/*
 * Holds app-wide cue state in a singleton: the loaded cue list, lookup tables built from it, each
 * cue's playback state, the ordered list of cues now sounding, and a progress stream. setShortcuts
 * and updateFlicCueMap build the shortcut and button-event tables from cueList, so they must run
 * again after cueList changes. activeCueIndex points into activeAudioCues and is shifted down as
 * entries are removed. Progress reports go in through updateProgress and are observed through
 * progressFlow.
 */
package org.valbero.audiocues.util

import java.util.Collections
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.valbero.audiocues.model.Cue
import org.valbero.audiocues.model.VolumeLevels

object CueStateManager {
    val cueList: MutableList<Cue> = mutableListOf()
    val cueMap: MutableMap<String, Int> = mutableMapOf()
    val flicCues: MutableMap<String, Cue> = mutableMapOf()

    /**
     * Each single call is synchronized; order is insertion order, and addActiveAudioCue keeps out
     * duplicates.
     */
    private val activeAudioCuesList = Collections.synchronizedList(mutableListOf<String>())
    private val cueStateMap: MutableMap<String, CueState> = mutableMapOf()
    private val shortcutsMap: MutableMap<Int, String> = mutableMapOf()

    /**
     * Index into activeAudioCues; addActiveAudioCue turns -1 into 0.
     */
    var activeCueIndex = 0

    var copiedLevels: VolumeLevels? = null
    var showLocked = false

    private val _progressFlow = MutableStateFlow(ProgressReport("", 0, 0))
    val progressFlow: StateFlow<ProgressReport> = _progressFlow

    fun addActiveAudioCue(cueId: String) {
        if (!activeAudioCuesList.contains(cueId)) {
            activeAudioCuesList.add(cueId)
            // With -1 meaning no selection, the first cue added becomes selected at index 0.
            if (activeCueIndex == -1) {
                activeCueIndex = 0
            }
        }
    }

    fun clearCueStates() {
        cueStateMap.clear()
        activeAudioCuesList.clear()
    }

    /**
     * Returns the live list itself, so callers see later additions and removals.
     */
    val activeAudioCues: List<String> get() = activeAudioCuesList

    fun getCueState(cueId: String): CueState {
        // Cues never set, or cleared by clearCueStates, report INACTIVE.
        return if (cueStateMap.containsKey(cueId)) {
            cueStateMap[cueId]!!
        } else {
            CueState.INACTIVE
        }
    }

    fun getFlicEventCue(buttonAddress: String, event: String) : Cue? {
        // Key format matches the one updateFlicCueMap builds.
        val flicEventKey = "$buttonAddress:$event"
        return flicCues[flicEventKey]
    }

    fun getShortcutCueId(keyCode: Int): String? {
        return if (shortcutsMap.containsKey(keyCode)) {
            shortcutsMap[keyCode]
        } else {
            null
        }
    }

    fun isShortcutAssigned(keyCode: Int): Boolean {
        return shortcutsMap.containsKey(keyCode)
    }

    fun removeActiveAudioCue(cueId: String?) {
        if (cueId == null) {
            return
        }
        if (activeAudioCuesList.contains(cueId)) {
            // Adjust activeCueIndex if removing a cue at or before it
            val idx = activeAudioCuesList.indexOf(cueId)
            // Example: list [a,b,c] with activeCueIndex 2; removing b at index 1 gives 1, still
            // pointing at c; removing c gives 1, the new last entry. The index never drops below
            // 0.
            if (activeCueIndex >= idx && activeCueIndex > 0) {
                activeCueIndex--
            }
            try {
                activeAudioCuesList.remove(cueId)
            } catch (e: Exception) {
               // ignore
            }

        }
    }

    fun setCueState(cueId: String?, state: CueState) {
        if (cueId != null) {
            cueStateMap[cueId] = state
        }
    }

    fun setShortcut(keystroke: Int, cueId: String) {
        // -1 clears the first key found for cueId; returning right after the removal stops
        // iteration over the changed key set.
        if (keystroke == -1) {
            // Remove the existing shortcut for this cueId
            for (keyToRemove in shortcutsMap.keys) {
                if (shortcutsMap[keyToRemove]!! == cueId) {
                    shortcutsMap.remove(keyToRemove)
                    return
                }
            }
        } else {
            // Add or replace the shortcut
            shortcutsMap[keystroke] = cueId
        }
    }

    fun setShortcuts() {
        shortcutsMap.clear()
        // -1 means no shortcut; if two cues share a key, the later one in cueList wins.
        for (cue in cueList) {
            if (cue.shortcut != -1) {
                shortcutsMap[cue.shortcut] = cue.cueId
            }
        }
    }

    fun updateFlicCueMap() {
        flicCues.clear()
        for (cue in cueList) {
            // Only cues with both address and event set are indexed; a later cue with the same
            // pair overwrites an earlier one.
            if (cue.flicAddress.isNotEmpty() && cue.flicEvent.isNotEmpty()) {
                val flicEventKey = "${cue.flicAddress}:${cue.flicEvent}"
                flicCues[flicEventKey] = cue
            }
        }
    }

    fun updateProgress(report: ProgressReport) {
        // Collectors of progressFlow receive only the latest value.
        _progressFlow.value = report
    }

    enum class CueState {
        INACTIVE,
        PENDING,
        PREPARED,
        PLAYING,
        PAUSED
    }
}
