/*
 * Tests the Flic button screen under Robolectric by driving it as a user would: open the activity
 * with Bluetooth permissions granted, pair buttons through the scan button, then reach each
 * button's row controls in the RecyclerView and its edit dialog. The first test names a button,
 * gives it click and hold actions, and checks that simulated presses post the matching events on
 * the default EventBus, where Recorder collects them. The second test removes one of two paired
 * buttons, then checks that the stored cue bound to it loses its address and that the remaining
 * row still opens its own dialog. The helpers assume this order: open, then pair, then rowButton
 * or edit.
 */
package org.valbero.audiocues.ui.flicbutton

import android.Manifest
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.flic.flic2libandroid.Flic2Button
import io.flic.flic2libandroid.Flic2Manager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.junit.Before
import org.valbero.audiocues.AppTestSupport
import org.valbero.audiocues.AppTestSupport.idle
import org.valbero.audiocues.R
import org.valbero.audiocues.database.QzDataSource
import org.valbero.audiocues.dialogs.FlicDialog
import org.valbero.audiocues.model.Cue
import org.valbero.audiocues.model.FlicAction
import org.valbero.audiocues.model.Show
import org.valbero.audiocues.util.CueStateManager
import org.valbero.audiocues.util.FlashScreenEvent
import org.valbero.audiocues.util.FlicHelper
import org.valbero.audiocues.util.PauseOrPlayEvent
import org.valbero.audiocues.util.RestartAllCuesEvent
import org.valbero.audiocues.util.RunCueNowEvent

@RunWith(RobolectricTestRunner::class)
class FlicButtonsActivityTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Collects every event posted on the bus it is registered with, in posting order; a subscriber
     * taking Any receives all event types because EventBus delivers events to handlers declared
     * for their supertypes.
     */
    class Recorder {
        val events = mutableListOf<Any>()

        @Subscribe
        fun onEvent(event: Any) {
            events.add(event)
        }
    }

    @Before
    fun setUp() = AppTestSupport.resetProcess()

    private fun open(): FlicButtonsActivity {
        // The permissions are granted before the activity is built, so it already holds them when
        // setup() runs create, start, resume and the rest of the lifecycle.
        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        return Robolectric.buildActivity(FlicButtonsActivity::class.java).setup().get()
    }

    /**
     * Each call pairs one more button and returns the last button in the manager's list, which is
     * taken to be the new one; calling it twice yields two distinct buttons.
     */
    private fun FlicButtonsActivity.pair(): Flic2Button {
        findViewById<Button>(R.id.scanNewButton).performClick()
        idle()
        assertEquals(getString(R.string.scan_wizard_success), findViewById<TextView>(R.id.scanWizardStatus).text)
        return Flic2Manager.getInstance().buttons.last()
    }

    private fun FlicButtonsActivity.rowButton(button: Flic2Button, id: Int): Button {
        val list = findViewById<RecyclerView>(R.id.flicsView)
        // A RecyclerView creates no view holders until it is measured and laid out, and the tall
        // 10000-pixel frame lets every row be bound, so findViewHolderForAdapterPosition does not
        // return null.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 10000)
        // The lookup relies on the rows following the manager's button order; a button missing
        // from the list gives position -1, and the !! below then throws.
        val position = Flic2Manager.getInstance().buttons.indexOf(button)
        return list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(id)
    }

    private fun FlicButtonsActivity.edit(button: Flic2Button): FlicDialog {
        rowButton(button, R.id.button_edit).performClick()
        idle()
        // If earlier dialogs are still attached, the newest FlicDialog is the one returned.
        return supportFragmentManager.fragments.filterIsInstance<FlicDialog>().last()
    }

    @Test
    fun aPairedButtonIsNamedGivenActionsAndItsPressesRunThem() {
        val activity = open()
        val button = activity.pair()

        val dialog = activity.edit(button).requireDialog()
        dialog.findViewById<EditText>(R.id.buttonNameText).setText("Stage left")
        // Spinner positions are set from the enum ordinals, so this relies on the spinner entries
        // being listed in FlicAction declaration order.
        dialog.findViewById<Spinner>(R.id.clickActionSpinner).setSelection(FlicAction.PAUSE_PLAY.ordinal)
        dialog.findViewById<Spinner>(R.id.holdActionSpinner).setSelection(FlicAction.RESTART.ordinal)
        dialog.findViewById<Button>(R.id.btnOk).performClick()
        idle()
        assertEquals("Stage left", button.name)
        assertEquals(FlicAction.PAUSE_PLAY, FlicHelper(context).getClickAction(button.bdAddr))

        // Binding the cue to this button's address with ON_CLICK makes a click run it as well as
        // the click action; updateFlicCueMap must follow the add so the map includes it.
        val cue = Cue(title = "Thunder", flicAddress = button.bdAddr, flicEvent = "ON_CLICK")
        CueStateManager.cueList.add(cue)
        CueStateManager.updateFlicCueMap()
        val recorder = Recorder()
        EventBus.getDefault().register(recorder)
        // The finally block unregisters the recorder and removes the cue, so the shared
        // CueStateManager list and the bus do not carry them into later tests.
        try {
            // Going by the assertions, false gives a click (the PAUSE_PLAY action) and true gives
            // a hold (RESTART).
            button.simulatePress(false)
            idle()
            // Flash events are filtered out so only action and cue events are compared, in order:
            // the pause/play action comes before the cue run.
            assertEquals(listOf(PauseOrPlayEvent::class, RunCueNowEvent::class),
                recorder.events.filter { it !is FlashScreenEvent }.map { it::class })
            // A freshly built RunCueNowEvent is compared with the recorded one, so the check
            // relies on the event comparing by value.
            assertEquals(RunCueNowEvent(cue), recorder.events.last())
            recorder.events.clear()
            button.simulatePress(true)
            idle()
            assertEquals(listOf(RestartAllCuesEvent::class),
                recorder.events.filter { it !is FlashScreenEvent }.map { it::class })
        } finally {
            EventBus.getDefault().unregister(recorder)
            CueStateManager.cueList.remove(cue)
            CueStateManager.updateFlicCueMap()
        }
    }

    @Test
    fun removingAButtonForgetsItClearsItsCuesAndLeavesOtherRowsEditable() {
        val activity = open()
        val first = activity.pair()
        val second = activity.pair()
        val show = Show(showTitle = "Flic show")
        val cue = Cue(showId = show.showId, title = "Bell", flicAddress = first.bdAddr, flicEvent = "ON_HOLD")
        // The show and the cue are written straight to the database; the cue is tied to the first
        // button's hold.
        QzDataSource(context).apply { open(); createShow(show); createCue(cue); close() }
        // The row count is taken before the removal so the shrink by exactly one can be checked.
        val rows = activity.findViewById<RecyclerView>(R.id.flicsView).adapter!!.itemCount

        activity.rowButton(first, R.id.button_remove).performClick()
        idle()
        assertFalse(Flic2Manager.getInstance().buttons.contains(first))
        assertEquals(rows - 1, activity.findViewById<RecyclerView>(R.id.flicsView).adapter!!.itemCount)
        val stored = QzDataSource(context).run { open(); getCueById(cue.cueId).also { close() } }
        assertEquals("", stored.flicAddress)

        // After the removal the second button's index in the manager list has shifted, so this
        // checks that its row still opens a dialog for its own address.
        val dialog = activity.edit(second).requireDialog()
        assertEquals(second.bdAddr, dialog.findViewById<TextView>(R.id.buttonAddressText).text.toString())
    }
}
