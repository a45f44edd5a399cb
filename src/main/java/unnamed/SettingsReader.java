package unnamed;

import android.content.Context;

public class SettingsReader {



    /**
     * Returns the stored YouTube API key, which may be empty or null if none has been saved.
     */
    public static String readSetting(Context context){
        AppPreferences prefs = new AppPreferences(context);
        // Try to load from app settings
        return prefs.getYoutubeApiKey();
    }
}
