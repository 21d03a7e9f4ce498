package com.tallalin.taskme.Activity.Tracking;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SelfHostedGPSTrackerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
