/*
 * Lists every show, opens one by returning its id, and runs rename, duplicate and delete through
 * dialogs. Tapping a row's menu icon stores that show as the view model's pendingShow before the
 * context dialog opens, and every later dialog answer acts on that show. Duplicating is limited by
 * BillingHelper's show limit, which can lead to a purchase that is confirmed through the same
 * yes/no handler.
 */
package org.valbero.audiocues.ui.showlist

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import org.valbero.audiocues.R
import org.valbero.audiocues.databinding.ActivityShowListBinding
import org.valbero.audiocues.databinding.ShowListItemBinding
import org.valbero.audiocues.dialogs.EditTextDialog
import org.valbero.audiocues.dialogs.ShowListContextDialog
import org.valbero.audiocues.dialogs.YesNoDialog
import org.valbero.audiocues.model.Show
import org.valbero.audiocues.util.BillingHelper
import org.valbero.audiocues.util.CONFIRM_PURCHASE_UNLIMITED
import org.valbero.audiocues.util.PreferencesHelper
import org.valbero.audiocues.util.SHOW_ID_KEY
import org.valbero.audiocues.util.UIHelper

/**
 * Shows are loaded and observed through the view model; the only result this screen sets is
 * RESULT_OK carrying a show id.
 */
class ShowListActivity : AppCompatActivity(), ShowListContextDialog.ShowListContextDialogListener,
    EditTextDialog.EditTextDialogListener, YesNoDialog.YesNoDialogListener, BillingHelper.BillingHelperClient {

    private lateinit var binding: ActivityShowListBinding
    private lateinit var viewModel: ShowListViewModel
    private lateinit var billingHelper: BillingHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        billingHelper = BillingHelper(this)
        binding = ActivityShowListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        viewModel = ViewModelProvider(this)[ShowListViewModel::class.java]
        viewModel.allShows.observe(this) { binding.listView.adapter = ShowAdapter(it) }
        viewModel.statusMessage.observe(this) { UIHelper.displayUserMessage(binding.coordinatorLayout, it) }
        // MainActivity closes the show when it gets no show back and the stored id is empty.
        viewModel.showDeleted.observe(this) {
            val prefsHelper = PreferencesHelper.getInstance(this)
            // Only deleting the currently open show clears the stored id and title; other
            // deletions leave preferences unchanged.
            if (it.showId == prefsHelper.currentShowId) {
                prefsHelper.currentShowId = ""
                prefsHelper.currentShowTitle = ""
            }
        }
        // Tapping the row itself opens the show; the context actions are reached through the row's
        // menu icon.
        binding.listView.setOnItemClickListener { parent, _, position, _ ->
            openShow(parent.getItemAtPosition(position) as Show)
        }
        viewModel.getAllShows()
    }

    private fun openShow(show: Show) {
        setResult(RESULT_OK, Intent().putExtra(SHOW_ID_KEY, show.showId))
        finish()
    }

    override fun onContextDialogSelect(selected: String) {
        // pendingShow must already be set by a menu icon tap, which happens before this dialog is
        // shown.
        val title = viewModel.pendingShow.showTitle
        when (selected) {
            ShowListContextDialog.ACTION_OPEN -> openShow(viewModel.pendingShow)
            ShowListContextDialog.ACTION_RENAME -> EditTextDialog.newInstance(getString(R.string.rename), title)
                .show(supportFragmentManager, "rename_show_dialog")
            // A copy is a new show, so it must fit within the allowed show count.
            ShowListContextDialog.ACTION_DUPLICATE -> if (billingHelper.okToAddShow(viewModel.showCount)) {
                EditTextDialog.newInstance(getString(R.string.duplicate), title)
                    .show(supportFragmentManager, "duplicate_show_dialog")
            } else {
                billingHelper.askAboutUnlimited()
            }
            ShowListContextDialog.ACTION_DELETE -> YesNoDialog.display(supportFragmentManager,
                getString(R.string.delete), getString(R.string.delete_show_prompt, title), "confirm_delete_show_dialog")
        }
    }

    override fun onEditTextDialogOK(text: String, tag: String?) {
        // The tag tells rename from duplicate; both act on pendingShow with the entered title.
        when (tag) {
            "rename_show_dialog" -> viewModel.renamePendingShow(this, text)
            "duplicate_show_dialog" -> viewModel.duplicatePendingShow(this, text)
        }
    }

    override fun onYesNoDialogResponse(response: Boolean, tag: String?) {
        if (!response) return
        // Any yes that is not the purchase confirmation deletes the pending show, so the delete
        // dialog's tag is never checked.
        if (tag == CONFIRM_PURCHASE_UNLIMITED) billingHelper.purchaseUnlimitedProduct(this) else viewModel.deletePendingShow()
    }

    /**
     * Reports the purchase outcome in the coordinator layout.
     */
    override fun notifyUnlimitedPurchased(success: Boolean) = UIHelper.displayUserMessage(binding.coordinatorLayout,
        if (success) R.string.unlimited_successfully_purchased else R.string.purchase_cancelled)

    override fun notifyUnlimitedConsumed(success: Boolean) {}

    private inner class ShowAdapter(shows: List<Show>) : ArrayAdapter<Show>(this, 0, shows) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Reuses a recycled row by binding to it and inflates one only when none is given; the
            // 0 resource id is never used because getView is overridden.
            val row = convertView?.let { ShowListItemBinding.bind(it) }
                ?: ShowListItemBinding.inflate(layoutInflater, parent, false)
            val show = getItem(position)!!
            row.tvShowName.text = show.showTitle
            row.menuIcon.setOnClickListener {
                // Records the row's show before the dialog opens, since the dialog itself only
                // receives the title.
                viewModel.pendingShow = show
                ShowListContextDialog.newInstance(show.showTitle).show(supportFragmentManager, "show_list_context_dialog")
            }
            return row.root
        }
    }
}
