/*
 * A fragment that only shows the fragment_backup layout, inflated without attaching it to the
 * container, as a fragment's view requires.
 */
package org.valbero.audiocues.ui.backup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import org.valbero.audiocues.databinding.FragmentBackupBinding

class PlaceholderFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentBackupBinding.inflate(inflater, container, false).root
}
