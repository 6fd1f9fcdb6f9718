/*
 * Drives a send-and-wait SMS exchange for the midlet: prompt, error and notice forms are built on
 * demand with this object as listener, confirming the prompt hands the sending to an SmsSender
 * thread, and openConnection listens on the server URL for a reply. An incoming message on the
 * held connection starts run on a new thread, which receives it and reports to the midlet;
 * returnToScreen closes the listener, restores currentScreen and drops the forms.
 */
package unnamed;

import com.cv.sms.SmsApiMIDlet;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

public final class SmsController implements CommandListener, Runnable, MessageListener
{
    private MessageConnection connection;
    public SmsApiMIDlet midlet;
    public String port;
    public String smsMessage;
    public String smsUrl;
    /**
     * Two destination slots, null until a caller fills them; SmsSender sends sendCountFirst times
     * to slot 0 and sendCountSecond times to slot 1, so by default slot 0 gets one message and
     * slot 1 none.
     */
    public String addresses[];
    private Message receivedMessage;
    private Form promptForm, errorForm, noticeForm, resultForm;
    private Command okCommand;
    private Command backCommand;
    public int sendCountFirst = 1, sendCountSecond = 0;
    /**
     * Screen restored by returnToScreen; a caller must set it, as nothing in this class does.
     */
    public Displayable currentScreen;
    public Display display;

    public SmsController(SmsApiMIDlet midlet)
    {
        this.midlet = midlet;
        display = Display.getDisplay(this.midlet);
        initFields();
    }
        
    public final void commandAction(Command cmd, Displayable disp)
    {
        // Forms are matched by identity, so a form replaced by a later show call no longer
        // matches.
        if (disp.equals(promptForm))
        {
            if (cmd.equals(okCommand))
            {
            	SmsSender sender = new SmsSender(this);
                sender.start();
            }
            else
            {
            	midlet.d();
            }
        }
        else if (disp.equals(errorForm))
        {
            if (cmd.equals(backCommand))
            {
                // Back on the error form shows the retry prompt again, whose OK starts a fresh
                // SmsSender.
                showPrompt("是否重试一次？");
            }
        }
        else if (disp.equals(resultForm))
        {
            if (cmd.equals(backCommand))
            {
            	midlet.c();
            }
        }
        else
        {
            if ((disp.equals(noticeForm)) && (cmd.equals(backCommand)))
            {
                returnToScreen(true);
            }
        }
    }
    
    public final void closeConnection()
    {
        if (connection != null)
        {
            try
            {
                connection.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            connection = null;
        }
    }
    
    private void initFields()
    {
        port = ":5000";
        smsUrl = "sms://" + port;
        addresses = new String[2];
        
        okCommand = new Command("确定", Command.OK, 1);
        backCommand = new Command("返回", Command.BACK, 1);
    }
    
    public final void showError(String errorMsg)
    {
        if (errorForm != null)
        {
        	errorForm = null;
            System.gc();
        }
        errorForm = new Form("错误");
        errorForm.append(errorMsg);
        errorForm.addCommand(backCommand);
        errorForm.setCommandListener(this);
        display.setCurrent(errorForm);
    }
    
    private void showPrompt(String promptMsg) 
    {
        if (promptForm != null)
        {
        	promptForm = null;
            System.gc();
        }
        promptForm = new Form("提示");
        promptForm.append(promptMsg);
        promptForm.addCommand(okCommand);
        promptForm.addCommand(backCommand);
        promptForm.setCommandListener(this);
        display.setCurrent(promptForm);
    }

    public final void showNotice(String noticeMsg)
    {
        if (noticeForm != null)
        {
            noticeForm = null;
            System.gc();
        }
        noticeForm = new Form("提示");
        noticeForm.append(noticeMsg);
        noticeForm.addCommand(backCommand);
        noticeForm.setCommandListener(this);
        display.setCurrent(noticeForm);
    }
        
    public final void notifyIncomingMessage(MessageConnection connection) 
    {
        // Callbacks for other connections are ignored; the blocking receive runs on a new thread
        // so this callback returns quickly.
        if (connection == this.connection) 
        {
            System.out.println("Get Receive Msg!");
            new Thread(this).start();
        }
    }
    
    private void clearForms()
    {
        errorForm = noticeForm = resultForm = promptForm = null;
        System.gc();
    }

    public final void returnToScreen(boolean clearForm)
    {
        if (clearForm)
        {
            // Closing stops listening, so returning with true abandons any reply wait started by
            // openConnection.
            closeConnection();
        }
        display.setCurrent(currentScreen);
        clearForms();
    }
        
    public final void run()
    {
        try
        {
            // receive blocks until a message arrives; an exception here or later leads to b(3).
            receivedMessage = connection.receive();
            if ((receivedMessage != null) && ((receivedMessage instanceof TextMessage)))
            {
            	((TextMessage)receivedMessage).getPayloadText();
                if (SmsApiMIDlet.e())
                {
                    System.out.println("Right ValidateCode!");
                    midlet.c(1);
                }
                else
                {
                    System.out.println("Wrong ValidateCode!");
                    midlet.b(4);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            midlet.b(3);
        }
    }
    
    public final void openConnection()
    {
        try
        {
            // Closing first keeps at most one listening connection; if opening fails the error is
            // only printed and connection stays null.
            if (connection != null)
                closeConnection();
            connection = (MessageConnection)Connector.open(smsUrl);
            connection.setMessageListener(this);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
