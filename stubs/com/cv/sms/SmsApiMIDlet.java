/*
 * Stand-in for the SMS fee SDK's MIDlet base (a billing service that no registry serves). It
 * takes the callbacks of the SMS exchange that SmsController and SmsSender run. Billing answers
 * unpaid: the reply never confirms the fee unless a test's own call sets confirmed.
 */
package com.cv.sms;

import javax.microedition.midlet.MIDlet;

import unnamed.SmsController;

public abstract class SmsApiMIDlet extends MIDlet
{
    // A fee must be confirmed by a reply on the controller's port
    public boolean c = true;
    public static boolean confirmed = false;
    protected SmsController controller;
    // 0 while the exchange runs, 1 when it went through, -1 when the user gave up
    protected int outcome;

    // Whether the reply confirms the fee
    public static boolean e()
    {
        return confirmed;
    }

    // The exchange failed with this code: the user may retry or give up
    public void b(int code)
    {
        controller.showError("短信发送失败，错误码：" + code);
    }

    // Back from the result form
    public void c()
    {
        controller.returnToScreen(true);
    }

    // The exchange went through
    public void c(int code)
    {
        finish(1);
    }

    // The user gave up
    public void d()
    {
        finish(-1);
    }

    private synchronized void finish(int result)
    {
        outcome = result;
        controller.closeConnection();
        notifyAll();
    }
}
