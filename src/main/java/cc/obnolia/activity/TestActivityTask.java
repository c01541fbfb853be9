/*
 * Runnable bound to a TestActivity that, when run, calls TestActivity.fetchInviteUrl with that
 * activity.
 */
package cc.obnolia.activity;

final class TestActivityTask implements Runnable {
    final TestActivity activity;

    TestActivityTask(TestActivity testactivity) {
        activity = testactivity;
    }

    @Override
    public final void run() {
        TestActivity.fetchInviteUrl(activity);
    }
}
