package com.twofortyfouram.spackle;

/**
 * The resource IDs for this library.
 */
public final class R {
    private R() {
        /** no instances */
    }

    public static final class string {
        private string() {
            /** no instances */
        }

        /**
         * Logging tag.
         */
        public static final int com_twofortyfouram_log_tag = 0x7f10006f;
    }

    public static final class bool {
        private bool() {
            /** no instances */
        }

        /**
         * Whether {@code com.twofortyfouram.log} will output at debug level.
         */
        public static final int com_twofortyfouram_log_is_debug = 0x7f050003;
    }
}
