package cc.obnolia.utils;

public interface ProgressCallback {
    /**
     * The action is started
     */
    public abstract void onStart();

    /**
     * Called when progress changes
     *
     * @param progress the current progress
     */


    public abstract void onProgress(long progress);

    /**
     * Reports a failure during the action; the exception carries the cause.
     */
    public abstract void onError(Exception e);


    /**
     * The action is finished
     */


    public abstract void onFinish(boolean success);
}
