package org.valbero.audiocues.ui.showlist
// TEMP placeholder
class ShowListActivity : androidx.appcompat.app.AppCompatActivity()
