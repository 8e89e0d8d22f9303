/*
 * Lets the user pick an image cropped to a square, re-encodes it into a new local file and uploads
 * that file to the configured media server with its MD5 in the query string. onCreate prepares the
 * target file and launches the picker. onActivityResult saves and uploads the image, or closes the
 * activity if the pick was cancelled. The photoFile field is the state shared by the two steps.
 */
package com.calretix.imparty2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.widget.Toast;

import com.calretix.imparty2.client.FileDownloader;
import com.calretix.imparty2.client.Settings2;
import com.calretix.imparty2.data.BitmapUtils;
import com.calretix.imparty2.data.Storage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ChangePictureActivity extends ActionBarActivity {
    File photoFile;
    @Override
    protected void onCreate(Bundle b) {
        // The dialog theme is set before super.onCreate so that it applies before any window
        // content is built.
        setTheme(android.R.style.Theme_Dialog);
    	super.onCreate(b);
        photoFile = Storage.newImageFile();
        
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // These crop extras ask the picker for a 1:1 crop at 600 by 600 pixels, written to
        // photoFile.
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 600);
        intent.putExtra("outputY", 600);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        intent.setAction(Intent.ACTION_GET_CONTENT);
        
        startActivityForResult(intent, 1);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == Activity.RESULT_OK){
            if(requestCode == 1){               
                Uri imageUri = data.getData();
                try {
                    Bitmap bitmap = BitmapUtils.loadScaledBitmap(this, imageUri);
                    // The scaled bitmap overwrites photoFile as a JPEG at quality 100, so the
                    // uploaded file holds the re-encoded image rather than the picked one.
                    FileOutputStream fos = new FileOutputStream(photoFile);                    
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.close();
                    
                    ProgressDialog dialog = new ProgressDialog(this);
                    dialog.setTitle("Cambiando...");
                    dialog.setIndeterminate(true);
                    dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    dialog.show();
                    
                    // The MD5 is computed over the saved file, so the hash in the upload URL (the
                    // media_server setting plus ?md5=) matches the bytes that are sent.
                    String md5 = AppUtils.fileMd5(photoFile);
                    FileDownloader.upload(photoFile.getAbsolutePath(), Settings2.getString(this, "media_server", "") + "?md5="+ md5, new UploadProgressListener(this, dialog));
                } catch (IOException ex) {
                    ex.printStackTrace();
                    Toast.makeText(this, "No se ha podido preparar la foto", Toast.LENGTH_SHORT).show();
                }
                
            }
        } else {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }    

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.change_picture, menu);
		return true;
	}

}
