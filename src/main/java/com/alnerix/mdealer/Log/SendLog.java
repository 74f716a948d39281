/*
 * A started service that drains the log rows SaveBugLog stores in TransLogDB. Each stored row is
 * written to logcat, then the table is cleared through deleteAllLog and the service stops itself.
 * Nothing binds to it, so onBind returns null.
 */
package com.alnerix.mdealer.Log;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.alnerix.mdealer.database.TransLog;
import com.alnerix.mdealer.database.TransLogDB;

public class SendLog extends Service {
    private static final String TAG = "SendLog";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        TransLogDB db = new TransLogDB(this);
        for (TransLog log : db.getAllLog()) {
            Log.i(TAG, log.getStartTime() + " " + log.getClassName() + "." + log.getMethodName() + " ws=" + log.getWsCode()
                    + " error=" + log.getErrorCode() + " " + log.getErrorMessage() + " signal=" + log.getSignalType()
                    + " " + log.getOsSystem() + " " + log.getOsVersion());
        }
        db.deleteAllLog();
        stopSelf(startId);
        // If the service is killed it is not restarted, and the rows stay stored until the next
        // start drains them.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
