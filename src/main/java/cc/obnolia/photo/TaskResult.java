package cc.obnolia.photo;

/**
 * Carries a task and its values to InternalHandler via Message.obj; data[0] holds the result for
 * finish.
 */
final class TaskResult {
    final BackgroundTask task;
    final Object data[];

    TaskResult(BackgroundTask task, Object... data) {
        this.task = task;
        this.data = data;
    }
}
