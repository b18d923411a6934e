/*
 * Stateless static helpers used across the app. They cover bitmap-to-Base64 and file-to-bytes
 * conversion, Java object serialization, HTML parsing that depends on the API level, and reading
 * the app version. They also build MediaStore values, look up content-provider columns, template
 * an asset HTML file, and derive initials and MIME types. Email and phone validation use the two
 * regex patterns. Most methods log exceptions and return null, a partial value or a default
 * instead of throwing.
 */
package dk.velberel.bnet.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import androidx.annotation.RequiresApi;

import dk.velberel.bnet.api.ApplicationContext;
import dk.velberel.bnet.imagemanipulation.PathUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class GeneralUtils {
	/**
	 * Local part: letters, digits, _ - + with optional dot-separated parts. Then @, one or more
	 * domain labels, and a final label of at least two letters.
	 */
	private static final String EMAIL_PATTERN = "^[_A-Za-z0-9-+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
	/**
	 * An optional leading plus followed only by digits. "+4512345678" matches, while "12 34" and
	 * "45-12" do not.
	 */
	private static final String PHONE_PATTERN = "^\\+?\\d+$";

	// CONVERT IMAGE TO_Base64 ByteArray
	public static String ConvertBitmapToBase64ByteArray(Bitmap image) {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		// JPEG at quality 70. Base64.DEFAULT inserts line breaks into the encoded text.
		image.compress(Bitmap.CompressFormat.JPEG, 70, outputStream);
		byte[] byteArray = outputStream.toByteArray();

		String string;
		string = Base64.encodeToString(byteArray, Base64.DEFAULT);
		return string;
	}

	public static byte[] ConvertFileToByteArray(File file) {
		// The buffer is sized from file.length(), which is 0 for a missing file. On
		// FileNotFoundException or IOException the array is still returned, left zero-filled.
		byte[] bytes = new byte[(int) file.length()];
		try {
			BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
			bufferedInputStream.read(bytes, 0, bytes.length);
			bufferedInputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bytes;
	}

	// Matcher to String-values to determine if they are equals
	public static boolean compareStrings(String str1, String str2) {
		// Null-safe equality: two nulls are equal, and null never equals a non-null value.
		return (str1 == null ? str2 == null : str1.equals(str2));
	}

	/**
	 * convert a list to an array
	 *
	 * @param integers to convert
	 * @return array
	 */
	public static int[] convertIntegers(List<Integer> integers) {
		int[] ret = new int[integers.size()];
		Iterator<Integer> iterator = integers.iterator();
		for (int i = 0; i < ret.length; i++) {
			// The iterator advances in step with the index. A null element throws a
			// NullPointerException on intValue.
			ret[i] = iterator.next().intValue();
		}
		return ret;
	}

	public static void deleteFileByUrl(String fileUrl) {
		// Null or empty paths are ignored. The result of delete is not reported.
		if (fileUrl != null && !fileUrl.isEmpty()) {
			File nullFile = new File(fileUrl);
			if (nullFile.exists()) {
				nullFile.delete();
			}
		}
	}

	/**
	 * Uses standard Java serialization, so every object in the graph must be Serializable or
	 * writeObject throws NotSerializableException. deserializeByteArray is the matching reader.
	 */
	public static byte[] serializeObject(Object object) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(object);
		return bos.toByteArray();
	}

	public static Object deserializeByteArray(byte[] byteArray) throws IOException, ClassNotFoundException {
		ByteArrayInputStream bis = new ByteArrayInputStream(byteArray);
		ObjectInputStream ois = new ObjectInputStream(bis);
		return ois.readObject();
	}

	/**
	 * @param htmlText html to parse
	 * @return parsed HTML
	 */
	@SuppressWarnings("deprecation")
	public static Spanned fromHtml(String htmlText) {
		// From API 24 on, legacy mode is passed explicitly. Older devices use the single-argument
		// form, which the annotation silences as deprecated.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
				Html.fromHtml(htmlText, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(htmlText);
	}

	/**
	 * Returns null if the package manager cannot find the app's own package name.
	 */
	public static String getAppVersionName(ApplicationContext context) {
		String appVersion = null;
		try {
			String pckgName = context.getPackageName();
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(pckgName, 0);
			appVersion = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appVersion;
	}

	@RequiresApi(api = Build.VERSION_CODES.Q)
	public static ContentValues getContentValuesForMediaFile(ContentResolver contentResolver, String fileUrl) {
		ContentValues componentValues = new ContentValues();
		componentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileUrl);
		componentValues.put(MediaStore.MediaColumns.MIME_TYPE, GeneralUtils.getMimeType(fileUrl, fileUrl));
		componentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, PathUtils.getDirectoryEnviromentForMediaType(fileUrl));
		componentValues.put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);
		componentValues.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
		return componentValues;
	}

	/**
	 * Reads the _data path, MIME type and _size of the first row. Null values become "" for the
	 * path and application/octet-stream for the type. Returns null if there is no row or any
	 * exception occurs, and the finally block always closes the cursor.
	 */
	private static Hashtable<String, Object> getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {

		Cursor cursor = null;
		final String column = "_data";
		String mime = "mime_type";
		final String size = "_size";

		final String[] projection = {
				column, mime, size
		};

		try {
			try {
				cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
						null);
			} catch (IllegalArgumentException ex) {
				// some providers name the mime type column differently
				mime = "mimetype";
				// Retries with the alternate column name. mime was updated above, so the index
				// lookup below uses the name that was actually queried.
				cursor = context.getContentResolver().query(
						uri, new String[]
								{
										column, "mimetype", size
								}, selection, selectionArgs,
						null);
			}
			if (cursor != null && cursor.moveToFirst()) {
				final int column_index = cursor.getColumnIndexOrThrow(column);
				final String column_value = cursor.getString(column_index);
				final int mime_index = cursor.getColumnIndexOrThrow(mime);
				final String mime_value = cursor.getString(mime_index);
				final int size_index = cursor.getColumnIndexOrThrow(size);
				final int size_value = cursor.getInt(size_index);
				Hashtable<String, Object> table = new Hashtable<String, Object>(3);
				table.put("path", column_value == null ? "" : column_value);
				table.put("mime", mime_value == null ? "application/octet-stream" : mime_value);
				table.put("size", size_value);
				return table;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return null;
	}

	public static String getHtmlDataFromFile(Context context, String fileName, String replaceText) {

		String htmlString = null;
		try {
			InputStream inputStream = context.getAssets().open(fileName);
			htmlString = GeneralUtils.readerToString(new InputStreamReader(inputStream));
			// Replaces every occurrence of a fixed placeholder word in the asset text with
			// replaceText. An IOException leaves the result null.
			htmlString = htmlString.replace("KbhFor\u00e6ldre", replaceText);

		} catch (IOException e) {
			e.printStackTrace();
		}
		return htmlString;
	}

	public static String getInitials(String Name) {
		if (Name == null) return "";

		String item1CharName = "";
		Name = Name.trim().toUpperCase();
		if (Name.isEmpty()) return "";
		// Splits on single spaces after trimming and uppercasing. Examples: " ada lovelace " gives
		// "AL", "Cher" gives "C", and "a b c" gives "AC", taking the first and last words only.
		String[] strings = Name.split(" ");
		if (strings.length <= 0) return "";

		if (strings.length == 1) {
			return strings[0].substring(0, 1);
		} else {
			item1CharName = strings[0].substring(0, 1) + strings[strings.length - 1].substring(0, 1);
		}
		return item1CharName;
	}

	public static String getMimeType(String url, String title) {

		String type = null;
		// Tries the extension parsed from the URL first. If that is empty, it takes the text after
		// the last dot of title, or the whole title when there is no dot. Example: "report.PDF" is
		// lowercased to "pdf" before lookup. Returns null for extensions MimeTypeMap does not
		// know.
		String extension = MimeTypeMap.getFileExtensionFromUrl(url);

		if (extension != null && !TextUtils.isEmpty(extension)) {
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			extension = extension.toLowerCase();
			type = mime.getMimeTypeFromExtension(extension);

		} else {
			extension = title.substring(title.lastIndexOf('.') + 1).trim();
			extension = extension.toLowerCase();
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			type = mime.getMimeTypeFromExtension(extension);
		}

		return type;
	}

	private static boolean isDownloadsDocument(Uri uri) {
		return "com.android.providers.downloads.documents".equals(uri.getAuthority());
	}

	private static boolean isExternalStorageDocument(Uri uri) {
		return "com.android.externalstorage.documents".equals(uri.getAuthority());
	}

	/**
	 * Compares the whole lowercased string with a dotted extension, so ".PNG" returns true but
	 * "a.png" returns false. Null input throws.
	 */
	public static boolean isFileAnImage(String fileUrl) {
		fileUrl = fileUrl.toLowerCase();
		if (fileUrl.equals(".jpg") || fileUrl.equals(".jpeg") || fileUrl.equals(".gif") || fileUrl.equals(".png")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Despite the parameter name, this checks EMAIL_PATTERN. Null or empty returns false, and the
	 * pattern is compiled on every call.
	 */
	public static boolean isLegalEmail(String phoneNumber) {
		if (phoneNumber == null || phoneNumber.equals(""))
			return false;
		else {
			Pattern pattern = Pattern.compile(EMAIL_PATTERN);
			return pattern.matcher(phoneNumber).matches();
		}
	}

	public static boolean isLegalPhoneNumber(String phoneNumber) {
		if (phoneNumber == null || phoneNumber.equals("")) {
			return false;
		} else {
			Pattern pattern = Pattern.compile(PHONE_PATTERN);
			return pattern.matcher(phoneNumber).matches();
		}
	}

	private static boolean isMediaDocument(Uri uri) {
		return "com.android.providers.media.documents".equals(uri.getAuthority());
	}

	@SuppressWarnings("unused")
	private static boolean isNewGooglePhotosUri(Uri uri) {
		return "com.google.android.apps.photos.contentprovider".equals(uri.getAuthority());
	}

	/**
	 * Case-insensitive: "TRUE" and "False" pass. Null input throws.
	 */
	public static boolean isStringValidBoolean(String str) {
		if (str.equalsIgnoreCase("true") || str.equalsIgnoreCase("false")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Appends '\n' after every line, so the result always ends with a newline and CRLF line
	 * endings become LF. On an IOException, the text read so far is returned.
	 */
	public static String readerToString(Reader reader) {
		BufferedReader buffReader = new BufferedReader(reader);
		StringBuilder strBuilder = new StringBuilder();
		String line;
		try {
			while ((line = buffReader.readLine()) != null) {
				strBuilder.append(line).append('\n');
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return strBuilder.toString();
	}
}
