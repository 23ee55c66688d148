// Stand-in for rampo UpdateChecker's notice kinds (com.rampo.updatechecker.notice.Notice).
package com.rampo.updatechecker.notice;

public enum Notice {
    DIALOG, NOTIFICATION
}
