/*
 * Turns a show and its cues into pretty-printed JSON and restores such JSON into the database.
 * Restoring replaces any stored show with the same title, writes the show and its cues, then
 * copies each cue's target into storage under the show title.
 */
package org.valbero.audiocues.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;

import org.valbero.audiocues.database.QzDataSource;
import org.valbero.audiocues.exceptions.FileSystemException;
import org.valbero.audiocues.model.Cue;
import org.valbero.audiocues.model.Show;

public class BackupHelper {

    public static String getJson(Show show, List<Cue> cues) {
        // The passed show is changed here: the cues are attached to it so they are written inside
        // the show's JSON.
        show.setCueList(cues);
        GsonBuilder builder = new GsonBuilder();
        builder.setPrettyPrinting();
        Gson gson = builder.create();
        return gson.toJson(show);
    }

    public static boolean restoreShow(Context c, String jsonData, boolean skipCueLimit) {
        Gson gson = new Gson();
        Show show = gson.fromJson(jsonData, Show.class);
        List<Cue> cues = show.getCueList();
        // Unless skipCueLimit is set, a backup with more than 10 cues is refused before anything
        // is written; exactly 10 is accepted.
        if (skipCueLimit == false) {
            if (cues.size() > 10) {
                return false;
            }
        }

        QzDataSource dataSource = new QzDataSource(c);
        dataSource.open();
        // Clearing the old show by title and its cues by id first makes a restore replace the
        // earlier copy rather than add a duplicate.
        dataSource.deleteShowByTitle(show.getShowTitle());
        dataSource.deleteCuesByShowId(show.getShowId());
        dataSource.createShow(show);
        for (Cue cue : cues) {
            dataSource.createCue(cue);
        }
        dataSource.close();

        // copy cue files
        try {
            FileHelper fh = new FileHelper(c);
            for (Cue cue : cues) {
                fh.copyAssetToStorage(c, cue.getTarget(), show.getShowTitle());

            }
        } catch (FileSystemException fe) {
            fe.printStackTrace();
        }
        return true;
    }
}
