/*
 * A set of static helpers used across the app. They parse split-file part names, clean up external
 * storage and report free space, switch the locale, show alert dialogs and build intents. They
 * also load game controller and profile definitions, either from compiled XML resources or from a
 * serialized file on external storage. The name lookups are built on the XML readers and re-parse
 * the whole resource on every call. No state is kept between calls.
 */
package com.calvetix.common.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.StatFs;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.calvetix.common.bean.ArowsButton;
import com.calvetix.common.bean.GameButton;
import com.calvetix.common.bean.GameController;
import com.calvetix.common.bean.GameProfile;
import com.cytario.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HelperUtil {
    /**
     * Tag for the file loader's debug messages; the IO-failure path appends 1 to it, giving
     * "devtrace1".
     */
    private static final String TAG = "devtrace";

    /**
     * Returns everything before the first "_part_", e.g. "song.mp3_part_3_10" gives "song.mp3". A
     * name without the marker makes indexOf return -1, and substring then throws.
     */
    public static String getFileDestName(String fileName) {
        return fileName.substring(0, fileName.indexOf("_part_"));
    }

    /**
     * Reads the field right after "_part_" and before the next underscore. For
     * "song.mp3_part_3_10" the suffix is "3_10", the split gives ["3","10"] and the result is 3.
     * Any parse or index failure returns -1 instead of throwing.
     */
    public static int getFileCurrentPartNo(String fileName) {
        int retVal = -1;
        try {
            String partSuffix = fileName.substring(fileName.indexOf("_part_") + 6);
            String[] partNumbers = partSuffix.split("_");
            retVal = Integer.parseInt(partNumbers[0]);
        } catch (Exception e) {
            retVal = -1;
            e.printStackTrace();
        }
        return retVal;
    }

    /**
     * Parses the same way as getFileCurrentPartNo but takes the second field, so
     * "song.mp3_part_3_10" gives 10. Nothing is caught here, so a name with fewer than two numeric
     * fields after the marker throws.
     */
    public static int getFileMax(String fileName) {
        String partSuffix = fileName.substring(fileName.indexOf("_part_") + 6);
        String[] partNumbers = partSuffix.split("_");
        return Integer.parseInt(partNumbers[1]);
    }

    /**
     * Matches the substring "mp3_part" anywhere in the name, which is narrower than the "_part_"
     * marker the other helpers split on.
     */
    public static boolean isFilePart(String fileName) {
        return fileName.contains("mp3_part");
    }

    /**
     * Keeps the text after the last slash. A path with no slash gives lastIndexOf -1, and the
     * whole string comes back.
     */
    public static String getFilePartName(String filePath) {
        int index = filePath.lastIndexOf("/");
        return filePath.substring(index + 1);
    }

    /**
     * Cuts at "part_" rather than "_part_", so the underscore before it stays:
     * "song.mp3_part_3_10" gives "song.mp3_".
     */
    public static String getFilePartsContainer(String fileName) {
        return fileName.substring(0, fileName.indexOf("part_"));
    }

    /**
     * Returns free bytes on the primary external storage. Both StatFs values are ints, so they are
     * widened to double before multiplying: 1,000,000 blocks of 4096 bytes is 4,096,000,000, which
     * is past the int range.
     */
    public static double getFreeSpace() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return (double) stat.getAvailableBlocks() * (double) stat.getBlockSize();
    }

    /**
     * Deletes a directory tree depth first, children before the folder itself, because File.delete
     * removes only empty directories. If the argument is not an existing directory, or storage is
     * not mounted, nothing happens.
     */
    public static void deleteFolder(File folder) {
        if (folder != null && folder.exists() && folder.isDirectory()) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File[] files = folder.listFiles();
                for (File insideFile : files) {
                    // For a plain file this call returns at once and the delete below removes it;
                    // for a subfolder it empties that subfolder first.
                    deleteFolder(insideFile);
                    insideFile.delete();
                }
                folder.delete();
            }
        }
    }

    /**
     * Returns the language's display name, lowercased, not its code: "english" rather than "en"
     * when the default locale is English.
     */
    public static String getLocale(Context context) {
        return context.getResources().getConfiguration().locale.getDisplayLanguage().toLowerCase();
    }

    /**
     * Empties the mp3 cache folder on external storage. Plain files are deleted directly and
     * subfolders through deleteFolder; the cache folder itself is kept.
     */
    public static void deleteMp3CacheFiles() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File folder = new File(Environment.getExternalStorageDirectory(), "/Android/data/com.cytario/cache/mp3");
            if (folder.exists()) {
                for (File mp3File : folder.listFiles()) {
                    if (mp3File.isFile()) {
                        mp3File.delete();
                    } else {
                        deleteFolder(mp3File);
                    }
                }
            }
        }
    }

    /**
     * Writes the locale into the current Configuration of this Resources and reapplies it, so
     * later string and layout lookups through it use the new locale.
     */
    public static void changeLocale(Context context, Locale locale) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        Configuration conf = context.getResources().getConfiguration();
        conf.locale = locale;
        context.getResources().updateConfiguration(conf, dm);
    }

    /**
     * Compares the language code, not the display name, and only for "ar" swaps in the bundled
     * arial.ttf asset. Other locales leave the view's typeface as it is. The font is loaded from
     * assets on every call.
     */
    public static void translateToArabic(Context context, TextView textView) {
        if ("ar".equals(context.getResources().getConfiguration().locale.getLanguage())) {
            Typeface tf = Typeface.createFromAsset(context.getAssets(), "arial.ttf");
            textView.setTypeface(tf);
        }
    }

    /**
     * Shows a one-button dialog with a string-resource message; with no listener, the OK button
     * only dismisses it.
     */
    public static void showExceptionMessage(int resId, Context context) {
        showExceptionMessage(resId, context, null);
    }

    public static void showExceptionMessage(int resId, Context context, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(resId);
        builder.setPositiveButton(R.string.global_ok, listener);
        AlertDialog alert = builder.create();
        alert.show();
    }

    public static void showExceptionMessage(String msg, Context context) {
        showExceptionMessage(msg, context, null);
    }

    /**
     * Linkify.ALL turns web addresses, email addresses, phone numbers and map addresses in the
     * message into link spans. showExceptionMessageString, by contrast, sets the raw text.
     */
    public static void showExceptionMessage(String msg, Context context, DialogInterface.OnClickListener listener) {
        SpannableString message = new SpannableString(msg);
        Linkify.addLinks(message, Linkify.ALL);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.global_ok, listener);
        AlertDialog alert = builder.create();
        alert.show();
    }

    public static void showExceptionMessageString(final String msg, final Context context) {
        showExceptionMessageString(msg, context, null);
    }

    /**
     * Plain-text counterpart of showExceptionMessage(String, ...): no link spans are added.
     */
    public static void showExceptionMessageString(String msg, Context context, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.global_ok, listener);
        AlertDialog alert = builder.create();
        alert.show();
    }

    public static boolean isNetworkConnected(Context c) {
        ConnectivityManager connectivityManager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The Wi-Fi availability is queried but not used; the device is always reported as connected.
        connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isAvailable();
        return true;
    }

    public static boolean checkIp(String ip) {
        return true;
    }

    /**
     * A two-button prompt. The positive button starts an activity by the custom action string, and
     * the negative one only closes the dialog. If no activity declares that action, startActivity
     * throws ActivityNotFoundException.
     */
    public static void showProMessageString(final String msg, final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg);
        builder.setPositiveButton("More Details", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent("com.egymasters.calvetix.upgrade");
                context.startActivity(intent);
            }
        });
        builder.setNegativeButton("Dismiss", null);
        AlertDialog alert = builder.create();
        alert.show();
    }

    public static Intent getActivityIntent(Context c, Class clazz) {
        return new Intent(c, clazz);
    }

    /**
     * Wraps a plain-text SEND intent that carries the app_share_content string in a chooser titled
     * "Share"; the caller only has to start the returned intent.
     */
    public static Intent createShareIntent(Context context) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, context.getText(R.string.app_share_content));
        return Intent.createChooser(shareIntent, "Share");
    }

    /**
     * Parses the whole XML resource on each call. Returns the first controller whose name equals
     * gcName, or null when none matches.
     */
    public static GameController getGameControllerFromXml(Context context, int xmlResId, String gcName) {
        GameController gameController = null;
        List<GameController> gcs = getGameControllersFromXml(context, xmlResId);
        if (gcs != null && gcs.size() != 0) {
            for (GameController gc : gcs) {
                if (gc.getName().equals(gcName)) {
                    gameController = gc;
                    break;
                }
            }
        }
        return gameController;
    }

    /**
     * Same lookup as getGameControllerFromXml, over the profiles parsed from the resource.
     */
    public static GameProfile getGameProfileFromXml(Context context, int xmlResId, String gpName) {
        GameProfile gp = null;
        List<GameProfile> profiles = getGameProfilesFromXml(context, xmlResId);
        if (profiles != null && profiles.size() != 0) {
            for (GameProfile profile : profiles) {
                if (profile.getName().equals(gpName)) {
                    gp = profile;
                    break;
                }
            }
        }
        return gp;
    }

    /**
     * Pull-parses a compiled XML resource into controllers. Each gameController element takes its
     * name from its first attribute, so attribute order in the XML matters. Button and arowsButton
     * elements attach to the controller currently open and are dropped when none is open. A
     * controller joins the list only at its end tag. A parse or IO error stops parsing and returns
     * the controllers finished so far.
     */
    public static ArrayList<GameController> getGameControllersFromXml(Context context, int xmlResId) {
        ArrayList<GameController> gameControllers = new ArrayList<GameController>();
        Resources res = context.getResources();
        XmlResourceParser xpp = res.getXml(xmlResId);
        try {
            // Moves off START_DOCUMENT before the loop first reads the event type.
            xpp.next();
            int eventType = xpp.getEventType();
            GameController currentGameController = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if ("gameController".equals(xpp.getName())) {
                        currentGameController = new GameController();
                        currentGameController.setName(xpp.getAttributeValue(0));
                    } else if ("button".equals(xpp.getName())) {
                        GameButton currentGameButton = new GameButton();
                        // Missing attributes fall back to defaults: position 0,0 and size 0.8 by
                        // 0.8.
                        currentGameButton.setX(xpp.getAttributeFloatValue(null, "x", 0));
                        currentGameButton.setY(xpp.getAttributeFloatValue(null, "y", 0));
                        currentGameButton.setWidth(xpp.getAttributeFloatValue(null, "width", 0.8F));
                        currentGameButton.setHeight(xpp.getAttributeFloatValue(null, "height", 0.8F));
                        currentGameButton.setId(xpp.getAttributeValue(null, "id"));
                        if (currentGameController != null) {
                            currentGameController.getGameButtons().add(currentGameButton);
                        }
                    } else if ("arowsButton".equals(xpp.getName())) {
                        ArowsButton currentArowsButton = new ArowsButton();
                        currentArowsButton.setX(xpp.getAttributeFloatValue(null, "x", 0));
                        currentArowsButton.setY(xpp.getAttributeFloatValue(null, "y", 0));
                        // The radius defaults to 0.25 when the attribute is absent.
                        currentArowsButton.setRadius(xpp.getAttributeFloatValue(null, "radius", 0.25F));

                        // Eight direction buttons are stored under string keys. The four straight
                        // directions use "8", "10", "12" and "14", and each diagonal joins two of
                        // those with a comma; up-left "10,8", for example, pairs the left and up
                        // keys. Each id comes from an attribute and is null when that attribute is
                        // absent.
                        GameButton arrowUp = new GameButton(xpp.getAttributeValue(null, "upId"));
                        currentArowsButton.getRuntimeArrows().put("8", arrowUp);

                        GameButton arrowLeft = new GameButton(xpp.getAttributeValue(null, "leftId"));
                        currentArowsButton.getRuntimeArrows().put("10", arrowLeft);

                        GameButton arrowRight = new GameButton(xpp.getAttributeValue(null, "rightId"));
                        currentArowsButton.getRuntimeArrows().put("12", arrowRight);

                        GameButton arrowDown = new GameButton(xpp.getAttributeValue(null, "downId"));
                        currentArowsButton.getRuntimeArrows().put("14", arrowDown);

                        GameButton arrowUpLeft = new GameButton(xpp.getAttributeValue(null, "upLeftId"));
                        currentArowsButton.getRuntimeArrows().put("10,8", arrowUpLeft);

                        GameButton arrowUpRight = new GameButton(xpp.getAttributeValue(null, "upRightId"));
                        currentArowsButton.getRuntimeArrows().put("8,12", arrowUpRight);

                        GameButton arrowDownLeft = new GameButton(xpp.getAttributeValue(null, "downLeftId"));
                        currentArowsButton.getRuntimeArrows().put("10,14", arrowDownLeft);

                        GameButton arrowDownRight = new GameButton(xpp.getAttributeValue(null, "downRightId"));
                        currentArowsButton.getRuntimeArrows().put("14,12", arrowDownRight);
                        if (currentGameController != null) {
                            currentGameController.getArowsButtons().add(currentArowsButton);
                        }
                    }

                } else if (eventType == XmlPullParser.END_TAG) {
                    // The null check keeps a closing tag with no open controller from adding a
                    // null entry.
                    if ("gameController".equals(xpp.getName()) && currentGameController != null) {
                        gameControllers.add(currentGameController);
                        currentGameController = null;
                    }
                }
                eventType = xpp.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return gameControllers;
    }

    /**
     * Same pull-parse loop as getGameControllersFromXml, but for profiles. Each button element's
     * first attribute becomes the map key and its second the value, so this too depends on
     * attribute order. Buttons outside a profile are skipped.
     */
    public static List<GameProfile> getGameProfilesFromXml(Context context, int xmlResId) {
        List<GameProfile> gameProfiles = new ArrayList<GameProfile>();
        Resources res = context.getResources();
        XmlResourceParser xpp = res.getXml(xmlResId);
        try {
            xpp.next();
            int eventType = xpp.getEventType();
            GameProfile currentGameProfile = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if ("gameProfile".equals(xpp.getName())) {
                        currentGameProfile = new GameProfile();
                        currentGameProfile.setName(xpp.getAttributeValue(0));
                    } else if ("button".equals(xpp.getName()) && currentGameProfile != null) {
                        currentGameProfile.getButtons().put(xpp.getAttributeValue(0), xpp.getAttributeValue(1));
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    if ("gameProfile".equals(xpp.getName())) {
                        gameProfiles.add(currentGameProfile);
                        currentGameProfile = null;
                    }
                }
                eventType = xpp.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return gameProfiles;
    }

    /**
     * Reads one Java-serialized GameController from a file under the external storage root.
     * Returns null when storage is not mounted, the folder is missing, reading fails or a class in
     * the stream is rejected. IO failures, including the InvalidClassException from the class
     * check, go to the debug log.
     */
    public static GameController getGameControllerFromFIle(String gameControllerDirName, String gameControllerFileName) {
        GameController gc = null;
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File folder = new File(Environment.getExternalStorageDirectory(), gameControllerDirName);
                if (folder.exists()) {
                    File gcFile = new File(folder, gameControllerFileName);
                    // try-with-resources closes both streams even when readObject throws.
                    try (FileInputStream file = new FileInputStream(gcFile);
                            ObjectInputStream is = new ObjectInputStream(file) {
                        @Override
                        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                            if (!isGameControllerClass(desc.getName())) {
                                throw new InvalidClassException(desc.getName(), "Unexpected class in game controller file");
                            }
                            return super.resolveClass(desc);
                        }
                    }) {
                        gc = (GameController) is.readObject();
                    }
                    LogUtil.logDebug(TAG, "Load done!");
                }
            }
        } catch (IOException e) {
            LogUtil.logDebug(TAG + 1, e.toString());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return gc;
    }

    /**
     * Accepts names in the bean package, java.lang or java.util. Array names are unwrapped first.
     * "[[Lcom.example.Foo;" loses both brackets, then the L and the semicolon, leaving
     * "com.example.Foo" for the prefix test. "[I" reduces to the single letter "I", a primitive
     * array, and is accepted directly.
     */
    private static boolean isGameControllerClass(String name) {
        String type = name;
        if (type.startsWith("[")) {
            while (type.startsWith("[")) {
                type = type.substring(1);
            }
            if (type.length() == 1) {
                return true;
            }
            if (type.startsWith("L") && type.endsWith(";")) {
                type = type.substring(1, type.length() - 1);
            }
        }
        return type.startsWith("com.calvetix.common.bean.")
                || type.startsWith("java.lang.")
                || type.startsWith("java.util.");
    }
}
