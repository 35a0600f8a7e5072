package yuku.filechooser;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int filechooser_file = 2131230905;
        public static final int filechooser_folder = 2131230906;
        public static final int filechooser_up = 2131230907;
        public static final int ic_launcher = 2131230942;
    }

    public static final class id {
        private id() {
        }

        public static final int filechooser_bOk = 2131296566;
        public static final int filechooser_bottombar = 2131296567;
        public static final int filechooser_lPath = 2131296568;
        public static final int filechooser_lsFile = 2131296569;
        public static final int filechooser_tree = 2131296570;
    }

    public static final class layout {
        private layout() {
        }

        public static final int filechooser_activity_filechooser = 2131492952;
        public static final int filechooser_activity_folderchooser = 2131492953;
    }

    public static final class string {
        private string() {
        }

        public static final int filechooser_cancel = 2131755197;
        public static final int filechooser_ok = 2131755198;
        public static final int filechooser_parent_folder = 2131755199;
    }

    public static final class style {
        private style() {
        }

        public static final int AppBaseTheme = 2131820568;
        public static final int AppTheme = 2131820569;
    }
}
