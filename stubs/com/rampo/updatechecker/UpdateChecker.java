// Stand-in for rampo UpdateChecker (com.rampo.updatechecker.UpdateChecker), which compares the
// installed version with the app store's. The store can't be reached here, so the check always
// finds no update and shows no notice.
package com.rampo.updatechecker;

import android.app.Activity;

import com.rampo.updatechecker.notice.Notice;

public class UpdateChecker {
    private static Notice sNotice = Notice.DIALOG;

    /**
     * Ignores the activity the real checker shows notices in.
     */
    public UpdateChecker(Activity activity) {
    }

    public static void setNotice(Notice notice) {
        sNotice = notice;
    }

    /** Runs the check: no newer version is found, so nothing is shown. */
    public static void start() {
    }
}
