/*
 * Runs group searches on a background HandlerThread: search posts message 1 with the text,
 * SearchHandler runs the query there, and stop posts message 3 to end the thread's looper.
 */
package com.htc.htccontactwidgets;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class SearchController
{
    HandlerThread thread;

    final ContactSetting setting;

    Handler handler;

    public SearchController(final ContactSetting setting)
    {
        this.setting = setting;
        thread = new HandlerThread("SimpleSearchThread",
                android.os.Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        final Looper looper = thread.getLooper();
        handler = new SearchHandler(this, looper);
    }

    public void stop()
    {
        handler.removeMessages(1);
        handler.obtainMessage(3).sendToTarget();
    }

    public void search(final String text)
    {
        String s = "";
        if (text != null && text.length() > 0)
        {
            s = text;
        }

        // Text that no longer matches the setting's current search is dropped, and an older
        // pending search is removed, so only the latest one runs.
        if (s.equals(setting.getSearchText()))
        {
            handler.removeMessages(1);
            handler.obtainMessage(1, s)
                    .sendToTarget();
        }
    }
}
