/*
 * Static helpers shared across the reader app, mostly reading state through the global
 * ApplicationInit.appContext and ApplicationInit.dataPath, so those must be set before most
 * methods run. They cover native library loading, the channel id from a backup XML file or the
 * bundled asset, request URL signing, parsing book names and ids from action URLs, purchase-hint
 * preferences, unit conversion, soft-keyboard control and a few device checks. One static wake
 * lock is shared by every setKeepScreenOn call. Delayed keyboard display goes through
 * HideKeyboardHandler, which calls back into showSoftInput(View).
 */
package com.baidu.shucheng91.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.bookshelf.CacheKeyUtils;
import com.baidu.shucheng91.common.DisplayConfig;
import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.ServerConfig;
import com.baidu.shucheng91.setting.AppSettings;
import com.baidu.shucheng91.util.file.FileDownloader;
import com.baidu.shucheng91.zone.ndaction.NdAction.ActionRequest;
import com.nd.android.pandareaderlib.parser.ndb.MobileKeyHelper;
import com.nd.android.pandareaderlib.util.LogUtil;
import com.nd.android.pandareaderlib.util.StringUtils;
import com.nd.android.pandareaderlib.util.XmlHelper;
import com.nd.android.pandareaderlib.util.file.FileResolver;
import com.melmemex.shucheng.bookread.text.TextViewerActivity;
import com.melmemex.zhuishu.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class CommonUtils {
    /**
     * Created lazily by the first setKeepScreenOn call and reused afterwards, whichever activity
     * later asks.
     */
    @SuppressLint({"InlinedApi"})
    private static PowerManager.WakeLock wakeLock = null;
    /**
     * Fallback directory tried when System.loadLibrary cannot find the library on the normal
     * search path.
     */
    private static String libDir = "/system/lib/";
    public static final String[] encodeChars = {"_", "%"};

    public static final boolean isMainThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    /**
     * Tries the system search path first, then the absolute path libDir + "lib" + name + ".so",
     * e.g. "foo" gives "/system/lib/libfoo.so"; returns false only when both loads fail.
     */
    public static boolean loadNativeLibrary(String libName) {
        boolean result;
        try {
            System.loadLibrary(libName);
            result = true;
        } catch (UnsatisfiedLinkError e) {
            StringBuffer sb = new StringBuffer(libDir);
            sb.append("lib").append(libName).append(".so");
            try {
                System.load(sb.toString());
                result = true;
            } catch (UnsatisfiedLinkError e2) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Reads "chl" from the backup file; if it is empty, copies QDChannelId.xml out of the assets
     * over that path and reads again. "10000" is returned when neither read gives a value or any
     * step throws.
     */
    public static String getChannelId(Context context) {
        String path = FileResolver.resolvePath("backup/QDChannelId.xml");
        try {
            LogUtil.info("$$$ 1.Read ChannelID.");
            String lid = readChannelId(path);
            if (TextUtils.isEmpty(lid)) {
                // Fall back to the copy bundled in the assets
                if (hasAssetFile("QDChannelId.xml")) {
                    LogUtil.info("$$$ 2.Copy ChannelID.");
                    FileDownloader.copyFromAssets(context, "QDChannelId.xml", path);
                    LogUtil.info("$$$ 3.Read ChannelID.");
                    String lid2 = readChannelId(path);
                    if (!TextUtils.isEmpty(lid2)) {
                        return lid2;
                    }
                }
                return "10000";
            }
            return lid;
        } catch (Exception e) {
            LogUtil.error(e);
            return "10000";
        }
    }

    /**
     * Gives null for an empty path, an unparsable file, a missing root element or an empty "chl"
     * child, so callers only need one emptiness check.
     */
    private static String readChannelId(String path) {
        Document parse;
        if (TextUtils.isEmpty(path)) {
            parse = null;
        } else {
            parse = XmlHelper.parse(new File(path));
        }
        if (parse != null) {
            Element root = parse.getDocumentElement();
            if (root != null) {
                String chl = XmlHelper.getChildText(root, "chl");
                if (!TextUtils.isEmpty(chl)) {
                    return chl;
                }
                return null;
            }
            return null;
        }
        return null;
    }

    /**
     * Only the root of the assets is listed, and names match case-insensitively. The result is
     * logged in the finally block whether or not the listing throws.
     */
    public static boolean hasAssetFile(String name) {
        boolean result = false;
        try {
            String[] list = ApplicationInit.appContext.getAssets().list("");
            if (list != null && list.length > 0) {
                int i = 0;
                while (true) {
                    if (i >= list.length) {
                        break;
                    }
                    String item = list[i];
                    if (TextUtils.isEmpty(item) || !item.equalsIgnoreCase(name)) {
                        i++;
                    } else {
                        result = true;
                        break;
                    }
                }
            }
        } catch (IOException e) {
            LogUtil.error(e);
        } finally {
            LogUtil.error("Has " + name + " ? " + (result ? "Yes!" : "No!"));
        }
        return result;
    }

    public static int[] getScreenSize() {
        // Pixel size in the current orientation, returned as {width, height}.
        DisplayMetrics dm = ApplicationInit.appContext.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static synchronized String appendSessionParams(String url) {
        StringBuffer sb = new StringBuffer(url);
        if (ApplicationInit.dataPath != null) {
            String sessionId = ApplicationInit.dataPath;
            if (url.endsWith("?")) {
                sb.append("sessionId=");
                sb.append(sessionId);
            } else {
                sb.append("&sessionId=");
                sb.append(sessionId);
            }
            String mobileKey = MobileKeyHelper.getMobileKey(ApplicationInit.appContext);
            String sign = TelephonyUtils.buildSignature(mobileKey);
            sb.append("&MobileKey=").append(mobileKey);
            sb.append("&sign=").append(sign);
        } else {
            String mobileKey2 = MobileKeyHelper.getMobileKey(ApplicationInit.appContext);
            String sign2 = TelephonyUtils.buildSignature(mobileKey2);
            if (url.endsWith("?")) {
                sb.append("MobileKey=").append(mobileKey2);
            } else {
                sb.append("&MobileKey=").append(mobileKey2);
            }
            sb.append("&sign=").append(sign2);
        }
        sb.append("&ver=" + ServerConfig.protocolVersion);
        sb.append("&mt=4");
        return sb.toString();
    }

    /**
     * Creates parent directories and the file if needed; if either step throws it returns without
     * copying. Data is copied in 1024-byte chunks until read returns -1.
     */
    public static void copyAssetToFile(Context context, String assetName, String dest) throws IOException {
        InputStream is = context.getAssets().open(assetName);
        File file = new File(dest);
        if (!file.exists()) {
            try {
                file.getParentFile().mkdirs();
            } catch (Exception e) {
                return;
            }
        }
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (Exception e2) {
                LogUtil.info(e2);
                return;
            }
        }
        FileOutputStream fos = new FileOutputStream(dest);
        byte[] buff = new byte[1024];
        while (true) {
            int len = is.read(buff);
            if (len == -1) {
                break;
            }
            fos.write(buff, 0, len);
        }
        is.close();
        fos.close();
    }

    public static String getClassTag(Class<?> clazz) {
        return "[" + clazz.getSimpleName() + "]";
    }

    public static int readIntSetting(String key, int defValue) {
        return StringUtils.readInt(key, defValue);
    }

    public static long readLongSetting(String key, long defValue) {
        return StringUtils.readLong(key, defValue);
    }

    public static final String decodeText(String encodedText) {
        return StringUtils.decode(encodedText);
    }

    /**
     * Sets "historychangestate" in the "setting" preferences; a null context is ignored.
     */
    public static void markHistoryChanged(Context context) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences("setting", 0);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("historychangestate", true);
            editor.commit();
        }
    }

    /**
     * Only the filename is lowercased, so the suffixes in the string-array resource must already
     * be lowercase to match.
     */
    public static boolean hasSuffixFromResources(String filename, int resourceId) {
        if (filename == null) {
            return false;
        }
        String lwFilename = filename.toLowerCase(Locale.getDefault());
        String[] suffixes = ApplicationInit.appContext.getResources().getStringArray(resourceId);
        for (String str : suffixes) {
            if (lwFilename.endsWith(str)) {
                return true;
            }
        }
        return false;
    }

    /** Same as hasSuffixFromResources. */
    public static boolean hasFileEnding(String filename, int resourceId) {
        return hasSuffixFromResources(filename, resourceId);
    }

    /**
     * The "ts" index of a signed request: the current second modulo the number of signing keys,
     * so it always indexes ServerConfig.SIGN_KEYS.
     */
    public static int getTimestampIndex() {
        return (int) ((System.currentTimeMillis() / 1000L) % ServerConfig.SIGN_KEYS.length);
    }

    /** Whether purchase requests ask the server not to show its message (the no-hint setting). */
    public static boolean shouldHideMessage() {
        return getPurchaseNoHint();
    }

    /**
     * Exact, case-sensitive match; gives -1 for a null list, a null keyword or no match.
     */
    public static int indexOfString(String keyword, ArrayList<String> labels) {
        if (labels == null || keyword == null) {
            return -1;
        }
        int size = labels.size();
        for (int i = 0; i < size; i++) {
            if (labels.get(i).equals(keyword)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Both this and getSessionToken return ApplicationInit.dataPath, the value appendSessionParams
     * sends as sessionId.
     */
    public static String getSessionId() {
        return ApplicationInit.dataPath;
    }

    public static String getSessionToken() {
        return ApplicationInit.dataPath;
    }

    public static int randomDigit() {
        // Truncation of random() * 9 yields 0 to 8; 9 is never returned.
        return (int) (Math.random() * 9.0d);
    }

    /**
     * The query is split on "&" and the first parameter whose lowercased form starts with
     * bookname=, jname=, cartoonname= or name= wins; its value after the prefix (9, 6, 12 or 5
     * chars) is URL-decoded. When no parameter matches or the value is empty, the book id is
     * returned instead, e.g. "x=1&bookid=42" gives "42".
     */
    public static String extractBookName(String bookUrl) {
        String bookName;
        if (bookUrl == null || bookUrl.equals("")) {
            return null;
        }
        // When ActionRequest.of recognises the string, its inner URL is parsed; otherwise the
        // string itself is.
        ActionRequest req = ActionRequest.of(bookUrl);
        String rawUrl = req != null ? req.getUrl() : bookUrl;
        String[] params = rawUrl.split("&");
        int j = 0;
        int length = params.length;
        while (true) {
            if (j >= length) {
                bookName = null;
                break;
            }
            String param = params[j];
            if (param.toLowerCase(Locale.getDefault()).startsWith("bookname=")) {
                bookName = URLDecoder.decode(param.substring(9));
                if (bookName == null) {
                    bookName = param.substring(9);
                }
                break;
            } else if (param.toLowerCase(Locale.getDefault()).startsWith("jname=")) {
                bookName = URLDecoder.decode(param.substring(6));
                if (bookName == null) {
                    bookName = param.substring(6);
                }
                break;
            } else if (param.toLowerCase(Locale.getDefault()).startsWith("cartoonname=")) {
                bookName = URLDecoder.decode(param.substring(12));
                if (bookName == null) {
                    bookName = param.substring(12);
                }
                break;
            } else if (!param.toLowerCase(Locale.getDefault()).startsWith("name=")) {
                j++;
            } else {
                bookName = URLDecoder.decode(param.substring(5));
                if (bookName == null) {
                    bookName = param.substring(5);
                }
                break;
            }
        }
        if (TextUtils.isEmpty(bookName)) {
            return extractBookId(bookUrl);
        }
        return bookName;
    }

    /**
     * Prefix match is case-insensitive but the value keeps its case; gives "" for null, empty
     * input or no bookid parameter.
     */
    public static String extractBookId(String bookUrl) {
        if (bookUrl == null || bookUrl.equals("")) {
            return "";
        }
        ActionRequest req = ActionRequest.of(bookUrl);
        String rawUrl = req != null ? req.getUrl() : bookUrl;
        String[] params = rawUrl.split("&");
        for (int i = 0; i < params.length; i++) {
            if (params[i].toLowerCase(Locale.getDefault()).startsWith("bookid=")) {
                return params[i].substring(7);
            }
        }
        return "";
    }

    public static String unescapeText(String str) {
        return StringUtils.unescape(str);
    }

    /**
     * Defaults to true, so purchase messages are hidden until the user changes the setting.
     */
    public static boolean getPurchaseNoHint() {
        SharedPreferences pref = ApplicationInit.appContext.getSharedPreferences("USERDATA", 0);
        return pref.getBoolean("ro_purchasenohint", true);
    }

    public static void setPurchaseNoHint(boolean noHint) {
        SharedPreferences pref = ApplicationInit.appContext.getSharedPreferences("USERDATA", 0);
        pref.edit().putBoolean("ro_purchasenohint", noHint).commit();
    }

    /**
     * Separate "Tmp" flag that defaults to false; its setter can only turn it on.
     */
    public static boolean getPurchaseNoHintTmp() {
        SharedPreferences pref = ApplicationInit.appContext.getSharedPreferences("USERDATA", 0);
        return pref.getBoolean("ro_purchasenohint" + "Tmp", false);
    }

    public static void setPurchaseNoHintTmp() {
        SharedPreferences pref = ApplicationInit.appContext.getSharedPreferences("USERDATA", 0);
        pref.edit().putBoolean("ro_purchasenohint" + "Tmp", true).commit();
    }

    public static String normalizeText(String text) {
        return StringUtils.normalize(text);
    }

    /**
     * Input longer than five chars with a space at index 4 loses its first four chars, keeping the
     * space: "abcd efg" gives " efg". Shorter input is returned unchanged.
     */
    public static String stripFourCharPrefix(String text) {
        if (text.length() > 5) {
            String sub = text.substring(0, 5);
            if (sub.charAt(4) == ' ') {
                return text.substring(4);
            }
            return text;
        }
        return text;
    }

    /**
     * Same test as stripFourCharPrefix, but the space is dropped too: "abcd efg" gives "efg".
     */
    public static String stripFiveCharPrefix(String text) {
        if (text.length() > 5) {
            String sub = text.substring(0, 5);
            if (sub.charAt(4) == ' ') {
                return text.substring(5);
            }
            return text;
        }
        return text;
    }

    /**
     * Adds 0.5 before truncating to round positive values: 3 dp at density 1.5 is 4.5 px, returned
     * as 5.
     */
    public static int dpToPixelsInt(float dp) {
        return (int) (dpToPixels(dp) + 0.5f);
    }

    public static float dpToPixels(float dp) {
        // Unit type 1 is density-independent pixels; with no application context the value is
        // returned unscaled.
        if (ApplicationInit.appContext != null) {
            return TypedValue.applyDimension(1, dp, ApplicationInit.appContext.getResources().getDisplayMetrics());
        }
        return dp;
    }

    public static float getDefaultTextSize() {
        if (ApplicationInit.appContext != null) {
            // Unit type 2 is scaled pixels, so this follows the user's font scale; 12 is the
            // fallback without a context.
            return TypedValue.applyDimension(2, 12.0f, ApplicationInit.appContext.getResources().getDisplayMetrics());
        }
        return 12.0f;
    }

    public static int getTouchSlop() {
        return ViewConfiguration.get(ApplicationInit.appContext).getScaledTouchSlop();
    }

    /**
     * Uses the focused view's window token; any exception, such as no focused view, is swallowed.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity != null) {
            try {
                InputMethodManager inputMgr = (InputMethodManager) activity.getSystemService("input_method");
                inputMgr.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 2);
            } catch (Exception e) {
            }
        }
    }

    public static void hideSoftInput(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) ApplicationInit.appContext.getSystemService("input_method");
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Despite the name, the posted handler shows the keyboard for the view when the delay elapses.
     */
    public static void hideSoftInputDelayed(View view, long delay) {
        new HideKeyboardHandler(view).sendEmptyMessageDelayed(0, delay);
    }

    /** Shows the keyboard for the view after delay ms (the handler of hideSoftInputDelayed). */
    public static void showSoftInput(View view, long delay) {
        hideSoftInputDelayed(view, delay);
    }

    /**
     * Only requests the keyboard when the input method is already accepting text; flag 2 forces it
     * to show.
     */
    public static void showSoftInput(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) ApplicationInit.appContext.getSystemService("input_method");
            if (imm.isAcceptingText()) {
                imm.showSoftInput(view, 2);
            }
        }
    }

    /**
     * Warns the user with a toast when FileResolver reports too little space.
     */
    public static boolean checkShelfAvailable() {
        boolean hasEnough = FileResolver.hasEnoughSpace();
        if (!hasEnough) {
            ToastUtil.showToast(R.string.availale_not_enough_shelf);
        }
        return hasEnough;
    }

    /**
     * Builds "<day or night label>_<custom color>" from string resources, one of the forms
     * isCustomColorLabel accepts.
     */
    public static String getDayNightLabel() {
        String label = ApplicationInit.appContext.getString(AppSettings.getInstance().isDayMode() ? R.string.set_label_day : R.string.set_label_night);
        return label + "_" + ApplicationInit.appContext.getString(R.string.custom_color);
    }

    public static boolean isCustomColorLabel(String label) {
        if (label != null) {
            String tag = ApplicationInit.appContext.getString(R.string.custom_color);
            String tagDay = ApplicationInit.appContext.getString(R.string.set_label_day) + "_" + tag;
            String tagNight = ApplicationInit.appContext.getString(R.string.set_label_night) + "_" + tag;
            return label.equals(tag) || label.equals(tagDay) || label.equals(tagNight);
        }
        return false;
    }

    public static String getPlainUrl(String url) {
        return CacheKeyUtils.toCacheKey(url);
    }

    // Makes every directory along the path world-accessible
    private static void chmodPath(String apkPath) {
        if (!TextUtils.isEmpty(apkPath)) {
            String[] paths = apkPath.split("/");
            String dir = "";
            for (String str : paths) {
                if (!TextUtils.isEmpty(str)) {
                    dir = dir + "/" + str;
                    try {
                        File entry = new File(dir);
                        entry.setReadable(true, false);
                        entry.setExecutable(true, false);
                    } catch (Exception e) {
                        LogUtil.error(e);
                    }
                }
            }
        }
    }

    /**
     * The whole path up to the APK is made readable so the package installer can open a file in
     * app storage. Flag 268435456 starts a new task, which a non-activity context requires.
     */
    public static void installApk(Context context, String apkPath) {
        if (context != null) {
            File apkFile = new File(apkPath);
            String parentPath = apkFile.getPath();
            chmodPath(parentPath);
            try {
                apkFile.setReadable(true, false);
            } catch (Exception e) {
                LogUtil.error(e);
            }
            Intent intent = new Intent();
            intent.addFlags(268435456);
            intent.setAction("android.intent.action.VIEW");
            Uri data = Uri.parse("file://" + apkPath);
            intent.setDataAndType(data, "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
    }

    /**
     * Divides by display density and rounds: 45 px at density 1.5 gives 30.
     */
    public static int pxToDip(float pxValue) {
        float scale = ApplicationInit.appContext.getResources().getDisplayMetrics().density;
        return (int) ((pxValue / scale) + 0.5f);
    }

    public static float applyDimension(int type, float value) {
        return TypedValue.applyDimension(type, value, ApplicationInit.appContext.getResources().getDisplayMetrics());
    }

    /**
     * Reflection calls setLayerType with type 1, the software layer, on API 11 and later; a
     * missing method is only logged.
     */
    public static void useSoftwareLayer(View view) {
        if (view != null && Build.VERSION.SDK_INT >= 11) {
            try {
                Method setLayerType = View.class.getMethod("setLayerType", Integer.TYPE, Paint.class);
                setLayerType.invoke(view, 1, null);
            } catch (NoSuchMethodException e) {
                LogUtil.error("** Older OS, no HW acceleration anyway! **");
            } catch (Exception e2) {
                LogUtil.info(e2);
            }
        }
    }

    /**
     * Returns true as soon as any pointer lies outside 0..screenWidth by 0..screenHeight as stored
     * in DisplayConfig; a null event gives false.
     */
    public static boolean isTouchOutOfBounds(MotionEvent event) {
        boolean result = false;
        if (event != null) {
            int pointCount = event.getPointerCount();
            int offset = 0;
            DisplayConfig dc = DisplayConfig.getInstance();
            int i = 0;
            while (i < pointCount) {
                float x = event.getX(i);
                float y = event.getY(i);
                if (x > offset + dc.screenWidth || x < 0.0f || y > offset + dc.screenHeight || y < 0.0f) {
                    LogUtil.error("** E.R.R.O.R **");
                    return true;
                }
                i++;
            }
            return result;
        }
        return false;
    }

    // Checks the "GIF8" signature and the high byte of the logical screen width
    public static boolean isGif89a(String path) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(path);
            byte[] headerBuf = new byte[16];
            fis.read(headerBuf);
            // Reads up to 16 bytes; a file shorter than 8 bytes leaves zeros in the buffer and
            // fails the check. Byte 7 being at least 2 means a width of 512 or more.
            if (headerBuf[0] != 71 || headerBuf[1] != 73 || headerBuf[2] != 70 || headerBuf[3] != 56 || headerBuf[7] < 2) {
                return false;
            }
            return true;
        } catch (Exception e2) {
            LogUtil.error(e2);
            return false;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e4) {
                    LogUtil.error(e4);
                }
            }
        }
    }

    /**
     * Reflection applies SYSTEM_UI_FLAG_HIDE_NAVIGATION only on devices hasSmartBar accepts;
     * failures are logged.
     */
    public static void hideNavigationBar(View view) {
        if (hasSmartBar()) {
            try {
                Method method = View.class.getMethod("setSystemUiVisibility", Integer.TYPE);
                Field field = View.class.getField("SYSTEM_UI_FLAG_HIDE_NAVIGATION");
                method.invoke(view, field.get(null));
            } catch (Exception e) {
                LogUtil.info(e);
            }
        }
    }

    // Asks the platform via reflection, falling back to known device names
    private static boolean hasSmartBar() {
        boolean bool;
        try {
            Method method = Class.forName("android.os.Build").getMethod("hasSmartBar", new Class[0]);
            bool = ((Boolean) method.invoke(null, new Object[0])).booleanValue();
        } catch (Exception e) {
            if (Build.DEVICE.equals("mx2")) {
                bool = true;
            } else {
                bool = (Build.DEVICE.equals("mx") || Build.DEVICE.equals("m9")) ? false : false;
            }
        }
        return bool;
    }

    public static final boolean isKeyguardLocked(Context context) {
        // True while the keyguard restricts input, i.e. the lock screen is showing.
        KeyguardManager kgm = (KeyguardManager) context.getSystemService("keyguard");
        return kgm.inKeyguardRestrictedInputMode();
    }

    public static final boolean isDeviceLocked() {
        KeyguardManager kgm = (KeyguardManager) ApplicationInit.appContext.getSystemService("keyguard");
        return kgm.inKeyguardRestrictedInputMode();
    }

    public static final boolean matchesRange(int actionRepeatAttr, int ndeActionRepeatAttr) {
        return ActionRepeatController.isActionEnabled(actionRepeatAttr, ndeActionRepeatAttr);
    }

    /**
     * Lowercases the absolute path, so ".NDB" also matches.
     */
    public static final boolean isNdlOrNdbFile(File file) {
        String path = file.getAbsolutePath().toLowerCase(Locale.getDefault());
        if (path.endsWith(".ndl") || path.endsWith(".ndb")) {
            return true;
        }
        return false;
    }

    /**
     * Only checks for null; a finishing or destroyed activity still returns true.
     */
    public static boolean isActivityAlive(Activity activity) {
        return activity != null;
    }

    public static boolean isTextViewerActivity(Activity activity) {
        // Always false on model "M032", even for a TextViewerActivity.
        if (Build.MODEL.equals("M032") || activity == null || !(activity instanceof TextViewerActivity)) {
            return false;
        }
        return true;
    }

    /**
     * Unlike isMainThread, this compares the calling thread's looper, so it is false on any thread
     * without a looper.
     */
    public static final boolean isMainLooper() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * A null buffer gives exactly minCapacity; a short one is replaced by an array of twice
     * minCapacity with the old values copied, e.g. length 3 and minimum 5 give length 10. A large
     * enough buffer is returned as is.
     */
    public static float[] ensureFloatCapacity(float[] buffer, int minCapacity) {
        if (buffer == null) {
            return new float[minCapacity];
        }
        if (buffer.length < minCapacity) {
            float[] nbuf = new float[minCapacity * 2];
            for (int q = 0; q < buffer.length; q++) {
                nbuf[q] = buffer[q];
            }
            return nbuf;
        }
        return buffer;
    }

    public static int getStatusBarHeight(Activity activity) {
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // The top of the visible display frame, which is the status bar's height when it is
        // showing.
        return rect.top;
    }

    public static void setKeepScreenOn(Activity activity, boolean keepOn) {
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) activity.getSystemService("power");
            // Level 6 is a screen-dim wake lock. Wake locks count acquires by default, so each
            // true call needs a matching false call; releasing an unheld lock throws and is only
            // printed.
            wakeLock = powerManager.newWakeLock(6, "BookReaderApp");
        }
        try {
            if (keepOn) {
                wakeLock.acquire();
            } else {
                wakeLock.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A package that is not found is reported as not installed.
     */
    public static final boolean isPackageInstalled(Context context, String pkgName) {
        boolean isInstalled = false;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(pkgName, 0);
            if (pi != null) {
                isInstalled = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return isInstalled;
    }

    public static boolean isSameDay(long aDay, long bDay) {
        long difference = aDay - bDay;
        // Times 24 hours or more apart are rejected at once; closer times are compared by local
        // calendar day. In UTC+8, 0 ms (08:00 local) and 57,600,000 ms (00:00 local next day) are
        // 16 hours apart but give days 0 and 1, so false.
        if (difference >= 86400000 || difference <= -86400000) {
            return false;
        }
        long a = getEpochDay(aDay);
        long b = getEpochDay(bDay);
        return a == b;
    }

    /**
     * Shifts the instant by the default zone's offset at that moment, DST included, then divides
     * by the milliseconds in a day.
     */
    private static long getEpochDay(long day) {
        TimeZone tz = TimeZone.getDefault();
        long offset = tz.getOffset(day);
        return (offset + day) / 86400000;
    }
}
