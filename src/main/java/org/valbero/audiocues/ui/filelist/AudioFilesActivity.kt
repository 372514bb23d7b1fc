package org.valbero.audiocues.ui.filelist
// TEMP placeholder
class AudioFilesActivity : androidx.appcompat.app.AppCompatActivity()
