/*
 * Runs the purchase SDK's init, authorization and order steps on a background HandlerThread and
 * reports each outcome as a Message to callbackHandler. The Session is static: checkAuth creates
 * it on first use and runOrder reuses it. setCallbackHandler must be called before any step runs,
 * and getHandler builds a TaskHandler on this thread's looper, so the thread should be started
 * before getHandler is used.
 */
package mm.sms.purchasesdk;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.chinaMobile.MobileAgent;

import mm.sms.purchasesdk.auth.AuthManager;
import mm.sms.purchasesdk.session.OrderRunner;
import mm.sms.purchasesdk.session.Session;
import mm.sms.purchasesdk.state.SdkState;
import mm.sms.purchasesdk.utils.Global;
import mm.sms.purchasesdk.utils.LogUtil;

public class TaskThread extends HandlerThread {
    private static Session session;
    static boolean ready;
    Handler callbackHandler;
    Handler handler;

    public TaskThread(final String name) {
        super(name);
    }

    public static Session getSession() {
        return TaskThread.session;
    }

    /**
     * Initializes MobileAgent, moves the SDK to stage 1, resets the pay state to -1 and posts
     * message 0 with result 1000 for the request.
     */
    void initialize(final TaskRequest request) {
        LogUtil.debug("TaskThread", "init() called");
        MobileAgent.init(Global.getContext(), Global.getAppId(), Global.getChannel());
        SdkState.stage = 1;
        SdkState.onStageChanged();
        Global.setPayState(-1);
        final Message obtainMessage = this.callbackHandler.obtainMessage();
        obtainMessage.what = 0;
        obtainMessage.obj = request;
        obtainMessage.arg1 = 1000;
        obtainMessage.sendToTarget();
    }

    /**
     * Posts message 0 carrying the given result code, the same message type that initialize sends.
     */
    final void postResult(final TaskRequest taskRequest, final int resultCode) {
        final Message obtainMessage = this.callbackHandler.obtainMessage();
        obtainMessage.what = 0;
        obtainMessage.arg1 = resultCode;
        obtainMessage.obj = taskRequest;
        obtainMessage.sendToTarget();
    }

    public static boolean isReady() {
        return TaskThread.ready;
    }

    /**
     * Moves to stage 2 and runs the auth check on the shared session. Both branches post message 2
     * with the current status code; on success that code is first set to AUTH_OK.
     */
    final void checkAuth(final TaskRequest request) {
        LogUtil.debug("TaskThread", " enter auth  ");
        if (TaskThread.session == null) {
            TaskThread.session = new Session();
        }
        SdkState.stage = 2;
        SdkState.onStageChanged();
        if (AuthManager.checkAuth(TaskThread.session)) {
            PurchaseCode.setStatusCode(PurchaseCode.AUTH_OK);
            final Message obtainMessage = this.callbackHandler.obtainMessage();
            obtainMessage.what = 2;
            obtainMessage.arg1 = PurchaseCode.getStatusCode();
            obtainMessage.obj = request;
            obtainMessage.sendToTarget();
        } else {
            LogUtil.warn("TaskThread", "AuthManager checkAuth ret = null.code=" + PurchaseCode.getStatusCode());
            final Message obtainMessage = this.callbackHandler.obtainMessage();
            obtainMessage.what = 2;
            obtainMessage.arg1 = PurchaseCode.getStatusCode();
            obtainMessage.obj = request;
            obtainMessage.sendToTarget();
        }
    }

    /**
     * Relies on checkAuth having created the session. The prepared message 2 is not sent here; it
     * is handed to OrderRunner.order along with the session.
     */
    final void runOrder(final TaskRequest taskRequest) {
        LogUtil.debug("TaskThread", " enter order  ");
        Global.setPaying(false);
        final Message obtainMessage = this.callbackHandler.obtainMessage();
        obtainMessage.what = 2;
        obtainMessage.arg1 = PurchaseCode.getStatusCode();
        obtainMessage.obj = taskRequest;
        OrderRunner.order(TaskThread.session, obtainMessage);
    }

    /**
     * Creates the handler on first use, so callers get the same TaskHandler every time after that.
     */
    public Handler getHandler() {
        if (this.handler == null) {
            this.init();
        }
        return this.handler;
    }

    public void setCallbackHandler(final Handler callbackHandler) {
        this.callbackHandler = callbackHandler;
    }

    public void init() {
        this.handler = new TaskHandler(this, this.getLooper());
    }
}
