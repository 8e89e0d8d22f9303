/*
 * Keeps a static reference to the single application object and starts ACRA crash reporting, which
 * the annotation configures to send reports silently, when the application is created.
 */
package com.calretix.imparty2;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "",
		formUri = "http://crash.example/crash.php?app=YOUR_APP_ID",
		mode = ReportingInteractionMode.SILENT)

public class Application extends android.app.Application{
	
	private static Application instance;
	
	public static Application getInstance(){
		return instance;
	}
	
	public Application(){
		instance = this;
	}
	

	@Override
	public void onCreate() {
		super.onCreate();
        ACRA.init(this);
	}

}
