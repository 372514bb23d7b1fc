package org.valbero.audiocues.ui.editcue
// TEMP placeholder
class CueEditActivity : androidx.appcompat.app.AppCompatActivity()
