/*
 * Starts the Bowling MIDlet once in MicroEmulator's headless launcher with in-memory RMS and keeps
 * the GameView and MIDletAccess in static fields. Tests drive the game through key presses on the
 * view and command actions on the current screen. Helpers poll Bowling.display.getCurrent() every
 * 10 ms for up to 500 tries, about 5 s, instead of sleeping a fixed time. All tests share one
 * MIDlet and its static ScoreManager and ScreenManager state, so play() first shows the view again
 * and starts a new game if the last one ended.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

import com.cv.sms.SmsApiMIDlet;

/**
 * Runs the MIDlet in MicroEmulator, headless, and plays it through its keys and commands.
 */
public class BowlingTest
{
    private static GameView view;
    private static MIDletAccess access;

    @BeforeClass
    public static void startMidlet() throws Exception
    {
        // Set before the emulator starts so AWT runs without a display.
        System.setProperty("java.awt.headless", "true");
        // The MIDlet loads through the system class loader, so the test reads the same Bowling and
        // ScoreManager statics the game writes.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "unnamed.Bowling"});
        for (int i = 0; (i < 500) && !(Bowling.display.getCurrent() instanceof GameView); i++)
        {
            Thread.sleep(10);
        }
        view = (GameView)Bowling.display.getCurrent();
        // Used to pause and start the app and to reach the emulated display's command UI.
        access = MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet());
    }

    private static Displayable waitFor(Displayable expected) throws Exception
    {
        for (int i = 0; (i < 500) && (Bowling.display.getCurrent() != expected); i++)
        {
            Thread.sleep(10);
        }
        // Fails the test when the screen never appeared within the polling time.
        assertSame(expected, Bowling.display.getCurrent());
        return expected;
    }

    /**
     * Passing the previous screen as old lets a caller wait for a new screen with the same title;
     * null accepts any screen.
     */
    private static Displayable waitForTitle(String title, Displayable old) throws Exception
    {
        for (int i = 0; i < 500; i++)
        {
            Displayable current = Bowling.display.getCurrent();
            if ((current != old) && title.equals(current.getTitle()))
            {
                return current;
            }
            Thread.sleep(10);
        }
        fail("no screen " + title);
        return null;
    }

    // The command with this label on the current screen
    private static Command command(String label)
    {
        Vector commands = access.getDisplayAccess().getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++)
        {
            Command command = ((CommandUI)commands.elementAt(i)).getCommand();
            if (command.getLabel().equals(label))
            {
                return command;
            }
        }
        fail("no command " + label);
        return null;
    }

    // Presses the command as its soft key would
    private static void press(String label)
    {
        // Fires the command through the emulator's display access against the current screen, as
        // the soft key would.
        access.getDisplayAccess().commandAction(command(label), Bowling.display.getCurrent());
    }

    private static void key(int action)
    {
        // getKeyCode maps the game action to a key code, which keyPressed maps back through
        // getGameAction.
        view.keyPressed(view.getKeyCode(action));
    }

    /**
     * Counts presses from column 0, which holds because endRoll puts ballColumn back to 0 after
     * each roll.
     */
    private static void roll(int column) throws Exception
    {
        for (int i = 0; i < Math.abs(column); i++)
        {
            key((column < 0) ? Canvas.LEFT : Canvas.RIGHT);
        }
        key(Canvas.FIRE);
        waitRolled();
    }

    private static void waitRolled() throws Exception
    {
        // keyPressed sets tick to 1 synchronously, so this cannot return before the roll starts;
        // it ends when endRoll puts tick back to 0.
        for (int i = 0; view.tick > 0; i++)
        {
            assertTrue(i < 500);
            Thread.sleep(10);
        }
    }

    private static void play(int[] columns) throws Exception
    {
        Bowling.display.setCurrent(view);
        waitFor(view);
        // FIRE on a finished game starts a new one before any roll.
        if (view.gameOver)
        {
            key(Canvas.FIRE);
        }
        for (int i = 0; i < columns.length; i++)
        {
            roll(columns[i]);
        }
    }

    private static String summaryText()
    {
        return ((StringItem)ScreenManager.summaryForm.get(0)).getText();
    }

    @Test
    public void startsOnTheGameView()
    {
        assertTrue(view != null);
    }

    @Test
    public void twelveStrikesScore300AcrossPauseAndResume() throws Exception
    {
        // Column 0 fells all ten pins, so these are six strikes.
        play(new int[] {0, 0, 0, 0, 0, 0});
        access.pauseApp();
        Thread.sleep(100);
        // While paused, FIRE still sets tick to 1, and the test expects it still at 1 after 300
        // ms, with no thread moving the roll on.
        key(Canvas.FIRE);
        Thread.sleep(300);
        assertEquals(1, view.tick);
        access.startApp();
        waitRolled();
        // The resumed roll was the seventh strike; five more make twelve.
        play(new int[] {0, 0, 0, 0, 0});
        waitFor(ScreenManager.summaryForm);
        assertEquals(300, ScoreManager.playScore);
        assertTrue(summaryText(), summaryText().indexOf("300") >= 0);
    }

    @Test
    public void sparesOpenFramesAndTenthFrameBonusScoreExactly() throws Exception
    {
        // 8 2 | X | 4 4 | X X X X X X | 8 2 X
        play(new int[] {1, -2, 0, 2, -2, 0, 0, 0, 0, 0, 0, -1, 2, 0});
        // Running totals are 20, 38, 46, 76, 106, 136, 166, 194, 214 and 234. Columns 1 and -2
        // give 8 then the spare, 2 and -2 give 4 and 4, and -1 and 2 give 8 and 2 in the tenth,
        // whose spare earns the final strike.
        waitFor(ScreenManager.summaryForm);
        assertEquals(234, ScoreManager.playScore);
        assertEquals(234, ScoreManager.upScore);
    }

    @Test
    public void scoreScreensFollowTheUploadScore() throws Exception
    {
        ScoreManager.addScore(0);
        ScreenManager.showResult();
        waitFor(ScreenManager.rulesForm);

        ScoreManager.setScoreRatio(3, 2);
        ScoreManager.addScore(101);
        // 101 × 3 / 2 is 151 with the half dropped; the test then expects upScore to stop at 5000
        // rather than reach 6000.
        assertEquals(151, ScoreManager.upScore);
        ScoreManager.addScore(4000);
        assertEquals(5000, ScoreManager.upScore);
        Bowling.display.setCurrent(ScreenManager.aboutForm);
        waitFor(ScreenManager.aboutForm);
        press(Messages.texts[2]);
        waitFor(ScreenManager.summaryForm);
        ScoreManager.setScoreRatio(1, 1);
        assertTrue(!ScreenManager.checkScoreLimit());
        waitFor(ScreenManager.resultForm);
        press(Messages.texts[23]);
        waitFor(view);
        ScreenManager.checkScoreLimit();
        waitFor(ScreenManager.resultForm);
        // command() fails the test when no command with that label is on the result form, so this
        // line is itself the check.
        command(Messages.texts[8]);
    }

    @Test
    public void storageKeepsValuesByKey()
    {
        assertNull(Storage.read("NoSuchKey"));
        Storage.write("42", "TestKey");
        // The second write overwrites record 1 rather than adding a record.
        Storage.write("43", "TestKey");
        assertEquals("43", Storage.read("TestKey"));
    }

    @Test
    public void packageResourcesReadPackedEntriesAndFallBack() throws Exception
    {
        PackageResources resources = new PackageResources("/pack");
        assertEquals(10, resources.getImage("/ball.png").getWidth());
        DataInputStream ball = resources.getDataInputStream("ball.png");
        // A PNG's 8-byte signature plus the IHDR chunk's length and type fields take 16 bytes; the
        // next big-endian int is the image width.
        ball.skipBytes(16);
        assertEquals(10, ball.readInt());
        assertEquals(2, resources.getDataInputStream("pack_h").readInt());
    }

    private static void startUpload(int score) throws Exception
    {
        ScoreManager.addScore(score);
        ScreenManager.showResult();
        waitFor(ScreenManager.summaryForm);
        press(Messages.texts[3]);
        waitFor(ScreenManager.scoreForm);
        press(Messages.texts[3]);
    }

    @Test
    public void unconfirmedUploadRetriesThenKeepsTheScores() throws Exception
    {
        // The fee is never confirmed here, so each attempt ends on an error screen. Retrying from
        // the prompt must bring a new error screen, hence the first one passed as old. Backing out
        // twice reaches startForm with both scores kept.
        startUpload(120);
        Displayable error = waitForTitle("错误", null);
        press("返回");
        waitForTitle("提示", null);
        press("确定");
        waitForTitle("错误", error);
        press("返回");
        waitForTitle("提示", null);
        press("返回");
        waitFor(ScreenManager.startForm);
        assertEquals(120, ScoreManager.loadUpScore());
        assertEquals(120, ScoreManager.loadPlayScore());
    }

    @Test
    public void confirmedUploadResetsTheScores() throws Exception
    {
        // Makes the stub SDK report a confirmed fee; it is static and shared, so the finally puts
        // it back for the other tests.
        SmsApiMIDlet.confirmed = true;
        try
        {
            startUpload(77);
            waitFor(ScreenManager.blankForm);
            assertEquals(0, ScoreManager.loadUpScore());
            assertEquals(0, ScoreManager.loadPlayScore());
        }
        finally
        {
            SmsApiMIDlet.confirmed = false;
        }
    }

    private static int messagesAt(String port) throws Exception
    {
        final int[] count = new int[1];
        MessageConnection server = (MessageConnection)Connector.open("sms://:" + port);
        // Setting a listener on the server connection replays one notification per message already
        // waiting for that port, so the count is the number of messages sent there; the inbox is
        // not drained.
        server.setMessageListener(new MessageListener()
        {
            public void notifyIncomingMessage(MessageConnection connection)
            {
                count[0]++;
            }
        });
        server.close();
        return count[0];
    }

    @Test
    public void smsSenderSendsEachSlotItsCount() throws Exception
    {
        SmsController controller = new SmsController((SmsApiMIDlet)MIDletBridge.getCurrentMIDlet());
        controller.smsMessage = "UPSa";
        controller.addresses = new String[] {"sms://1:7001", "sms://2:7002"};
        controller.sendCountFirst = 2;
        controller.sendCountSecond = 3;
        new SmsSender(controller).run();
        // With no message text and no second address, the test expects nothing to reach port 7003.
        controller.smsMessage = null;
        controller.addresses = new String[] {"sms://3:7003", null};
        new SmsSender(controller).run();
        controller.closeConnection();
        assertEquals(2, messagesAt("7001"));
        assertEquals(3, messagesAt("7002"));
        assertEquals(0, messagesAt("7003"));
    }
}
