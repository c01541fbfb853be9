package cc.obnolia.photo;

final class SerialRunnable implements Runnable {
    final SerialExecutor executor;
    final Runnable command;

    SerialRunnable(SerialExecutor executor, Runnable command) {
        this.executor = executor;
        this.command = command;
    }

    public final void run() {
        try {
            command.run();
        } finally {
            executor.scheduleNext();
        }
    }
}
