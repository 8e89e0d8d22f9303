/*
 * Creates the app's media folders on external storage when the class loads and names files inside
 * them. resolveMessageFile turns a message payload into a local file, preferring the path the
 * payload carries and otherwise a per-type folder; the new*File methods build timestamped names
 * for recorded media.
 */
package com.calretix.imparty2.data;

import android.os.Environment;

import com.calretix.imparty2.AppUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Storage {
	
	public static final File appDir;	
	public static final File imageDir;
	public static final File audioDir;
	public static final File videoDir;
    public static final File fileDir;
	
	static {
		// mkdir creates a single level, so appDir must be created before its subfolders; its
		// boolean result is ignored, so folders that already exist are simply left as they are.
		appDir = new File(Environment.getExternalStorageDirectory(),"IMParty");
		appDir.mkdir();
		imageDir = new File( appDir,"IMParty Images");
		imageDir.mkdir();
		audioDir = new File( appDir,"IMParty Audio");
		audioDir.mkdir();
		videoDir = new File( appDir, "IMParty Video");
		videoDir.mkdir();
        fileDir = new File( appDir, "IMParty Files");
        fileDir.mkdir();
	}
	
	public static File resolveMessageFile( MessagePayload payload ) {
		
		File resolved = null;
		
		// If payload.file exists on this device it is used as is; otherwise the local name is
		// derived from AppUtils.md5 of that path, so the same path maps to the same local name
		// each time.
		if( payload.type.equals("image")) {
			resolved = new File(payload.file);
			if( !resolved.exists()) {
				return new File (Storage.imageDir, "IMPImage-ext-"+AppUtils.md5(payload.file));
			}
		}
		else if( payload.type.equals("audio")) {
			resolved = new File(payload.file);
			if( !resolved.exists()) {
				resolved = new File (Storage.audioDir, "IMPAudio-ext-"+AppUtils.md5(payload.file));
			}
		}
		else if( payload.type.equals("video")) {
            resolved = new File(payload.file);
			if( !resolved.exists()) {
				resolved = new File (Storage.videoDir, "IMPAudio-ext-"+AppUtils.md5(payload.file));
			}
		}
        else if( payload.type.equals("file")) {
            resolved = new File(payload.file);
            if( !resolved.exists()) {
                resolved = new File (Storage.fileDir, fileNameOf(payload.data));
            }
        }
		else {
			resolved = new File(""); 
		}
		return resolved;
	}
	
	/**
	 * Keeps only the last path segment, so "docs/report.pdf" becomes "report.pdf", while "." and
	 * ".." become "".
	 */
	private static String fileNameOf( String name ) {
		String base = new File(name).getName();
		if( base.equals(".") || base.equals("..")) {
			return "";
		}
		return base;
	}
	
	public static File newImageFile() {
		return new File( imageDir, "IMPImage-" + timestampNow() + ".jpg");
	}
	public static File newAudioFile() {
		return new File( audioDir, "IMPAudio-" + timestampNow() + ".acc" );
	}
	public static File newVideoFile() {
		return new File (videoDir, "IMPVideo-" + timestampNow() + ".mp4" );
	}

	public static String timestampNow() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
		return sdf.format(new Date());
	}
	
}
