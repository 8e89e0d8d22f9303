/*
 * Lists File entries with a name and a type icon: folder, APK (icon read from the archive through
 * PackageManager) or plain file. The entry equal to currentDir is drawn with the up icon instead.
 */
package com.calretix.imparty2.adapter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calretix.imparty2.R;

import java.io.File;
import java.util.List;

public class FileBrowserAdapter extends ObjectListAdapter<File> {
    /**
     * May be null, in which case no row gets the up icon.
     */
    File currentDir;
    public FileBrowserAdapter(Context context, int layout, List<File> objects, File currentDir) {
        super(context, layout, objects);
        this.currentDir = currentDir;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        File file = getItem(position);

        if (convertView == null) {
            convertView = createView();
        }
        
        ((TextView) convertView.findViewById(R.id.name)).setText(file.getName());
        // The checks run in order, directory first, so a folder whose name ends in ".apk" still
        // gets the folder icon.
        if (file.isDirectory()) {
            ((ImageView) convertView.findViewById(R.id.icon)).setImageResource(R.drawable.ic_action_folder);
        } else if (file.getName().endsWith(".apk")) {
            ((ImageView) convertView.findViewById(R.id.icon)).setImageDrawable(loadApkIcon(file));
        } else {
            ((ImageView) convertView.findViewById(R.id.icon)).setImageResource(R.drawable.ic_menu_file);
        }
        
        // Compared as absolute files, so relative and absolute forms of the same path match; a
        // match overrides whichever icon was set above.
        if (currentDir != null) {
            if (file.getAbsoluteFile().equals(currentDir.getAbsoluteFile())) {
                ((ImageView) convertView.findViewById(R.id.icon)).setImageResource(R.drawable.ic_menu_up);
            }
        }
        
        return convertView;
    }

    
    /**
     * Reads the archive's package info with no flags, then asks the package manager for the icon
     * of its application info; an archive that can't be read gets the default icon.
     */
    public Drawable loadApkIcon(File apk) {
        PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(apk.getAbsolutePath(), 0);
        // A damaged or partly downloaded archive has no package info
        if (packageInfo == null) {
            return context.getPackageManager().getDefaultActivityIcon();
        }
        // The icon is read from the archive only when its paths point at it
        packageInfo.applicationInfo.sourceDir = apk.getAbsolutePath();
        packageInfo.applicationInfo.publicSourceDir = apk.getAbsolutePath();
        
        return context.getPackageManager().getApplicationIcon(packageInfo.applicationInfo);
    }
}
