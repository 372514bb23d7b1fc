// Stand-in for obfuscated outside code (u12b.ueduec.bi) whose work cannot be seen. MainActivity
// calls bi.b(this) first in onCreate and ignores any result; this stand-in does nothing, so
// onCreate goes on.
package u12b.ueduec;

import android.app.Activity;

public final class bi {
    private bi() {
    }

    /** Does nothing. */
    public static void b(Activity activity) {
    }
}
