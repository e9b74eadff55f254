/*
 * Drives TaskThread directly under Robolectric: each test sends one request through the thread's
 * handler, settles the loopers and reads the answer that reaches a main-looper handler. It checks
 * what, arg1, the shared stage and ready flags, and MobileAgent's record.
 */
package mm.sms.purchasesdk;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.chinaMobile.BillingService;
import com.chinaMobile.MobileAgent;
import com.qualatec.securitypay.test.Start;

import java.util.ArrayList;
import java.util.List;

import mm.sms.purchasesdk.state.SdkState;
import mm.sms.purchasesdk.utils.Global;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TaskThreadTest {
    /**
     * Holds copies of the answers; Message.obtain(msg) is needed because the looper recycles a
     * message once it has been handled.
     */
    private final List<Message> answers = new ArrayList<Message>();
    private TaskThread thread;

    @Before
    public void startThread() {
        // Global is filled before the thread starts, because INIT reads the app id and channel
        // from it.
        Global.setContext(RuntimeEnvironment.getApplication());
        Global.setAppId("app");
        Global.setChannel("channel");
        thread = new TaskThread("TaskThreadTest");
        thread.start();
        thread.setCallbackHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(final Message msg) {
                answers.add(Message.obtain(msg));
            }
        });
    }

    @After
    public void stopThread() {
        thread.quit();
        // Stops the thread and clears BillingService's static paid set, so no test leaks into the
        // next.
        BillingService.reset();
    }

    /** Sends the request to TaskThread as what and returns the answer at the callback handler. */
    private Message answer(final int what, final TaskRequest request) {
        thread.getHandler().obtainMessage(what, request).sendToTarget();
        Start.settle();
        // The newest answer is taken, and it must carry the very request that was sent.
        final Message answer = answers.remove(answers.size() - 1);
        assertSame(request, answer.obj);
        return answer;
    }

    @Test
    public void initStartsMobileAgentAndAnswers1000() {
        final Message answer = answer(TaskHandler.INIT, new TaskRequest(null, null));

        // INIT answers with what 0 and arg1 1000, and leaves SdkState.stage at 1.
        assertEquals(asList(0, 1000), asList(answer.what, answer.arg1));
        assertEquals(asList("init app channel"), Start.records(MobileAgent.TAG));
        assertEquals(1, SdkState.stage);
        assertTrue(TaskThread.isReady());
    }

    @Test
    public void checkAuthAnswers1202OnlyForAHeldPayCode() {
        final TaskRequest request = new TaskRequest("20010003", "order");
        Message answer = answer(TaskHandler.AUTH, request);
        // An unheld code answers with what 2 and 1201, and the check leaves the stage at 2.
        assertEquals(asList(2, PurchaseCode.AUTH_NOT_ORDERED), asList(answer.what, answer.arg1));
        assertEquals(2, SdkState.stage);

        BillingService.markPaid("20010003");
        answer = answer(TaskHandler.AUTH, request);
        // After markPaid, the same request answers 1202.
        assertEquals(asList(2, 1202), asList(answer.what, answer.arg1));
    }

    @Test
    public void runOrderAnswersWhatOrderRunnerFound() {
        BillingService.markPaid("20010004");
        final Message answer = answer(TaskHandler.ORDER, new TaskRequest("20010004", "order"));

        assertEquals(asList(2, PurchaseCode.ORDER_OK), asList(answer.what, answer.arg1));
    }

    @Test
    public void ordersThatAreUnpaidOrOfAnUnknownPayCodeFail() {
        // 20010004 is in the catalog but unpaid, so the answer is 1002.
        assertEquals(PurchaseCode.ORDER_UNPAID, answer(TaskHandler.ORDER, new TaskRequest("20010004", "order")).arg1);

        // 30000001 is paid yet missing from the catalog, so OrderRunner answers 1003 without
        // asking BillingService.
        BillingService.markPaid("30000001");
        assertEquals(PurchaseCode.ORDER_UNKNOWN_PAYCODE,
                answer(TaskHandler.ORDER, new TaskRequest("30000001", "order")).arg1);
    }
}
