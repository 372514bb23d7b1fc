@file:JvmName("BackupShowViewModelKt")

package org.valbero.audiocues.ui.backup

/**
 * Entry name of the JSON show data inside the backup zip.
 */
const val BACKUP_FILE_NAME = "AudioCuesBackup.txt"
