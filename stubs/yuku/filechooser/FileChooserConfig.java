// Stand-in for yuku.filechooser.FileChooserConfig (yuku FileChooser library).
// That library is not served by the registry here; written from the calls the app makes.
package yuku.filechooser;

import java.io.Serializable;

/**
 * What FileChooserActivity shows: the folder it opens in, its title, and a regular expression
 * the shown file names must match (folders always show). Mode.Open picks one existing file.
 */
public class FileChooserConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum Mode {
        Open
    }

    public Mode mode;
    public String initialDir;
    public String title;
    public String pattern;
}
