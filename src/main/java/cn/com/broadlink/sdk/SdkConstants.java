/*
 * Groups string constants shared in this package: the log tag used by SdkUtils, three key names,
 * module names and two error code and label pairs.
 */
package cn.com.broadlink.sdk;

final class SdkConstants {
    /**
     * Every SdkUtils logging helper writes under this tag.
     */
    protected static final String LOG_TAG = "BROADLINK_LET_SDK_LOG";
    protected static final String LICENSE_KEY = "LET_LICENSE";
    protected static final String CHANNEL_KEY = "LET_CHANNEL";
    protected static final String COMPANY_ID_KEY = "LET_CAMPANYID";

    static final class ModuleConstants {
        public static final String MODULE_LET = "let";
        public static final String MODULE_TEMP = "temp";
        public static final String MODULE_SCRIPT = "script";
        public static final String MODULE_UI = "ui";
        public static final String MODULE_IRCODE = "ircode";
    }

    static final class ErrorConstants {
        /**
         * Error codes are strings, each paired with the label declared right after it.
         */
        public static final String ERROR_CODE_APP_ERROR = "10001";
        public static final String ERROR_LABEL_APP_ERROR = "app error";
        public static final String ERROR_CODE_APP_CRASH = "10002";
        public static final String ERROR_LABEL_APP_CRASH = "app crash";
    }

}
