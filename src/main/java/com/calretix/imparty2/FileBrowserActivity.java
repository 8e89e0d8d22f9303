/*
 * Lists one directory at a time in a ListView, with directories before files and the parent
 * directory as the first row when there is one. Tapping a directory re-lists it in place through
 * listDirectory. Tapping a file ends the activity with that file's path. The adapter field holds
 * the list being shown, and onItemClick reads it by position.
 */
package com.calretix.imparty2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calretix.imparty2.adapter.FileBrowserAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lets the user browse external storage and returns the absolute path of the
 * picked file in the "file" extra.
 */
public class FileBrowserActivity extends Activity implements AdapterView.OnItemClickListener {

	ListView listView;
	FileBrowserAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);						
		setContentView(R.layout.activity_file_browser);
		
		listView = (ListView) findViewById(R.id.listView1);
		listView.setOnItemClickListener(this);
		listDirectory(Environment.getExternalStorageDirectory());		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.file_browser, menu);
		return true;
	}
	
	
	public void listDirectory(File file){
		
		File files[] = file.listFiles();
		List<File> fileList = new ArrayList<File>();
		// listFiles() returns null for directories that cannot be read
		if(files != null){
			for(File f : files){
				fileList.add(f);
			}
		}
		
		// Collections.sort is stable, so sorting by name and then by the directory flag puts
		// directories first, with each group in name order. For example: Music/, docs/, a.txt,
		// b.txt.
		Collections.sort(fileList, new NameComparator());
		Collections.sort(fileList, new DirectoryComparator());
		// The root has no parent, so it gets no up row; in every other directory the parent takes
		// position 0.
		if(file.getParent() != null){
			fileList.add(0, file.getParentFile());
		}
		
		adapter = new FileBrowserAdapter(this, R.layout.item_file, fileList, file.getParentFile());
		listView.setAdapter(adapter);
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {		
		File item = adapter.getItem(position);
		if(item.isDirectory()){
			listDirectory(item);
		} else {
			Intent intet = new Intent();
			intet.putExtra("file", item.getAbsolutePath());
			setResult(RESULT_OK, intet);
			finish();
		}
		
	}
	
	public class DirectoryComparator implements Comparator<Object> {

		@Override
		public int compare(Object lhs, Object rhs) {
			return compareDirectoriesFirst((File)lhs, (File)rhs);
		}

		/**
		 * Returns -1 when only the left file is a directory, 1 when only the right one is, and 0
		 * otherwise, which keeps the earlier name order within each group.
		 */
		public int compareDirectoriesFirst(File fileA, File fileB){
			int result;
			if((fileA.isDirectory() && fileB.isDirectory()) || (!fileA.isDirectory() && !fileB.isDirectory())){
				result = 0; // both are directories or both are files
			} else {
				if(fileA.isDirectory() && !fileB.isDirectory()){
					result = -1; // With directories first
				} else {
					result = 1;
				}
			}
			
			return result;
		}	
	}
	
	public class NameComparator implements Comparator<Object> {

		@Override
		public int compare(Object lhs, Object rhs) {
			return compareNames((File)lhs, (File)rhs);
		}
		
		public int compareNames(File fileA, File fileB){
			// String.compareTo is case-sensitive, so uppercase names sort before lowercase ones;
			// for example, Zeta comes before alpha.
			return fileA.getName().compareTo(fileB.getName());			
		}	
	}	

}
