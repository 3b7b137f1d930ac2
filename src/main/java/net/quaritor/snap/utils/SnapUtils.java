/*
 * Static helpers for an Android app that report device facts as strings, convert times, build JSON
 * request bodies, draw rounded and badged icon bitmaps, copy files and content URIs, decode token
 * payloads and keep deployment configs. Many methods catch their own exceptions, log them and
 * return a fallback such as "N/A", 0, null, false or an empty value instead of throwing. The one
 * shared state is the "SNAP_DEPLOYMENT_DETAILS" preferences file: seedDeploymentDetails fills it
 * once from a resource array through saveDeploymentDetails, which merges into the list that
 * loadDeploymentDetails reads back and getDeploymentDetailsMap keys by deployment id.
 * isAppInForeground and isServiceRunning are instance methods, so they need an instance of this
 * class.
 */
package net.quaritor.snap.utils;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import agent.enrollment.AgentSettings;

import records.AppRecordData;

import net.quaritor.snap.R;
import net.quaritor.snap.model.EnrollmentConfig;
import net.quaritor.snap.model.db.AppConfigInfo;
import net.quaritor.snap.model.multiformdata.WidgetData;
import net.quaritor.snap.module.multiapps.MultiAppsManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SnapUtils {
  /**
   * Numbers of leading characters that stripAssetPrefix removes; they are used only there.
   */
  public static final int SMALL_CODE = 7;
  public static final int LARGE_CODE = 8;
  /**
   * stripAssetPrefix cuts LARGE_CODE characters only from URLs that start with this text.
   */
  public static final String FILE_PREFIX = "file";
  /**
   * Chunk size in bytes for each read and write in copyUriToFile.
   */
  public static final int BUFFER_SIZE = 1024;

  /**
   * The Build getters here return "N/A" only if reading the field throws; otherwise the value is
   * passed through as is.
   */
  public static String getManufacturer() {
    try {
      return Build.MANUFACTURER;
    } catch (Exception e) {
      Logger.logException("[Utils][getManufacturer] exception " + e.getMessage(), e);
    }
    return "N/A";
  }

  public static String getModel() {
    try {
      return Build.MODEL;
    } catch (Exception e) {
      Logger.logException("[Utils][getModel] exception " + e.getMessage(), e);
    }
    return "N/A";
  }

  public static String getBrand() {
    try {
      return Build.BRAND;
    } catch (Exception e) {
      Logger.logException("[Utils][getBrand] exception " + e.getMessage(), e);
    }
    return "N/A";
  }

  public static String getOsVersion() {
    return Build.VERSION.RELEASE;
  }

  /** The OS build number (Build.DISPLAY), as the device's "about" screen shows it. */
  public static String getBuildNumber() {
    return Build.DISPLAY;
  }

  /**
   * Only null and "" count as empty; a blank string such as " " returns false.
   */
  public static boolean isNullOrEmpty(String value) {
    try {
      return (value == null || value.isEmpty());
    } catch (Exception e) {
      Logger.logException("[Utils][isNullOrEmpty] exception " + e.getMessage(), e);
      return true;
    }
  }

  public static String getUriPath(String path) {
    return Uri.parse(path).getPath();
  }

  public static void showKeyboard(Context context, View view) {
    // The toggle is posted so that it runs after the focus change is handled; if the view refuses
    // focus, the keyboard is not shown.
    if (view.requestFocus()) {
      view.post(new Runnable() {
        @Override
        public void run() {
          InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
          inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
      });
    }
  }

  public static void hideKeyboard(Context context, View view) {
    // A null view has no window token to hide from, so the call does nothing.
    if (view == null) {
      return;
    }
    InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
  }

  public static String getScreenSize(Context mContext) {
    try {
      WindowManager window = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
      Display display = window.getDefaultDisplay();
      DisplayMetrics outMetrics = new DisplayMetrics();
      display.getMetrics(outMetrics);
      // Height comes first, so a portrait phone gives something like "2340x1080".
      return String.valueOf(outMetrics.heightPixels) + "x" + String.valueOf(outMetrics.widthPixels);
    } catch (Exception e) {
      Logger.logException("[Utils][getScreenSize] exception " + e.getMessage(), e);
    }
    return "N/A";
  }

  public static String getScreenDensity(Context mContext) {
    try {
      return String.valueOf(mContext.getResources().getDisplayMetrics().density);
    } catch (Exception e) {
      Logger.logException("[Utils][getDensity] exception " + e.getMessage(), e);
    }
    return "N/A";
  }

  /**
   * Total memory is turned into binary gigabytes and the text is cut, not rounded, to four
   * characters. Example: 3,900,000,000 bytes / 1,073,741,824 = 3.632..., which becomes "3.63GB";
   * 12.345 would become "12.3GB". A value whose text is shorter than four characters makes
   * substring throw, and "N/A" is returned.
   */
  public static String getTotalRam(Context mContext) {
    try {
      ActivityManager actManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
      ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
      actManager.getMemoryInfo(memInfo);
      long totalMemory = memInfo.totalMem;
      float totalRAM = (float) totalMemory / (1024 * 1024 * 1024);
      String totalValue = String.valueOf(totalRAM);
      String total = totalValue.substring(0, 4);
      total = total + "GB";
      return total;
    } catch (Exception e) {
      Logger.logException("[Utils][getRAM] exception " + e.getMessage(), e);
    }
    return "N/A";
  }

  public static String readFileAsBase64(String imgFileName) {
    FileInputStream fileInputStream = null;
    String encodedImage = null;
    try {
      String filename = imgFileName;
      File file = new File(filename);

      fileInputStream = new FileInputStream(file);

      // The buffer is sized by available() and filled by one read call; NO_WRAP keeps the Base64
      // result on a single line. On an IOException the result stays null, and the stream is closed
      // in every case.
      byte fileContent[] = new byte[fileInputStream.available()];
      int bytesRead = fileInputStream.read(fileContent);

      Logger.logInfo("[Utils][getStringFromFile] file length: " + bytesRead);
      encodedImage = Base64.encodeToString(fileContent, Base64.NO_WRAP);
    } catch (IOException ioException) {
      Logger.logException("[Utils][getStringFromFile] IO Exception occured ", ioException);
    } finally {
      try {
        if (fileInputStream != null) {
          fileInputStream.close();
        }
      } catch (IOException ioException) {
        Logger.logException("[Utils][getStringFromFile] Exception while closing stream", ioException);
      }
    }
    return encodedImage;
  }

  /**
   * Formats the current instant as UTC wall-clock text, then parses that text in the device's
   * default zone. The result is therefore shifted by the zone offset and keeps whole seconds only.
   * Example: on a device at UTC+2, the result is about two hours less than
   * System.currentTimeMillis(). Returns 0 if parsing fails.
   */
  public static long getDeviceUtcTime() {
    long deviceUtcTime = 0;
    try {
      java.text.DateFormat dateFormatter = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
      Date localTime = new Date(System.currentTimeMillis());
      dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
      String utcTime = dateFormatter.format(localTime);
      java.text.DateFormat formatter = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
      Date date = formatter.parse(utcTime);
      deviceUtcTime = date.getTime();
    } catch (Exception e) {
      Logger.logError("[Utils][getLocalUtcTime] error while getting device utc time: " + e);
    }
    return deviceUtcTime;
  }

  public static long getUtcTimeMillis() {
    // getTimeInMillis is epoch milliseconds whatever the calendar's zone, so this equals the
    // current system time.
    Calendar mCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    return mCalendar.getTimeInMillis();
  }

  public static long millisSince(long since) {
    return System.currentTimeMillis() - since;
  }

  /**
   * Produces
   * {"TenantId":..,"MaxSupportAppPackageVersion":"23","Apps":[..],"IsSyncGatewayInfoRequired":true};
   * the version is sent as the string "23". Each key is new on this object, so accumulate acts
   * like put. If a JSONException occurs, the object built up to that point is returned.
   */
  public static String buildRequestJson(List<AppConfigInfo> appConfigInfoList, int tenantId, Context context) {
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.accumulate("TenantId", tenantId);
      jsonObject.accumulate("MaxSupportAppPackageVersion", String.valueOf(23));
      JSONArray jsonArray = new JSONArray();
      for (AppConfigInfo appConfigInfo : appConfigInfoList) {
        JSONObject appObject = buildAppRequestObject(appConfigInfo);
        // Putting at index length() appends, so the array keeps the order of the input list.
        jsonArray.put(jsonArray.length(), appObject);
      }
      jsonObject.accumulate("Apps", jsonArray);
      jsonObject.accumulate("IsSyncGatewayInfoRequired", true);
    } catch (JSONException e) {
      Logger.logException("[Utils][getRequestJson] exception " + e.getMessage(), e);
    }
    return jsonObject.toString();
  }

  /**
   * Produces {"AppsInfo":[{"Id":..,"Version":..},..]}, with one entry per config in list order; an
   * empty list gives an empty array.
   */
  public static String buildAppsInfoJson(List<AppConfigInfo> appConfigInfoList) {
    JSONObject jsonObject = new JSONObject();
    try {
      JSONArray jsonArray = new JSONArray();
      for (AppConfigInfo appConfigInfo : appConfigInfoList) {
        JSONObject appObject = buildAppObject(appConfigInfo);
        jsonArray.put(jsonArray.length(), appObject);
      }
      jsonObject.accumulate("AppsInfo", jsonArray);
    } catch (JSONException e) {
      Logger.logException("[Utils][getRequestJson] exception " + e.getMessage(), e);
    }
    return jsonObject.toString();
  }

  private static JSONObject buildAppObject(AppConfigInfo appConfigInfo) throws JSONException {
    JSONObject appObject = new JSONObject();
    appObject.accumulate("Id", appConfigInfo.getAppId());
    appObject.accumulate("Version", appConfigInfo.getVersionInfo());
    return appObject;
  }

  /**
   * Request entries carry more fields than buildAppObject, and the key names differ ("AppID",
   * "VersionInfo").
   */
  private static JSONObject buildAppRequestObject(AppConfigInfo appConfigInfo) throws JSONException {
    JSONObject appObject = new JSONObject();
    appObject.accumulate("AppID", appConfigInfo.getAppId());
    appObject.accumulate("EnvironmentID", appConfigInfo.getEnvironmentId());
    appObject.accumulate("VersionInfo", appConfigInfo.getVersionInfo());
    appObject.accumulate("Status", appConfigInfo.getStatus());
    appObject.accumulate("Counter", appConfigInfo.getCounter());
    return appObject;
  }

  /**
   * Draws an opaque rounded rectangle as a mask, paints the source through it with SRC_IN so that
   * only pixels inside the rounded corners stay, then strokes a border with the given colour.
   * Corner and border sizes are given in dp and turned into pixels for the current display. Any
   * Exception or Error, including running out of memory for the new bitmap, returns the source
   * bitmap unchanged.
   */
  public static Bitmap cropRoundedBitmap(Bitmap sbmp, int color, int cornerDips, int borderDips, Context context) {
    Bitmap output;
    try {
      output = Bitmap.createBitmap(sbmp.getWidth(), sbmp.getHeight(), Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(output);
      int borderSizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, borderDips, context.getResources().getDisplayMetrics());
      int cornerSizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cornerDips, context.getResources().getDisplayMetrics());
      final int borderColor = color;
      final Paint paint = new Paint();
      final Rect rect = new Rect(0, 0, sbmp.getWidth(), sbmp.getHeight());
      final RectF rectF = new RectF(rect);

      // prepare canvas for transfer
      paint.setAntiAlias(true);
      paint.setColor(0xFFFFFFFF);
      paint.setStyle(Paint.Style.FILL);
      // Clears the new bitmap to fully transparent, so the area outside the rounded mask stays
      // transparent.
      canvas.drawARGB(0, 0, 0, 0);
      canvas.drawRoundRect(rectF, cornerSizePx, cornerSizePx, paint);

      // draw bitmap
      paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
      canvas.drawBitmap(sbmp, rect, rect, paint);

      // draw border
      paint.setColor(borderColor);
      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeWidth(borderSizePx);
      canvas.drawRoundRect(rectF, cornerSizePx, cornerSizePx, paint);
    } catch (Exception | Error e) {
      return sbmp;
    }
    return output;
  }

  /**
   * Grows the size one pixel at a time from 1 and returns the first size at which the text
   * measures at least maxWidth, so the result can be a little wider than maxWidth.
   */
  private static int findFontSizeToFit(String message, float maxWidth) {
    Paint mPaint = new Paint();
    int mFontsize = 0;
    do {
      mFontsize++;
      mPaint.setTextSize(mFontsize);
    } while (mPaint.measureText(message) < maxWidth);
    return mFontsize;
  }

  /**
   * Scales the icon to a 48 dp square, draws the text on a pill at the bottom centre and rounds
   * the corners with cropRoundedBitmap. Example at density 2.0: size 96, font 16, padding 8,
   * corner radius 12, allowed text width 96 - 16 = 80. A failure in the first block returns sbmp,
   * which may already be the scaled copy; a failure while drawing the badge returns the scaled
   * square without rounded corners.
   */
  public static Bitmap addEnvironmentBadge(Context context, Bitmap sbmp, String text, Boolean isMCmanagedDevice) {
    int font;
    int padding;
    float rounded;
    int totalPadding;
    float allowWidth;
    Bitmap output;
    try {
      // Return the rounded bitmap on an MC-managed device or when the text is empty
      if (text == null || text.isEmpty() || text.trim().isEmpty() || isMCmanagedDevice) {
        return cropRoundedBitmap(sbmp, 0, 6, 0, context);
      }

      final float DENSITY = context.getResources().getDisplayMetrics().density;
      int size = (int) (48 * DENSITY);
      font = (int) (8 * DENSITY);
      padding = (int) (4 * DENSITY);
      rounded = 6 * DENSITY;
      totalPadding = padding * 2;
      allowWidth = size - totalPadding;


      // scale img to 48dp
      sbmp = Bitmap.createScaledBitmap(sbmp, size, size, false);
      output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

      Canvas canvas = new Canvas(output);
      // Both bitmaps are size x size, so the centring offsets are 0 and the scaled icon fills the
      // square.
      canvas.drawBitmap(sbmp, ((canvas.getWidth() - sbmp.getWidth()) / 2), ((canvas.getHeight() - sbmp.getHeight()) / 2), null);
    } catch (Exception | Error e) {
      return sbmp;
    }
    try {
      Canvas canvas = new Canvas(output);

      Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      mPaint.setTextSize(font);
      mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

      Rect bounds = new Rect();
      mPaint.getTextBounds(text, 0, text.length(), bounds);

      // Text wider than the allowed width is measured again at the font size that
      // findFontSizeToFit returns, so the pill uses the new bounds.
      if (bounds.width() > (int) allowWidth) {
        mPaint.setTextSize(findFontSizeToFit(text, allowWidth));
        bounds = new Rect();
        mPaint.getTextBounds(text, 0, text.length(), bounds);
      }

      Rect rect = new Rect();

      // The pill reaches the bottom edge and is text height plus one padding tall; its width is
      // text width plus two paddings, centred. At density 2.0 with 60 px of text, left = (96 - 60)
      // / 2 - 8 = 10 and right = 86.
      rect.top = canvas.getHeight() - (bounds.height() + padding);
      rect.left = ((canvas.getWidth() - bounds.width()) / 2) - padding;
      rect.right = rect.left + bounds.width() + totalPadding;
      rect.bottom = canvas.getHeight();

      mPaint.setColor(context.getResources().getColor(R.color.env_badge_bg, context.getTheme()));
      canvas.drawRoundRect(new RectF(rect), rounded, rounded, mPaint);

      mPaint.setColor(context.getResources().getColor(R.color.black, context.getTheme()));
      // The text baseline sits half a padding above the bottom edge (integer division), and the
      // text starts one padding in from the pill's left edge.
      canvas.drawText(text, rect.left + padding, rect.bottom - (padding / 2), mPaint);

      return cropRoundedBitmap(output, 0, 6, 0, context);
    } catch (Exception | Error e) {
      return output;
    }
  }

  public static String randomUuid() {
    return UUID.randomUUID().toString();
  }

  /**
   * Hashes the UTF-8 bytes and writes the 32-byte digest as 64 lowercase hex characters, then
   * Base64-encodes that hex text. The result is always 88 characters, not the Base64 of the raw
   * digest. Returns "" only if SHA-256 is not available.
   */
  public static String getSha256Hash(String inputString) {
    try {
      java.security.MessageDigest md = java.security.MessageDigest.getInstance("SHA-256");
      md.reset();
      byte[] buffer = inputString.getBytes(StandardCharsets.UTF_8);
      byte[] digest = md.digest(buffer);

      StringBuilder hexString = new StringBuilder(2 * digest.length);
      for (byte b : digest) {
        hexString.append(String.format("%02x", b));
      }
      return android.util.Base64.encodeToString(hexString.toString().getBytes(), android.util.Base64.NO_WRAP);
    } catch (NoSuchAlgorithmException e) {
      Logger.logError("[Utils][getSHAHashValue] Exception while getting SHA 256 instance: " + e);
    }
    return "";
  }

  public static String getWebViewVersion(Context context) {
    try {
      // Reads the versionName of the system WebView package; "N/A" if that package is not
      // installed or the lookup fails.
      return context.getPackageManager().getPackageInfo("com.google.android.webview", 0).versionName;
    } catch (Exception e) {
      Logger.logException("[Utils][getWebViewVersion] exception ", e);
    }
    return "N/A";
  }

  /**
   * Collects the stored paths of image, audio and file widgets, matching the types without regard
   * to case. A comma-separated value such as "a.jpg,b.jpg" gives two entries; widgets with an
   * empty or null value add nothing.
   */
  public static List<String> collectAssetPaths(AppRecordData appRecord) {
    List<String> paths = new ArrayList<>();
    for (WidgetData widget : appRecord.getWidgetDataList()) {
      String dataType = widget.getWidgetDataType();
      if (!"Jimage".equalsIgnoreCase(dataType) && !"Jaudio".equalsIgnoreCase(dataType) && !"Jfile".equalsIgnoreCase(dataType)) {
        continue;
      }
      String widgetValue = (String) widget.getWidgetValue();
      if (widgetValue == null || widgetValue.isEmpty()) {
        continue;
      }
      paths.addAll(Arrays.asList(widgetValue.split(",")));
    }
    return paths;
  }

  /**
   * Going through a HashSet drops duplicates and does not keep order. Example: ["a","b","a","c"]
   * minus ["b"] gives a and c in any order.
   */
  public static List<String> subtractAssetIds(String[] fullList, List idsToRemove) {
    Set<String> result = new HashSet<>(Arrays.asList(fullList));
    result.removeAll(idsToRemove);
    return new ArrayList<>(result);
  }

  public static void openPlayStoreForUpdate(Context context, String appPackage, MultiAppsManager multiAppsManager) {
    try {
      SharedPreferences preferences = PreferenceUtils.getPreferences(context);
      String marketUrl = "market://details?id=" + appPackage;
      String appMarketUrl = PreferenceUtils.getString(preferences, "marketAppUrl", marketUrl);
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appMarketUrl));
      context.startActivity(intent);
      // The manager is told that the update started only after startActivity returns; if starting
      // fails, the user gets a toast instead.
      multiAppsManager.notifyUpdateStarted();
    } catch (Exception e) {
      Logger.logError("[BaseActivity][showForceUpdateDialoge]res:" + e);
      Toast.makeText(context, context.getString(R.string.unable_to_upgrade_snap_from_playstore_or_browser), Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Adding {@link PendingIntent#FLAG_IMMUTABLE} to the flag set by the caller
   *
   * @param flags flags set by the caller
   * @return combined flags
   */
  public static int addImmutableFlag(int flags) {
    // Setting a bit with OR leaves the caller's other flags as they are, and calling this twice
    // gives the same result.
    flags |= PendingIntent.FLAG_IMMUTABLE;
    return flags;
  }

  public static String getAppVersionWithBuild(Context context) {
    String versionName = "";
    try {
      versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      Logger.logException("Exception while getting versionName", e);
    }
    String buildNumber = "0";
    try {
      buildNumber = versionName.split(" Build")[1];
    } catch (Exception e) {
      Logger.logException("Exception while getting build number", e);
    }
    if (buildNumber == null) {
      buildNumber = "0";
    }
    versionName = versionName.split(" ")[0];
    versionName = versionName + '.' + buildNumber;
    return versionName;
  }

  public static String getTimestampString() {
    return Long.valueOf(System.currentTimeMillis()).toString();
  }

  /**
   * Returns the text after the last "/", so "a/b/c.txt" gives "c.txt". split drops trailing empty
   * strings, so "a/b/" gives "b"; a path with no slash is returned whole.
   */
  public static String getFileNameFromPath(String path) {
    String fileName = "";
    if (path.isEmpty())
      return fileName;
    String[] pathSplit = path.split("/");
    int sizeOfPathSplit = pathSplit.length;
    fileName = pathSplit[sizeOfPathSplit - 1];
    return fileName;
  }

  /**
   * A pattern colour that is missing, cannot be parsed or parses to 0 falls back to the theme's
   * colorPrimary. Because 0 is the marker, "#00000000" also ends up as colorPrimary.
   */
  public static int getThemeColor(String colorThemeFromPattern, Context context) {
    int color = 0;
    try {
      if (colorThemeFromPattern != null && !colorThemeFromPattern.isEmpty()) {
        try {
          color = Color.parseColor(colorThemeFromPattern);
        } catch (Exception e) {
          Logger.logException("[Utils][getColor] Exception occurred while parsing color", e);
        }
      }
      if (color == 0) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        color = typedValue.data;
      }
    } catch (Exception e) {
      Logger.logException("[Utils][getColor] Exception occurred while getting theme color", e);
    }
    return color;
  }

  /**
   * Parses a UTC server date-time string to epoch milliseconds.
   */
  public static long utcToLocalTime(String servercreatedon) {
    long formattedDate = 0;
    try {
      SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
      try {
        serverFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = serverFormat.parse(servercreatedon);
        // Changing the zone after parsing does not change the parsed Date; the epoch value comes
        // from the UTC parse, and 0 means parsing failed.
        serverFormat.setTimeZone(TimeZone.getDefault());
        formattedDate = date.getTime();
      } catch (ParseException e) {
        Logger.logError("[Utils][utcToLocalTime] error " + e);
      }
    } catch (Exception e) {
      Logger.logError("[Utils][utcToLocalTime] error " + e);
    }
    return formattedDate;
  }

  /*Checks whether the exception is an IllegalStateException about the connection pool.*/
  public static boolean isConnectionPoolError(Exception e) {
    String errorMessage = e.getMessage();
    boolean responseFlag = false;
    // Only e's own message is searched, even when it is the cause that is the
    // IllegalStateException; the search ignores case.
    if (e instanceof IllegalStateException || e.getCause() instanceof IllegalStateException) {
      if (errorMessage != null && errorMessage.toLowerCase().contains("connection pool")) {
        responseFlag = true;
      }
    }
    return responseFlag;
  }

  /**
   * The stream reads through the descriptor that the ContentResolver opened for reading; the
   * caller owns the returned stream and closes it.
   */
  public static FileInputStream openUriInputStream(Context context, Uri uri) throws IOException {
    ContentResolver resolver = context.getContentResolver();
    ParcelFileDescriptor pfd = resolver.openFileDescriptor(uri, "r", null);
    return new FileInputStream(pfd.getFileDescriptor());
  }

  /**
   * Merges into the stored list rather than replacing it. Entries without an enrollment or auth
   * URL are skipped, entries whose deploymentId matches a stored one (ignoring case) replace it in
   * place, and the rest are appended. Example: stored [A, B] with new [b', C] becomes [A, b', C].
   * commit writes to disk before returning.
   */
  public static void saveDeploymentDetails(Context context, GsonHelper gsonHelper, List<EnrollmentConfig> deploymentDetails) {
    Logger.logDebug("[Utils][updateAllDeploymentDetails] updating details");
    SharedPreferences.Editor editor = context.getSharedPreferences("SNAP_DEPLOYMENT_DETAILS", Context.MODE_PRIVATE).edit();

    ArrayList<EnrollmentConfig> oldList = loadDeploymentDetails(context, gsonHelper);

    for (int newCounter = 0; newCounter < deploymentDetails.size(); newCounter++) {
      EnrollmentConfig newDetail = deploymentDetails.get(newCounter);
      if (!(isNullOrEmpty(newDetail.getEnrollmentUrl()) || isNullOrEmpty(newDetail.getAuthUrl()))) {
        boolean updated = false;
        //update existing details by deploymentId
        for (int oldCounter = 0; oldCounter < oldList.size(); oldCounter++) {
          EnrollmentConfig oldDetail = oldList.get(oldCounter);
          if (oldDetail.getDeploymentId().equalsIgnoreCase(newDetail.getDeploymentId())) {
            oldList.set(oldCounter, newDetail);
            updated = true;
            break;
          }
        }

        //add new detail to existing list
        if (!updated) {
          oldList.add(newDetail);
        }
      }
    }

    editor.putString("deployments_details", gsonHelper.toJson(oldList));
    editor.commit();
  }

  public static HashMap<String, EnrollmentConfig> getDeploymentDetailsMap(Context context, GsonHelper gsonHelper) {
    HashMap<String, EnrollmentConfig> map = new HashMap<String, EnrollmentConfig>();
    ArrayList<EnrollmentConfig> list = loadDeploymentDetails(context, gsonHelper);
    for (int counter = 0; counter < list.size(); counter++) {
      // Keys are the exact deploymentId; later entries with the same id replace earlier ones, and
      // matching here, unlike in saveDeploymentDetails, is case-sensitive.
      map.put(list.get(counter).getDeploymentId(), list.get(counter));
    }
    return map;
  }

  public static ArrayList<EnrollmentConfig> loadDeploymentDetails(Context context, GsonHelper gsonHelper) {
    SharedPreferences preferences = context.getSharedPreferences("SNAP_DEPLOYMENT_DETAILS", Context.MODE_PRIVATE);
    ArrayList<EnrollmentConfig> list = new ArrayList<EnrollmentConfig>();
    String json = preferences.getString("deployments_details", "");
    // An empty string means nothing has been saved yet, and the fresh empty list is returned.
    if (!json.isEmpty()) {
      // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
      // EnrollmentConfig objects and not maps.
      Type listType = new TypeToken<ArrayList<EnrollmentConfig>>() {
      }.getType();
      list = gsonHelper.fromJsonType(json, listType);
    }
    return list;
  }

  /**
   * @param assetUrl : path of url.
   * @param assetType : type of asset like image, audio etc.
   */
  public static String stripAssetPrefix(String assetUrl, String assetType) {
    // The type check is exact and case-sensitive: "audio" follows the non-audio branch.
    if ("AUDIO".equals(assetType)) {
      // Audio URLs always lose their first SMALL_CODE (7) characters. Other URLs lose LARGE_CODE
      // (8) characters only when they start with "file".
      return assetUrl.substring(SMALL_CODE);
    } else if (assetUrl.startsWith(FILE_PREFIX)) {
      return assetUrl.substring(LARGE_CODE);
    } else {
      return assetUrl;
    }
  }

  public static long getAppVersionCode(Context mContext) {
    try {
      PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
      // From API 28 on, the long version code is used, which also holds the major version in its
      // high bits; older releases only have the int versionCode. Returns 0 if the lookup fails.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        return pInfo.getLongVersionCode();
      } else {
        return pInfo.versionCode;
      }
    } catch (Exception ex) {
      Logger.logException("[ApplicationUpgrademanager][startAppUpgrade] Exception occurred", ex);
    }
    return 0;
  }

  public boolean isAppInForeground() {
    ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
    // Fills the importance of this process; foreground and visible both count as in the
    // foreground.
    ActivityManager.getMyMemoryState(appProcessInfo);
    if ((appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) || (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE)) {
      return true;
    } else {
      return false;
    }
  }

  public boolean isServiceRunning(Class<?> serviceClass, Context mContext) {
    ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
    // A service counts as running when its fully qualified class name matches one entry in the
    // system's list of running services.
    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
      if (serviceClass.getName().equals(service.service.getClassName())) {
        return true;
      }
    }
    return false;
  }

  /** A list of its own (empty for null) that the caller may change. */
  public static List<String> toStringList(List<String> values) {
    return values == null ? new ArrayList<>() : new ArrayList<>(values);
  }

  public static String joinWithDash(String a, String b) {
    return a + "-" + b;
  }

  /**
   * Example: "3" becomes "3-PULL".
   */
  public static String buildPullTag(String assetVersion) {
    String PULL_SUFFIX = "-PULL";
    return assetVersion + PULL_SUFFIX;
  }

  /**
   * The form version comes first: buildPushTag("3", "7") gives "7-3-PUSH".
   */
  public static String buildPushTag(String assetVersion, String formVersion) {
    String PUSH_SUFFIX = "-PUSH";
    return formVersion + "-" + assetVersion + PUSH_SUFFIX;
  }

  public static void copyFile(File src, File dst) throws IOException {
    // Errors from opening, copying or closing are logged and rethrown to the caller.
    try (FileInputStream in = new FileInputStream(src); FileOutputStream out = new FileOutputStream(dst)) {
      byte[] buf = new byte[4096];
      int len;
      while ((len = in.read(buf)) > 0) {
        out.write(buf, 0, len);
      }
    } catch (IOException ex) {
      Logger.logException("[Utils][copyFile] exception " + ex.getMessage(), ex);
      throw ex;
    }
  }

  public static void logStackTrace() {
    StackTraceElement[] stackTraceElement = Thread.currentThread().getStackTrace();
    Logger.logDebug("[Utils][printStacktrace] starts");
    // Starts at index 1, so the first stack element is not logged; each frame prints as "\tat
    // Class.method(File:line)" between start and end markers.
    for (int i = 1; i < stackTraceElement.length; i++) {
      StackTraceElement s = stackTraceElement[i];
      Logger.logDebug("\tat " + s.getClassName() + "." + s.getMethodName() + "(" + s.getFileName() + ":" + s.getLineNumber() + ")");
    }
    Logger.logDebug("[Utils][printStacktrace] ends");
  }

  /**
   * Runs only until the flag is set. Each resource entry is parsed as JSON into a config and
   * merged through saveDeploymentDetails, which commits on its own editor; the flag is set and
   * committed only if at least one entry was read, so an empty array makes the next call try
   * again.
   */
  public static void seedDeploymentDetails(Context context, GsonHelper gsonHelper) {
    Logger.logDebug("[Utils][copyAllDeploymentDetailsFromLocal] copying details");
    SharedPreferences sharedPreferences = context.getSharedPreferences("SNAP_DEPLOYMENT_DETAILS", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    if (!sharedPreferences.getBoolean("local_urls_saved_in_preference", false)) {
      String[] deployments = context.getResources().getStringArray(R.array.deploymentServers);
      List<EnrollmentConfig> localDeployments = new ArrayList<>();
      for (String deployment : deployments) {
        EnrollmentConfig enrollmentConfig = gsonHelper.fromJson(deployment, EnrollmentConfig.class);
        localDeployments.add(enrollmentConfig);
      }
      if (!localDeployments.isEmpty()) {
        saveDeploymentDetails(context, gsonHelper, localDeployments);
        editor.putBoolean("local_urls_saved_in_preference", true);
        editor.commit();
      }
    }
  }

  public static AgentSettings parseToken(String token, GsonHelper gsonHelper) {
    // payload parsing
    String[] split = token.split("\\.");
    String jwtBody = split[1];
    try {
      byte[] bytes = Base64.decode(jwtBody, Base64.DEFAULT);
      String jsonBody = new String(bytes, "UTF-8");
      return gsonHelper.fromJson(jsonBody, AgentSettings.class);
    } catch (Exception e) {
      Logger.logException("[Utils][parseToken] exception while parsing token", e);
      return null;
    }
  }

  public static void closeQuietly(Closeable closable) {
    try {
      // A null argument does nothing, and close errors are logged, not thrown.
      if (closable != null) {
        closable.close();
      }
    } catch (IOException ioe) {
      Logger.logException("Exception while closing the stream : IOException: ", ioe);
    }
  }

  public static boolean isOverOneDay(long timeDifference) {
    // 24 * 60 * 60 * 1000 = 86,400,000 ms; exactly one day returns false.
    return timeDifference > 24 * 60 * 60 * 1000;
  }

  /**
   * Copies in 8 KB chunks until read signals end of stream. The finally block always closes the
   * input and, if the file was opened, flushes and closes the output, while any IOException still
   * reaches the caller.
   */
  public static void writeStreamToFile(File file, BufferedInputStream inputStream) throws IOException {
    FileOutputStream outputStream = null;
    try {
      outputStream = new FileOutputStream(file);
      byte[] buf = new byte[8 * 1024];
      for (int len; (len = inputStream.read(buf)) >= 0;) {
        outputStream.write(buf, 0, len);
      }
    } finally {
      closeQuietly(inputStream);
      if (outputStream != null) {
        outputStream.flush();
        closeQuietly(outputStream);
      }
    }
  }

  /**
   * Returns true only after all bytes are copied and the output is closed. A read or write failure
   * closes the output and returns false, an Error is rethrown, and failing to create the output
   * file is logged and returns false. A failure to open the URI throws IOException to the caller;
   * the input stream is closed by try-with-resources.
   */
  public static boolean copyUriToFile(Context context, Uri srcUri, File dstFile) throws IOException {
    boolean result = false;
    try (InputStream inputStream = openUriInputStream(context, srcUri)) {
      try {
        OutputStream out = new FileOutputStream(dstFile);
        try {
          byte[] buf = new byte[BUFFER_SIZE];
          int len;
          while ((len = inputStream.read(buf)) > 0) {
            out.write(buf, 0, len);
          }
        } catch (Exception e) {
          out.close();
          return false;
        } catch (Error e) {
          out.close();
          throw e;
        }
        out.close();
        result = true;
      } catch (Exception e) {
        Logger.logError("Utils [copy] file copy error " + e);
      }
    }
    return result;
  }

  /**
   * Decodes the Base64 text as UTF-8 and splits it on ':', so the decoded text "a:b" gives ["a",
   * "b"]; invalid Base64 gives an empty array.
   */
  public static String[] splitRefreshToken(String refreshToken) {
    try {
      byte[] decoded = Base64.decode(refreshToken, Base64.DEFAULT);
      String parseString = new String(decoded, StandardCharsets.UTF_8);
      return parseString.split(":");
    } catch (Exception e) {
      Logger.logException("[Utils][parseRefreshToken] exception " + e.getMessage(), e);
    }
    return new String[0];
  }

  public static String getRefreshTokenValue(String refreshToken) {
    try {
      String[] split = splitRefreshToken(refreshToken);
      // Fewer than two parts makes the index throw, which is caught and returns null.
      return split[1];
    } catch (Exception e) {
      Logger.logException("[Utils][parseRefreshToken] exception " + e.getMessage(), e);
      return null;
    }
  }

  public static String getFileExtension(File file) {
    // Takes the text after the last "." of the absolute path, so "/x/photo.jpg" gives "jpg". With
    // no dot, lastIndexOf is -1 and the whole path comes back; a dot in a folder name, as in
    // "/x.d/file", gives "d/file".
    return file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf(".") + 1);
  }

  public static String formatDate(long timestamp, String format) {
    // Uses the Android DateFormat pattern syntax and formats in the device's default zone.
    return DateFormat.format(format, timestamp).toString();
  }

  @NonNull
  public static String readInputStreamToString(InputStream inputStream) throws IOException {
    // Decodes as UTF-8 and appends one char at a time until end of stream; the stream is left open
    // for the caller to close.
    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
    StringBuilder stringBuilder = new StringBuilder();
    int data;
    while ((data = reader.read()) != -1) {
      stringBuilder.append((char) data);
    }
    return stringBuilder.toString();
  }

  /**
   * Looks only at this app's own tasks, and for the one with the given id relaunches its base
   * activity's package. REORDER_TO_FRONT brings an existing instance forward, and NEW_TASK lets a
   * non-activity context start it. If no task matches or no launch intent exists, an error is
   * logged and nothing starts.
   */
  public static void bringTaskToFront(Context context, int taskId) {
    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    if (activityManager == null) {
      return;
    }
    List<ActivityManager.AppTask> appTasks = activityManager.getAppTasks();
    for (ActivityManager.AppTask appTask : appTasks) {
      ActivityManager.RecentTaskInfo taskInfo = appTask.getTaskInfo();
      if (taskInfo.id == taskId) {
        if (taskInfo.baseActivity != null) {
          String targetPackageName = taskInfo.baseActivity.getPackageName();
          PackageManager pm = context.getPackageManager();
          // Get intent for the app
          Intent launchAppIntent = pm.getLaunchIntentForPackage(targetPackageName);
          if (launchAppIntent != null) {
            // Brings the target app's task to the foreground.
            launchAppIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchAppIntent);
            Logger.logDebug("[Utils][bringTaskToFront] Brought task " + taskId + " to front.");
            return;
          }
        }
      }
    }
    Logger.logError("[Utils][bringTaskToFront] Task ID " + taskId + " not found or could not launch.");
  }

  public static void preventDoubleClick(final View view) {
    try {
      // Disables the view and enables it again 500 ms later on its message queue, so taps in that
      // time are ignored.
      view.setEnabled(false);
      view.postDelayed(new Runnable() {
        @Override
        public void run() {
          view.setEnabled(true);
        }
      }, 500);
    } catch (Exception ex) {
      Logger.logError("[Utils][preventTwoClick] error " + ex);
    }
  }
}
