package fr.ixvorix.intranet.utils.image;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Tâche de fond : doInBackground s'exécute sur un thread de l'exécuteur, onPreExecute,
 * onProgressUpdate et onPostExecute sur le thread principal.
 */
public abstract class AsyncTask<Params, Progress, Result> {

    /**
     * A cached pool runs each execute at once on an idle or new thread, so tasks never queue
     * behind one another.
     */
    private static final Executor EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onPostExecute(Result result) {
    }

    /**
     * À appeler depuis doInBackground : onProgressUpdate recevra les valeurs sur le thread
     * principal.
     */
    protected final void publishProgress(final Progress... values) {
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                onProgressUpdate(values);
            }
        });
    }

    /**
     * À appeler depuis le thread principal : onPreExecute tout de suite, puis doInBackground en
     * fond et son résultat passé à onPostExecute.
     */
    public final AsyncTask<Params, Progress, Result> execute(final Params... params) {
        // Runs on the calling thread before the background work is queued, so that thread must be
        // the main thread for UI work.
        onPreExecute();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Result result = doInBackground(params);
                // Posting the result makes onPostExecute always run on the main thread, after
                // doInBackground returns. If doInBackground throws, onPostExecute is never called.
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
        return this;
    }
}
