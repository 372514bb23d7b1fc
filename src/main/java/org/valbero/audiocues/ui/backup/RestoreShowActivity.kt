package org.valbero.audiocues.ui.backup
// TEMP placeholder
class RestoreShowActivity : androidx.appcompat.app.AppCompatActivity()
