/*
 * Acts as a short-lived bridge between a caller and the system document picker. The
 * requested_action extra selects restore, backup or download, and onCreate launches the matching
 * picker straight away. The picker's answer comes back through onActivityResult. For a restore,
 * the chosen text file is read into the restore_content extra of this activity's own intent, which
 * is returned as the result. For a backup, the string kept in jsonBackup is written to the chosen
 * document and success or cancellation is reported. A non-OK picker result finishes the activity
 * without setting a result explicitly.
 */
package org.valbero.audiocues.ui.backup;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.valbero.audiocues.R;
import org.valbero.audiocues.util.Constants;

/**
 * Backup activity for import and export of data.
 */

public class BackupActivity extends AppCompatActivity {

    /**
     * These extra keys are public because callers supply the backup text under one and read the
     * restored text under the other.
     */
    public static final String BACKUP_CONTENT_KEY = "backup_content";
    public static final String RESTORE_CONTENT_KEY = "restore_content";

    /**
     * These codes tell apart the three picker requests when their results arrive in
     * onActivityResult.
     */
    private static final int OPEN_REQUEST_CODE = 1001;
    private static final int SAVE_REQUEST_CODE = 1002;
    private static final int DOWNLOAD_REQUEST_CODE = 1003;

    private static final String ACTION_DOWNLOAD = "action_download";
    private static final String ALLOW_MULTIPLE = "allow_multiple_key";
    public static final String ACTION_BACKUP = "action_backup";
    public static final String ACTION_RESTORE = "action_restore";
    public static final String REQUESTED_ACTION = "requested_action";

    /**
     * jsonBackup and showTitle are filled only on the backup path in onCreate, and saveBackup and
     * writeFileContent read them later.
     */
    private String jsonBackup;
    private String showTitle;
    private boolean multipleDownloads;

    public BackupActivity() {
        // Required empty public constructor
    }

    /**
     * Starts the download path, which has no data extras, and passes along whether the picker may
     * return several files.
     */
    public static void startActivity(Activity parent, int requestCode, boolean allowMultipleDownloads) {
        Intent intent = new Intent(parent, BackupActivity.class)
                .putExtra(REQUESTED_ACTION, ACTION_DOWNLOAD)
                .putExtra(ALLOW_MULTIPLE, allowMultipleDownloads);
        parent.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup);

        // The placeholder fragment is added only on first creation; after a recreation the
        // fragment manager restores it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.backupContainer, new PlaceholderFragment())
                    .commit();
        }

        Intent intent = getIntent();
        if (!intent.hasExtra(REQUESTED_ACTION)) throw new AssertionError("Expected action request not found");
        Bundle extras = intent.getExtras();
        if (extras == null) throw new AssertionError("Extras not found");
        String action = extras.getString(REQUESTED_ACTION);
        // When the extra is missing this defaults to true, so a picker launched without it allows
        // multiple selection.
        multipleDownloads = extras.getBoolean(ALLOW_MULTIPLE, true);
        if (action == null) throw new AssertionError();
        switch (action) {
            case ACTION_RESTORE:
                getBackupContent();
                break;
            case ACTION_BACKUP:
                // A backup request must carry the content to save; the show title is optional and
                // is read without a check.
                if (!getIntent().hasExtra(BACKUP_CONTENT_KEY))
                    throw new AssertionError("Expected extra with key " + BACKUP_CONTENT_KEY);
                jsonBackup = extras.getString(BACKUP_CONTENT_KEY);
                showTitle = extras.getString(Constants.SHOW_TITLE_KEY);
                saveBackup();
                break;
            case ACTION_DOWNLOAD:
                downloadAudioFile();
                break;
            default:
                // do nothing
        }
    }


    /**
     * Get file content to restore
     */
    private void getBackupContent() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        // filter to only show result that can be "opened"
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        // search for all documents with the MIME type "text/plain"
        intent.setType("text/plain");
        startActivityForResult(intent, OPEN_REQUEST_CODE);
    }

    /**
     * Identify where to save backup
     */
    private void saveBackup() {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        // filter to only show result that can be "opened"
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        // create the document with the MIME type "text/plain"
        intent.setType("text/plain");
        // The suggested file name is the show title plus .txt, so a show called Act One is offered
        // as Act One.txt.
        intent.putExtra(Intent.EXTRA_TITLE, showTitle + ".txt");
        startActivityForResult(intent, SAVE_REQUEST_CODE);
    }

    /**
     * Pick audio file(s) to download
     */
    private void downloadAudioFile() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType("*/*")
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multipleDownloads);
        startActivityForResult(intent, DOWNLOAD_REQUEST_CODE);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // A cancelled or failed picker ends this activity at once, whatever the request was.
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }

        switch (requestCode) {
            case OPEN_REQUEST_CODE:
                // The result data contains a URI for the document or directory that
                // the user selected.
                if (resultData != null) {
                    Uri uri = resultData.getData();
                    Toast.makeText(this, "Downloading backup file", Toast.LENGTH_SHORT).show();
                    try {
                        String contents = readFileContent(uri);
                        // The text is put on this activity's own launch intent, which then serves
                        // as the result intent for the caller.
                        getIntent().putExtra(RESTORE_CONTENT_KEY, contents);
                        setResult(RESULT_OK, getIntent());
                        finish();
                    } catch (IOException e) {
                        e.printStackTrace();
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                }
                break;
            case SAVE_REQUEST_CODE:
                // A save without a returned document counts as cancelled, and both save branches
                // finish the activity afterwards.
                if (resultData == null) {
                    setResult(RESULT_CANCELED);
                } else {
                    Uri uri = resultData.getData();
                    setResult(writeFileContent(uri) ? RESULT_OK : RESULT_CANCELED);
                }
                finish();
                break;
            // Download results take no action here and do not finish the activity.
            case DOWNLOAD_REQUEST_CODE:
            default:
                // do nothing
        }
    }


    /**
     * Write string content to file
     *
     * @param uriToWrite file uri
     * @return whether the content was written
     */
    private boolean writeFileContent(Uri uriToWrite) {
        // The document is opened in write mode, and both the descriptor and the stream are closed
        // by try-with-resources.
        try (ParcelFileDescriptor pfd = this.getApplicationContext().getContentResolver().
                openFileDescriptor(uriToWrite, "w")) {
            try (FileOutputStream fileOutputStream =
                         new FileOutputStream(pfd.getFileDescriptor())) {
                // The string is encoded with the platform default charset.
                fileOutputStream.write((jsonBackup.getBytes()));
            }
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Read file content uri and return as string
     */
    private String readFileContent(Uri uriToRead) throws IOException {
        try (InputStream inputStream =
                this.getApplicationContext().getContentResolver().openInputStream(uriToRead)) {
            if (inputStream == null) throw new AssertionError();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder stringBuilder = new StringBuilder();
            String currentline;
            // readLine drops each line ending and a newline is appended after it, so a\r\nb comes
            // back as a\nb\n.
            while ((currentline = reader.readLine()) != null) {
                stringBuilder.append(currentline).append("\n");
            }
            return stringBuilder.toString();
        }
    }
}
