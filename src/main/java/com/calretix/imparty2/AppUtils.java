/*
 * Static helpers used across the app: readable sizes and durations, MD5 hex digests of files,
 * strings and the app's signing certificate, and chat and APK-install intents. They also make
 * small Base64 JPEG previews of images and video frames, Spanish presence and last-seen labels,
 * URL query maps, and device and SIM checks. The methods keep no state. Most that can fail print
 * the error and return null or an empty string instead of throwing.
 */
package com.calretix.imparty2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import com.calretix.imparty2.client.ContactDetails;
import com.calretix.imparty2.data.BitmapUtils;
import com.calretix.imparty2.data.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;

public class AppUtils {

	/**
	 * Walks the limits from largest to smallest and formats with the first one the value reaches.
	 * Examples: 1536 gives "1.5 KB", 500 gives "500 B", and 0 or a negative value gives "0 B".
	 */
	public static String formatBytes(long bytes){
	    long[] limit = {1024L*1024*1024*1024,1024L*1024*1024,1024L*1024,1024L,1L};
	    String[] unit = {"TB", "GB", "MB", "KB", "B"};       
	    
	    if(bytes < 1)
	        return "0 " + unit[unit.length-1];
	    
	    for(int i=0; i<limit.length; i++) {
	        if(bytes >= limit[i]) {
	            return formatUnit(bytes, limit[i], unit[i]);
	        }
	    }
	    
	    return null;
	}

	/**
	 * Shows at most one decimal, with grouping separators. For base 1 the raw count is used, so
	 * plain bytes never show a fraction.
	 */
	private static String formatUnit(long value, long base, String unit) {
	    double d = base > 1 ? (double) value / base : value;
	    DecimalFormat df = new DecimalFormat("#,##0.#");
	    return df.format(d) + " " + unit;
	}
	/**
	 * Reads the file in 1 KB chunks, so large files are never held in memory, and returns the
	 * 32-character lowercase hex MD5. It returns null if the file cannot be opened or read, and
	 * the stream is closed in finally on both paths.
	 */
	public static String fileMd5(File file) {
	 
	    InputStream is = null;
	    try {
	        is = new FileInputStream(file);
	 
	        byte[] buffer = new byte[1024];
	        MessageDigest digest = MessageDigest.getInstance("MD5");
	        int numRead = 0;
	        while (numRead != -1){
	            numRead = is.read(buffer);
	            if (numRead > 0)
	                digest.update(buffer, 0, numRead);
	        }
	        byte [] md5Bytes = digest.digest();
	 
	        //Convert the digest bytes to a hexadecimal string
	        StringBuffer sb = new StringBuffer();
	        for(int i=0; i < md5Bytes.length; i++)
	        {
	            String hexString = Integer.toHexString( 0xFF & md5Bytes[i]);
	            // Pads single-digit bytes so each byte takes two characters, e.g. 0x0a becomes
	            // "0a".
	            if(hexString.length() == 1) hexString = "0" + hexString;
	            sb.append( hexString );
	        }
	        return sb.toString();
	 
	    } catch (Exception e) {
	    } finally {
	        if (is != null)
	        {
	            try {
	                is.close();
	            } catch (Exception e) {}
	        }
	    }
	    return null;
	}
	
	/**
	 * Hashes the string's bytes in the platform default charset and returns "" if MD5 is
	 * unavailable.
	 */
	public static String md5(String input) {
		String md5 = "";

		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(input.getBytes());

			byte[] bytes = md.digest();

			StringBuffer sb = new StringBuffer();

			for (int i = 0; i < bytes.length; i++) {
				String s = Integer.toHexString(0xFF & bytes[i]);
				if (s.length() == 1)
					s = "0" + s;

				sb.append(s);
			}

			md5 = sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return md5;
	}
	
	public static Intent createChatIntent(Context ctx,String username){
		Intent intent = new Intent(ctx,MessagesActivity.class);
		intent.putExtra("username", username);
		return intent;
	}
	
	public static Intent createApkInstallIntent(String path){
		Intent intent = new Intent(Intent.ACTION_VIEW);
	    intent.setDataAndType(Uri.fromFile(new File(path)),"application/vnd.android.package-archive");
	    // This flag is needed when the intent is started from a context that is not an activity.
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    return intent;
	}
	
	/**
	 * Compresses at JPEG quality 50 and Base64-encodes with DEFAULT flags, which insert line
	 * breaks. A result longer than 2048 characters is dropped as "", so only small, already-scaled
	 * bitmaps produce data.
	 */
	public static String encodeBitmap(Bitmap image){
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG,50,baos);
		byte [] b = baos.toByteArray();
		String data = Base64.encodeToString(b, Base64.DEFAULT);
		if(data.length()>2048){
			return "";
		}
		return data;
	}
	
	public static String imageThumbnailHash(String path){
		return encodeBitmap(BitmapUtils.decodeScaledFile(path, 32));
	}
	
	/**
	 * Reverses encodeBitmap. BitmapFactory returns null when the bytes are not a decodable image.
	 */
	public static Bitmap decodeBitmap(String base64String){
		byte[] data = Base64.decode(base64String, Base64.DEFAULT);
		Bitmap image  = BitmapFactory.decodeByteArray(data, 0, data.length);
		return image;
	}
	
	/**
	 * Tries the disk cache first. On a miss it grabs a frame with MediaMetadataRetriever and saves
	 * it to the cache under the same path. An unreadable source yields null, and the retriever is
	 * released in every case.
	 */
	public static Bitmap loadVideoThumbnail(String path){
		Bitmap bitmap = ImageLoader.BitmapCache.loadFromDisk(path);
		
		if(bitmap==null){
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try {
				retriever.setDataSource(path);
				bitmap = retriever.getFrameAtTime();
				ImageLoader.BitmapCache.saveBitmap(bitmap, path);
			}
			catch (IllegalArgumentException ex) {
				ex.printStackTrace();
				bitmap = null;
			}
			catch (RuntimeException ex) {
				ex.printStackTrace();
				bitmap = null;
			}
			finally {
				try {
					retriever.release();
				}
				catch (Exception ex) {
				}
			}
		}
		
		return bitmap;
	}
	
	public static String videoThumbnailHash(String path){
		
		Bitmap thumbnail = loadVideoThumbnail(path);
		// A video with no readable frame is sent without a thumbnail.
		return thumbnail == null ? "" : encodeBitmap(BitmapUtils.scaleBitmap(thumbnail,64));
	}
	
	public static String formatDuration(long durationMillis){
		// Example: 125000 ms is 125 s, which gives "02:05". Minutes are never folded into hours,
		// so 3700000 ms gives "61:40".
		int tSeconds = (int) (durationMillis/1000);
		int minutes = tSeconds / 60;
		int seconds = tSeconds % 60;
		
		return (minutes > 9? minutes:"0"+minutes)+":"+(seconds > 9? seconds:"0"+seconds);
	}
	
	/**
	 * Maps the presence strings "online", "writting" and "recording" to Spanish labels. Null or
	 * any other value gives "".
	 */
	public static String statusText(Context ctx,String status){
		if(status==null){
			return "";
		}else if(status.equals("online")){
			return "En linea";
		}else if(status.equals("writting")){
			return "Escribiendo...";
		}else if(status.equals("recording")){
			return "Grabando nota de audio...";
		}
		
		return "";
	}
	
	/**
	 * When no presence label applies, builds a last-seen text from contact.lastSeen. It uses the
	 * "today" phrase if the formatted date equals today's and the locale date otherwise, then adds
	 * the locale time in both cases.
	 */
	public static String lastSeenText(Context ctx,ContactDetails contact){
		String status = statusText(ctx, contact.presence);
		if(status.equals("")){
			Date tvDate = new Date(contact.lastSeen);
			java.text.DateFormat dt = DateFormat.getDateFormat(ctx);
			String tvString = dt.format(tvDate);
			
			// Comparing formatted date strings ignores the time of day, so any moment of the
			// current day matches.
			if(tvString.equals(dt.format(System.currentTimeMillis()))){
				status = "ult. vez hoy a las";
			}else{
				status = tvString;
			}
			
			status += " "
					+ DateFormat.getTimeFormat(ctx).format(new Date(contact.lastSeen));
		}
		
		return status;
	}
	
	public static boolean isGroupAddress(String address){
		return address==null? false:address.contains("@g.imparty");
	}
	
	public static void showProviderDialog(Activity activity,int requestCode){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Cuenta");
		builder.setItems(R.array.providers, new ProviderPickListener(activity,requestCode));
		
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	public static boolean isTypingStatus(String status){
		return status==null? false:status.equals("writting") || status.equals("recording");
	}
	
	/**
	 * Drops everything up to the first '?', then splits on '&' and at each part's first '='.
	 * Values are URL-decoded but keys are not, and a part with no '=' maps to "". Example:
	 * "x?a=1&b" gives {a="1", b=""}, and "x?a=1" gives {a="1"}.
	 */
	public static HashMap<String,String> parseQuery(String url){
		if(url.contains("?")){
			url = url.substring(url.indexOf("?")+1);
		}
		
		HashMap<String,String> result = new HashMap<String, String>();
		
		if(url.length() > 0){
			String[] parts = url.split("&");
			for(int i = 0;i<parts.length;i++){
				String part = parts[i];
				
				if(part.indexOf("=")>=0){
					String value = URLDecoder.decode(part.substring(part.indexOf("=")+1));
				    result.put(part.substring(0, part.indexOf("=")), value);
				}else {
					result.put(part, "");
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Only SIM_STATE_READY counts as having a SIM. Absent, locked, unknown and unlisted states all
	 * give false.
	 */
	public static boolean hasSimCard(Context ctx){
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		switch (tm.getSimState()) {
		case TelephonyManager.SIM_STATE_ABSENT:
			return false;
		case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
			return false;
		case TelephonyManager.SIM_STATE_PIN_REQUIRED:
			return false;
		case TelephonyManager.SIM_STATE_PUK_REQUIRED:
			return false;
		case TelephonyManager.SIM_STATE_READY:
			return true;
		case TelephonyManager.SIM_STATE_UNKNOWN:
			return false;

		}
		
		return false;
	}
	
	public static boolean isEmulator() {   
	       return Build.BRAND.equals("google_sdk") || Build.BRAND.equals("generic_x86");
	    }
	
	/**
	 * Returns lowercase hex pairs joined by colons, e.g. "0a:ff:…". It throws if the algorithm
	 * name is unknown.
	 */
	public static String digestHex(byte[] bytes,String type) throws NoSuchAlgorithmException{
        String hex = "";
        MessageDigest digest = MessageDigest.getInstance(type);

        digest.update(bytes);
        byte[] messageDigest = digest.digest();
        // Create Hex String
        StringBuilder hexString = new StringBuilder();
        for (int i=0; i<messageDigest.length; i++){
        	if(i!=0)hexString.append(":");
            
        	String byteHexString= Integer.toHexString(0xFF & messageDigest[i]);
            if (byteHexString.length() ==1) hexString.append("0");
            hexString.append(byteHexString);
           }
        hex=hexString.toString();
    return hex;
    }
	
	/**
	 * Hashes this package's first signing certificate with digestHex, so the result is
	 * colon-separated. Any failure gives "".
	 */
	public static String appSignatureHash(Context ctx){
		String md5 = "";
    
	    try {
	        PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
	        md5 = digestHex(info.signatures[0].toByteArray(), "MD5");
	    } catch (PackageManager.NameNotFoundException e) {
	    	e.printStackTrace();
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	    
	    return md5;
	}
	
	public static String androidId(Context ctx){
		String android_id = Settings.Secure.getString(ctx.getContentResolver(), 
                Settings.Secure.ANDROID_ID);
		
		return android_id;
	}
	
	public static String deviceName() {
	   String manufacturer = Build.MANUFACTURER;
	   String model = Build.MODEL;
	   return capitalize(manufacturer) + " " + capitalize(model);
	}

	/**
	 * Only the first character is raised, e.g. "pixel 5" becomes "Pixel 5". Null or empty input
	 * gives "".
	 */
	public static String capitalize(String s) {
	   if (s == null || s.length() == 0) {
	     return "";
	   }
	   char first = s.charAt(0);
	   if (Character.isUpperCase(first)) {
	     return s;
	   } else {
	     return Character.toUpperCase(first) + s.substring(1);
	   } 
	}
	
	/**
	 * Returns null when the URL has no extension that the platform maps to a MIME type.
	 */
	public static String mimeType(String url){
	    String type = null;
	    String extension = MimeTypeMap.getFileExtensionFromUrl(url);
	    if (extension != null) {
		    MimeTypeMap mime = MimeTypeMap.getSingleton();
		    type = mime.getMimeTypeFromExtension(extension);
	    }
	    
	    return type;
	}

	/**
	 * Children are deleted first because File.delete fails on a directory that is not empty.
	 */
	public static void deleteRecursive(File fileOrDirectory) {
	    if (fileOrDirectory.isDirectory())
	        for (File child : fileOrDirectory.listFiles())
	            deleteRecursive(child);

	    fileOrDirectory.delete();
	}
}
