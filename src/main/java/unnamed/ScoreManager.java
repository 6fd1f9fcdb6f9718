/*
 * Keeps two persisted scores in static fields: playScore, the raw score, and upScore, the score
 * scaled by scoreMultiplier/scoreDivisor and capped at 5000, each saved through Storage under its
 * own key. addScore sets both; the load methods read them back and store 0 when a key is absent.
 * startSend runs run on a worker thread, which passes the letter-encoded upScore to app.a and,
 * once that call returns, zeroes both scores and switches screens.
 */
package unnamed;

import com.cv.sms.SmsFeeApi;

public final class ScoreManager implements Runnable
{
    public static SmsFeeApi app;
    public static String gameCode = "";
    public static String accountId = "";
    public static int playScore;
    /**
     * Set by setScoreRatio; with the default 1/1 scaleScore returns the score unchanged, and a
     * divisor of 0 makes scaling throw ArithmeticException.
     */
    public static int scoreMultiplier = 1;
    public static int scoreDivisor = 1;
    public static int upScore;
    public static boolean sendSuccess = false;

    static
    {
        new String("Message-Address");
        new String("SMS_Port");
        new String("Message-Text-Body");
        new String("Binary-Message-Body-File");
    }
  
    private volatile Thread worker;

    public ScoreManager(SmsFeeApi app)
    {
        ScoreManager.app = app;
    }

    private static int scaleScore(int score)
    {
        // Multiplies before dividing, with integer truncation: score 1001 at ratio 3/2 gives
        // 3003/2 = 1501.
        return score * scoreMultiplier / scoreDivisor;
    }
    
    private static void resetScores()
    {
        upScore = 0;
        playScore = 0;
        buildUpMessage();
        savePlayScore();
        saveUpScore();
    }
    
    public static int loadPlayScore()
    {
        String scoreStr = Storage.read("PlayScore");
        if (scoreStr == null)
        {
            playScore = 0;
            savePlayScore();
        }
        else
        {
            // parseInt throws NumberFormatException if the stored text is not a plain integer.
            playScore = Integer.parseInt(scoreStr);
        }
        return playScore;
    }

    // Replaces each digit with a letter; other characters are dropped
    private static String encodeScore(String scoreStr)
    {
        StringBuffer encodedBuffer = new StringBuffer();
        for (int i = 0; i < scoreStr.length(); i++)
        {
            switch (scoreStr.charAt(i))
            {
	            case '0':
	                encodedBuffer.append("g");
	                break;
	            case '1':
	                encodedBuffer.append("a");
	                break;
	            case '2':
	                encodedBuffer.append("m");
	                break;
	            case '3':
	                encodedBuffer.append("e");
	                break;
	            case '4':
	                encodedBuffer.append("p");
	                break;
	            case '5':
	                encodedBuffer.append("o");
	                break;
	            case '6':
	                encodedBuffer.append("i");
	                break;
	            case '7':
	                encodedBuffer.append("n");
	                break;
	            case '8':
	                encodedBuffer.append("s");
	                break;
	            case '9':
	                encodedBuffer.append("g");
            }
        }
        return encodedBuffer.toString();
    }
    
    public static int loadUpScore()
    {
        String scoreStr = Storage.read("UpScore");
        if (scoreStr == null)
        {
            upScore = 0;
            saveUpScore();
        }
        else
        {
            upScore = Integer.parseInt(scoreStr);
        }
        return upScore;
    }

    private static void savePlayScore()
    {
        Storage.write(String.valueOf(playScore), "PlayScore");
    }

    private static void saveUpScore()
    {
        Storage.write(String.valueOf(upScore), "UpScore");
    }

    public static void addScore(int score)
    {
        playScore = score;
        savePlayScore();
        upScore = scaleScore(score);

        // Cap: score 4000 at ratio 3/2 scales to 6000 and is stored as 5000, the value
        // ScreenManager.checkScoreLimit treats as the limit.
        if (upScore > 5000)
        {
            upScore = 5000;
        }
        saveUpScore();
        buildUpMessage();
    }
    
    public static void setScoreRatio(int multiplier, int divisor)
    {
        scoreMultiplier = multiplier;
        scoreDivisor = divisor;
    }

    private static void buildUpMessage()
    {
        new StringBuffer().append("544,").append(gameCode).append(",1,").append(accountId).append("UPS").append(encodeScore(String.valueOf(upScore))).toString();
    }

    private synchronized void clearWorker() 
    {
        if (worker != null)
        {
            worker = null;
        }
    }
    
    public final void run()
    {
        sendSuccess = false;
        try
        {
        	ScoreManager.app.a("0000", "UPS", encodeScore(String.valueOf(upScore)), 0);
            sendSuccess = true;
            // The reset runs only after app.a returns without throwing; on an exception the stored
            // scores are kept and the start form is shown instead.
            resetScores();
            ScreenManager.showBlank();
            ScreenManager.updateSummary();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            sendSuccess = false;
            ScreenManager.showStart();
        }
        finally
        {
            clearWorker();
        }
    }

    public final boolean startSend()
    {
        // Each call makes a new thread; the flag returned is read right after start, so it holds
        // whatever run has set by that moment.
        worker = new Thread(this);
        worker.start();
        return sendSuccess;
    }
}
