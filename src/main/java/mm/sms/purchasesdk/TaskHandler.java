/*
 * Runs on TaskThread's looper and dispatches each message by what: INIT, AUTH or ORDER each goes
 * to the matching TaskThread step with the message's TaskRequest. Any other what is dropped.
 */
package mm.sms.purchasesdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import mm.sms.purchasesdk.utils.Global;

/** TaskThread's handler: hands each request to the step that the message's what names. */
public class TaskHandler extends Handler {
    public static final int INIT = 0;
    public static final int AUTH = 1;
    public static final int ORDER = 2;

    private final TaskThread thread;

    public TaskHandler(final TaskThread thread, final Looper looper) {
        super(looper);
        this.thread = thread;
    }

    @Override
    public void handleMessage(final Message msg) {
        final TaskRequest request = (TaskRequest) msg.obj;
        switch (msg.what) {
            case INIT:
                this.thread.initialize(request);
                // Set only after initialize returns; MobilePayer.pay answers cancelFlag while
                // TaskThread is not ready.
                TaskThread.ready = true;
                break;
            case AUTH:
                // AuthManager reads the pay code from Global, not from the request, so it is
                // copied there first.
                Global.setPayCode(request.getPayCode());
                this.thread.checkAuth(request);
                break;
            case ORDER:
                this.thread.runOrder(request);
                break;
        }
    }
}
