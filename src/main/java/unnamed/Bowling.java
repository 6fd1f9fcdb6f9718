/*
 * Serves as the application entry point: the platform calls startApp, pauseApp and destroyApp, and
 * these create, reshow, pause and release one GameView held in an instance field.
 */
package unnamed;

import com.cv.sms.SmsFeeApi;

import javax.microedition.lcdui.Display;

public class Bowling extends SmsFeeApi
{
    private GameView gameView = null;
    
    public static ScoreManager scoreManager = null;
    public static Display display = null;

    public final void startApp()
    {
    	// The null check separates a fresh launch from a resume after pauseApp: while gameView is
    	// null a view is built, shown and started; otherwise the existing view is only put back on
    	// screen.
    	if(this.gameView == null)
    	{
            Bowling.display = Display.getDisplay(this);
            this.gameView = new GameView(this);
            
            Display.getDisplay(this).setCurrent(this.gameView);
            this.gameView.start();
    	}
    	else
        {
            try
            {
            	Display.getDisplay(this).setCurrent(this.gameView);
            }
            catch (Exception ex){}
        }
    }
    
    public final void pauseApp()
    {
        if(gameView != null)
        {
            gameView.pause();
        }
    }

    public final void destroyApp(boolean flgUnconditional)
    {
        try
        {
            System.gc();
            this.gameView = null;
            System.gc();
            scoreManager = null;
            System.gc();
            System.gc();
            System.gc();
        }
        catch (Exception ex){}

    }
}
