/*
 * Maps a provider name to a drawable resource: "google", "twitter", "facebook" and "phonebook"
 * each get their own icon, while null or any other name, matched case-sensitively, falls back to
 * the launcher icon.
 */
package com.calretix.imparty2.data;

import com.calretix.imparty2.R;

public class ProviderIcons {
	
	public static int iconForProvider( String provider ) {
		
		
		if (provider != null) {			
			if( provider.equals("google")) {
				return R.drawable.ic_provider_google;				
			}
			else if( provider.equals("twitter")) {
				return R.drawable.ic_provider_twitter;				
			}
			else if( provider.equals("facebook")) {
				return R.drawable.ic_provider_facebook;				
			}
            else if( provider.equals("phonebook")) {
                return R.drawable.ic_provider_phonebook;
            }
		}
		
		return R.drawable.ic_launcher;
	}

}
