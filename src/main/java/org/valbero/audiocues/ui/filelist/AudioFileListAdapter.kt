package org.valbero.audiocues.ui.filelist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import org.valbero.audiocues.R
import org.valbero.audiocues.databinding.FileListItemBinding
import org.valbero.audiocues.model.AudioFile

/* Custom list adapter that is used to display audio files along
*  with icon buttons. Clicks on an item's buttons are passed on to the
*  FileListItemListener together with the file of that item.
*/
class AudioFileListAdapter(private val mContext: Context, private val fileList: MutableList<AudioFile>) :
    ArrayAdapter<AudioFile>(mContext, R.layout.file_list_item, fileList) {

    /**
     * The context must implement FileListItemListener, or this cast throws ClassCastException when
     * the adapter is built.
     */
    private val itemListener: FileListItemListener = mContext as FileListItemListener

    interface FileListItemListener {
        fun displayContextMenu(audioFile: AudioFile)
        fun onFileSelect(audioFile: AudioFile): Boolean
    }

    private fun getRootView(parent: ViewGroup): View {
        val inflater: LayoutInflater =
            mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        return inflater.inflate(R.layout.file_list_item, parent, false)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Rows are recycled, so the text, icon and listeners below are reset for every position
        // instead of keeping an earlier file's values.
        val itemView = convertView ?: getRootView(parent)
        val binding = FileListItemBinding.bind(itemView)

        val audioFile = fileList[position]
        binding.fileNameText.text = audioFile.fileName

        val iconResource =
            if (audioFile.selected) R.drawable.ic_check
            else R.drawable.ic_type_audio  // Audio icon when the file is not selected

        binding.actionButton.setImageResource(iconResource)
        binding.actionButton.contentDescription = "Select file ${audioFile.fileName}"

        // Set listeners
        binding.menuIcon.setOnClickListener {
            itemListener.displayContextMenu(audioFile) }
        // A long press and the action button both go to onFileSelect; its result tells the view
        // whether the long click was consumed.
        itemView.setOnLongClickListener {
            itemListener.onFileSelect(audioFile)
        }
        binding.actionButton.setOnClickListener {
            itemListener.onFileSelect(audioFile)
        }
        return itemView
    }
}
