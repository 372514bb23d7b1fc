package org.valbero.audiocues.ui.about
// TEMP placeholder
class AboutActivity : androidx.appcompat.app.AppCompatActivity()
