// Stand-in for yuku.filechooser.FileChooserActivity (yuku FileChooser library).
// That library is not served by the registry here; written from the calls the app makes.
package yuku.filechooser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A screen listing a folder: a ".." row to the parent folder, then its folders, then its files
 * whose names match the config's pattern. Tapping a folder opens it; tapping a file ends the
 * screen with RESULT_OK and the file's full path (read it with obtainResult). The list is built
 * in code; it uses no resources of its own (the yuku.filechooser.R class in the tree is not used).
 */
public class FileChooserActivity extends Activity {

    private static final String EXTRA_CONFIG = "yuku.filechooser.config";
    private static final String EXTRA_RESULT_PATH = "yuku.filechooser.resultPath";
    private static final String STATE_DIR = "currentDir";
    private static final String PARENT_ROW = "..";

    private FileChooserConfig config;
    private Pattern namePattern;
    private File currentDir;
    private final List<File> rowFiles = new ArrayList<File>();
    private ArrayAdapter<String> adapter;

    public static Intent createIntent(Context context, FileChooserConfig config) {
        Intent intent = new Intent(context, FileChooserActivity.class);
        intent.putExtra(EXTRA_CONFIG, config);
        return intent;
    }

    /**
     * The result of the screen, from the data intent of onActivityResult; null for none.
     */
    public static Result obtainResult(Intent data) {
        if (data == null || !data.hasExtra(EXTRA_RESULT_PATH)) {
            return null;
        }
        Result result = new Result();
        result.firstFilename = data.getStringExtra(EXTRA_RESULT_PATH);
        return result;
    }

    /**
     * What the user picked: firstFilename is the full path of the picked file.
     */
    public static class Result {
        public String firstFilename;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = (FileChooserConfig) getIntent().getSerializableExtra(EXTRA_CONFIG);
        if (config == null) {
            config = new FileChooserConfig();
        }
        if (config.title != null) {
            setTitle(config.title);
        }
        if (config.pattern != null) {
            namePattern = Pattern.compile(config.pattern);
        }

        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onRowClick(position);
            }
        });
        setContentView(listView);

        String dir = savedInstanceState != null ? savedInstanceState.getString(STATE_DIR) : config.initialDir;
        File start = dir == null ? null : new File(dir);
        if (start == null || !start.isDirectory()) {
            start = Environment.getExternalStorageDirectory();
        }
        showDir(start);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_DIR, currentDir.getAbsolutePath());
    }

    private void showDir(File dir) {
        currentDir = dir;
        rowFiles.clear();
        adapter.clear();

        File parent = dir.getParentFile();
        if (parent != null) {
            rowFiles.add(parent);
            adapter.add(PARENT_ROW);
        }

        File[] children = dir.listFiles();
        if (children == null) {
            children = new File[0];
        }
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                rowFiles.add(child);
                adapter.add(child.getName() + "/");
            }
        }
        for (File child : children) {
            if (child.isFile() && (namePattern == null || namePattern.matcher(child.getName()).matches())) {
                rowFiles.add(child);
                adapter.add(child.getName());
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void onRowClick(int position) {
        File picked = rowFiles.get(position);
        if (picked.isDirectory()) {
            showDir(picked);
            return;
        }
        Intent data = new Intent();
        data.putExtra(EXTRA_RESULT_PATH, picked.getAbsolutePath());
        setResult(RESULT_OK, data);
        finish();
    }
}
