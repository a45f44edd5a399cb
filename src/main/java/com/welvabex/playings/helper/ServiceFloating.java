package com.welvabex.playings.helper;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Companion service of PlayerService, which stops it in onDestroy.
 */
public class ServiceFloating extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
