/*
 * Builds a fixed set of static forms and routes their commands: the constructor records the
 * Display, the ScoreManager and a screen to return to, then creates the four commands and fills
 * the forms, so it must run before any static show or check method. updateSummary and
 * checkScoreLimit reload both scores from storage and rebuild the summary and result forms;
 * commandAction moves between forms and starts an upload from the score form.
 */
package unnamed;

import com.cv.sms.SmsFeeApi;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;

public final class ScreenManager implements CommandListener
{
    public static Command backCommand;
    public static Command cancelCommand;
    public static Command exitCommand;
    public static Command startCommand;
    public static Display display = null;
    public static Form startForm = new Form(" ");
    public static Form rulesForm = new Form(" ");
    public static Form aboutForm = new Form("");
    public static Form resultForm = new Form("");
    public static Form scoreForm = new Form("");
    public static Form blankForm = new Form(" ");
    public static Form summaryForm =new Form("");
    /**
     * Target of back on most forms and of cancel; set only by the constructor.
     */
    public static Displayable previousScreen = null;
    public static ScoreManager scoreManager = null;
    
    static
    {
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_UNDERLINED, Font.SIZE_MEDIUM);
    }
    
    public ScreenManager(Display display, ScoreManager scoreManager, Displayable currentScreen)
    {
    	ScreenManager.display = display;
        ScreenManager.scoreManager = scoreManager;
        setPreviousScreen(currentScreen);
        initCommands();
    }
    
    private static void setPreviousScreen(Displayable currentScreen)
    {
        previousScreen = currentScreen;
    }
    
    public static int updateSummary()
    {
        ScoreManager.loadUpScore();
        ScoreManager.loadPlayScore();

        // With upScore 0 the summary form keeps its previous content, and showResult shows the
        // rules form instead.
        if(ScoreManager.upScore != 0)
        {
            summaryForm.deleteAll();
            summaryForm.append(Messages.texts[10] + ScoreManager.upScore + "\n");
            summaryForm.append(Messages.texts[11]);
            summaryForm.append(Messages.texts[25]);
            summaryForm.append(Messages.texts[20]);
        }
        return ScoreManager.upScore;
    }
    
    public static boolean checkScoreLimit()
    {
        ScoreManager.loadUpScore();
        ScoreManager.loadPlayScore();
        // Cleared before each rebuild so repeated checks don't stack text; re-adding the same
        // command objects has no effect under MIDP.
        resultForm.deleteAll();
        
        resultForm.append(Messages.texts[16] + ScoreManager.playScore + "\n");
        resultForm.append(Messages.texts[21] + ScoreManager.upScore + "\n");

        // Once upScore reaches 5000, the cap addScore applies, the result form is shown and false
        // returned; below that nothing is shown and true is returned.
        if (ScoreManager.upScore >= 5000)
        {
            resultForm.append(Messages.texts[24]);
            resultForm.addCommand(ScreenManager.exitCommand);
            resultForm.addCommand(ScreenManager.cancelCommand);
            ScreenManager.display.setCurrent(resultForm);
            return false;
        }
        return true;
    }
    
    public static void showStart()
    {
        ScreenManager.display.setCurrent(startForm);
    }
    
    private static void showRules() 
    {
        ScreenManager.display.setCurrent(rulesForm);
    }
    
    public static void showBlank()
    {
        ScreenManager.display.setCurrent(blankForm);
    }
    
    public static void showResult()
    {
        if(updateSummary() == 0)
        {
            showRules();
            return;
        }
        ScreenManager.display.setCurrent(summaryForm);
    }
    
    public final void commandAction(Command cmd, Displayable displayable)
    {
        System.out.println("command");
        if (cmd == backCommand)
        {
            // Score and about forms go back to the summary; any other form goes to previousScreen.
            if ((displayable == scoreForm) || (displayable == aboutForm))
            {
                ScreenManager.display.setCurrent(summaryForm);
            }
            else
            {
                ScreenManager.display.setCurrent(previousScreen);
            }
            return;
        }
        if (cmd == startCommand)
        {

            // Start on the score form begins the upload; from the summary form it first opens the
            // score form, so an upload takes two presses.
            if (displayable == scoreForm)
            {
                scoreManager.startSend();
            }
            else
            {
                ScreenManager.display.setCurrent(scoreForm);
            }
            return;
        }
        if (cmd == cancelCommand)
        {
            ScreenManager.display.setCurrent(previousScreen);
            return;
        }
        if (cmd == exitCommand)
        {
            // Needs ScoreManager to have been constructed, since ScoreManager.app is set only
            // there.
            ScoreManager.app.notifyDestroyed();
        }
    }
    
    private void initCommands()
    {
        // Commands are static and replaced on each construction; constructing twice also appends
        // each form's text a second time.
        backCommand = new Command(Messages.texts[2], Command.BACK, 0);
        
        startCommand = new Command(Messages.texts[3], Command.OK, 0);
        
        cancelCommand = new Command(Messages.texts[23], Command.BACK, 0);
        
        exitCommand = new Command(Messages.texts[8], Command.EXIT, 0);
        
        startForm.append(Messages.texts[13]);
       
        startForm.addCommand(backCommand);
        
        startForm.setCommandListener(this);
        
        blankForm.append(Messages.texts[12]);
        blankForm.addCommand(backCommand);
        blankForm.setCommandListener(this);
        
        // The score form's text is computed once here and not refreshed afterwards.
        scoreForm.append(Messages.texts[17] + SmsFeeApi.a(0) + Messages.texts[28]);
        scoreForm.addCommand(startCommand);
        scoreForm.addCommand(backCommand);
        scoreForm.setCommandListener(this);
        
        // resultForm receives its commands later, in checkScoreLimit.
        resultForm.setCommandListener(this);
        
        rulesForm.append(Messages.texts[15]);
        rulesForm.addCommand(backCommand);
        rulesForm.setCommandListener(this);

        aboutForm.append(Messages.texts[27]);
        aboutForm.addCommand(backCommand);
        aboutForm.setCommandListener(this);

        summaryForm.addCommand(backCommand);
        summaryForm.addCommand(startCommand);
        summaryForm.setCommandListener(this);
    }

}
