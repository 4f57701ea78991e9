package app.core.common;

import android.os.AsyncTask;

/**
 * Work off the main thread with its result handed back on it; the status is AsyncTask's Status.
 */
public abstract class BackgroundTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
