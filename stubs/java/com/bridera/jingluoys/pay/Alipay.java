// Stand-in for the app's Alipay payment class (its SDK is not served): a billing stand-in that answers unpaid unless a test sets it paid.
package com.bridera.jingluoys.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Takes the order (subject, body, price) and answers on the main thread like the payment SDK does:
 * {@link #UNPAID} always, unless a test's own call to {@link #setAnswerPaid(boolean)} made it
 * answer {@link #PAID}. Nothing is charged and nothing leaves the machine.
 */
public class Alipay {

    /** The answer CloudSpaceBuyActivity takes as paid. */
    public static final int PAID = 10001;
    /** Not paid (as when the payment is cancelled). */
    public static final int UNPAID = 10002;

    private static volatile boolean answerPaid = false;

    /** For tests only: makes the following payments answer paid (true) or unpaid (false). */
    public static void setAnswerPaid(boolean paid) {
        answerPaid = paid;
    }

    public interface ResultListener {
        void result(int resultCode);
    }

    private final Activity activity;
    private final String subject;
    private final String body;
    private final float price;
    private final int count;

    public Alipay(Activity activity, String subject, String body, float price, int count) {
        this.activity = activity;
        this.subject = subject;
        this.body = body;
        this.price = price;
        this.count = count;
    }

    public void pay(final ResultListener listener) {
        final int code = answerPaid ? PAID : UNPAID;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.result(code);
                }
            }
        });
    }
}
