package org.valbero.audiocues.ui.backup
// TEMP placeholder
class BackupShowActivity : androidx.appcompat.app.AppCompatActivity() {
    companion object { fun launch(activity: android.app.Activity, showTitle: String) {} }
}
