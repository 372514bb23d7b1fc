package org.valbero.audiocues.ui.settings
// TEMP placeholder
class SettingsActivity : androidx.appcompat.app.AppCompatActivity()
