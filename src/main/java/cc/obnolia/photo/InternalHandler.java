package cc.obnolia.photo;

import android.os.Handler;
import android.os.Message;

final class InternalHandler extends Handler {
    /**
     * what 1 finishes the task with data[0], and what 2 flushes pending work. Any other code is
     * ignored.
     */
    public final void handleMessage(Message msg) {    	    	
        TaskResult result = (TaskResult) msg.obj;
        switch (msg.what) {
            case 1:
                result.task.finish(result.data[0]);
                break;
            case 2:
                BackgroundTask.flushPending();
                break;
        }
    }
    
    private InternalHandler() {
    }

    InternalHandler(byte b) {
        this();
    }
}
