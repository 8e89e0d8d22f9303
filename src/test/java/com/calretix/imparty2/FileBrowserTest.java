/*
 * One Robolectric test of the file browser. It builds a folder under external storage and
 * registers one of its two .apk files with the shadow package manager. It then launches the
 * browser and taps rows to go in, up and back in before picking a file. Assertions read each row's
 * name and icon through ChatTest's at and icon helpers and check the result the activity finishes
 * with.
 */
package com.calretix.imparty2;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calretix.imparty2.launcher.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.calretix.imparty2.ChatTest.at;
import static com.calretix.imparty2.ChatTest.icon;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest {

	@Test
	public void listsFoldersFirstThenFilesAndReturnsThePickedPath() throws Exception {
		Host host = new Host();
		File root = Environment.getExternalStorageDirectory();
		File folder = new File(root, "pruebas");
		// mkdirs also creates "pruebas" itself, the folder the test opens.
		for (String dir : new String[] {"musica", "documentos"}) new File(folder, dir).mkdirs();
		for (String name : new String[] {"zeta.txt", "juego.apk", "alfa.txt", "roto.apk"}) Files.write(new File(folder, name).toPath(), name.getBytes("UTF-8"));
		// The device's package manager reads the archive's package and its icon.
		File apk = new File(folder, "juego.apk");
		PackageInfo game = new PackageInfo();
		game.packageName = "com.ejemplo.juego";
		game.applicationInfo = new ApplicationInfo();
		game.applicationInfo.packageName = game.packageName;
		Drawable gameIcon = new ColorDrawable(0xff00ff00);
		// The archive info is keyed by the file's path and the icon by package name, and both are
		// set for juego.apk only.
		shadowOf(host.app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), game);
		shadowOf(host.app.getPackageManager()).setApplicationIcon(game.packageName, gameIcon);

		FileBrowserActivity browser = host.launch(FileBrowserActivity.class);
		ListView list = (ListView) browser.findViewById(R.id.listView1);
		int at = -1;
		// List items are File objects, so the folder's row is found by File equality.
		for (int i = 0; i < list.getCount(); i++) if (folder.equals(list.getItemAtPosition(i))) at = i;
		list.performItemClick(null, at, at);
		// step lets the browser reload the list for the opened folder before it is read.
		host.step();

		// roto.apk is no archive that the package manager can read.
		assertEquals(Arrays.asList(root.getName(), "documentos", "musica", "alfa.txt", "juego.apk", "roto.apk", "zeta.txt"), names(list));
		// Row 0 is the way up: its item is the open folder's parent, shown by that parent's name.
		// Folders follow, then files, each group sorted by name.
		assertEquals(root, list.getItemAtPosition(0));
		assertEquals(R.drawable.ic_menu_up, icon(at(list, 0), R.id.icon));
		assertEquals(R.drawable.ic_action_folder, icon(at(list, 1), R.id.icon));
		assertEquals(R.drawable.ic_menu_file, icon(at(list, 3), R.id.icon));
		// assertSame: the row shows the very Drawable that was registered for the package.
		assertSame(gameIcon, ((ImageView) at(list, 4).findViewById(R.id.icon)).getDrawable());

		list.performItemClick(null, 0, 0);
		host.step();
		// Going up from pruebas lists the storage root, whose row 0 is then the root's own parent.
		assertTrue(list.getCount() > 0 && list.getItemAtPosition(0).equals(root.getParentFile()));
		at = -1;
		for (int i = 0; i < list.getCount(); i++) if (folder.equals(list.getItemAtPosition(i))) at = i;
		list.performItemClick(null, at, at);
		// Back in pruebas, position 3 is alfa.txt (up, documentos, musica, alfa.txt). Tapping a
		// file finishes the browser with RESULT_OK and the absolute path in the "file" extra.
		list.performItemClick(null, 3, 3);
		assertTrue(browser.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
		assertEquals(new File(folder, "alfa.txt").getAbsolutePath(), shadowOf(browser).getResultIntent().getStringExtra("file"));
	}

	static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) names.add(((TextView) at(list, i).findViewById(R.id.name)).getText().toString());
		return names;
	}
}
