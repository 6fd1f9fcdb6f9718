/*
 * Stand-in for the SMS fee SDK (a billing service that no registry serves): it sends the fee SMS
 * through SmsController and SmsSender and waits for the exchange to end.
 */
package com.cv.sms;

import unnamed.SmsController;
import unnamed.SmsSender;

public abstract class SmsFeeApi extends SmsApiMIDlet
{
    // The fee in yuan of each fee point
    private static final String[] FEES = {"2"};

    public static String a(int feePoint)
    {
        return FEES[feePoint];
    }

    /**
     * Returns when the fee SMS went through; throws when the user gave up.
     */
    public synchronized void a(String number, String command, String data, int feePoint) throws Exception
    {
        controller = new SmsController(this);
        controller.smsMessage = command + data;
        controller.addresses[0] = "sms://" + number + controller.port;
        controller.currentScreen = controller.display.getCurrent();
        outcome = 0;
        new SmsSender(controller).start();
        while (outcome == 0)
        {
            wait();
        }
        if (outcome < 0)
        {
            throw new Exception("fee SMS not sent");
        }
    }
}
