/*
 * Runs one player's bowling game on a Canvas, with the game held in the rolls, marks, standing,
 * frame and ball fields. Key presses move ballColumn and start a roll by setting tick to 1. The
 * background thread from start() then advances tick every 40 ms: it fells pins at LANE_TICKS and
 * books the roll at LANE_TICKS + SHOW_TICKS, which puts tick back to 0. score() rebuilds running
 * totals from rolls, both for painting and at game end, when the total goes to
 * ScoreManager.addScore. The constructor sets Bowling.scoreManager and builds a ScreenManager
 * before anything else, and rolls only progress while start() has a live thread.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One player's game of ten-pin bowling. LEFT and RIGHT move the ball along the foul line and FIRE
 * rolls it; the game's thread rolls it up the lane, then the standing pins in its reach fall.
 * After the tenth frame the total goes to ScoreManager and the score screens show; FIRE back on
 * the view starts a new game.
 */
public final class GameView extends Canvas implements Runnable
{
    // The column of each pin: the head pin, then the rows behind it
    private static final int[] PIN_COLUMNS = {0, -1, 1, -2, 0, 2, -3, -1, 1, 3};
    /**
     * Row of each pin, 0 for the head pin up to 3 for the back row; paint draws row 3 at the top
     * of the lane, so the head pin sits nearest the ball.
     */
    private static final int[] PIN_ROWS = {0, 1, 1, 2, 2, 2, 3, 3, 3, 3};
    /**
     * Pixel spacing of columns and rows; the painted lane is 8 columns wide, wide enough for
     * columns -3 to 3 plus a margin.
     */
    private static final int COLUMN_WIDTH = 10;
    private static final int ROW_HEIGHT = 14;
    // Ticks that the ball takes up the lane, then ticks that the fallen pins show
    private static final int LANE_TICKS = 8;
    private static final int SHOW_TICKS = 6;

    private Image pinImage;
    private Image ballImage;
    private volatile Thread thread;
    /**
     * Indexed like PIN_COLUMNS and PIN_ROWS; knockPins clears entries and setRack refills all ten.
     */
    private boolean[] standing = new boolean[10];
    /**
     * 21 is the most rolls a game can have: nine frames of two plus three in the tenth.
     */
    private int[] rolls;
    private int rollCount;
    // The mark of each ball, two to a frame and three in the tenth
    private char[] marks;
    /**
     * frame runs 0 to 9; ball is the index within the frame, which is also the offset into marks
     * at frame * 2 + ball.
     */
    private int frame;
    private int ball;
    /**
     * Kept within -3..3 by keyPressed and put back to 0 after every roll.
     */
    private int ballColumn;
    /**
     * Set by knockPins and read by endRoll for the same roll.
     */
    private int knocked;
    boolean gameOver;
    // 0 while the ball waits at the foul line
    volatile int tick;

    public GameView(Bowling midlet)
    {
        Bowling.scoreManager = new ScoreManager(midlet);
        new ScreenManager(Bowling.display, Bowling.scoreManager, this);
        PackageResources resources = new PackageResources("/pack");
        pinImage = resources.getImage("pin.png");
        ballImage = resources.getImage("ball.png");
        newGame();
    }

    public synchronized void start()
    {
        // One thread at a time: the run loop keeps going only while this field still names it.
        if (thread == null)
        {
            thread = new Thread(this);
            thread.start();
        }
    }

    public synchronized void pause()
    {
        // The loop ends at its next check; tick is left as it is, so a roll in flight resumes when
        // start() makes a new thread.
        thread = null;
    }

    // The view is shown again on resume, and the game goes on
    protected void showNotify()
    {
        start();
    }

    private void newGame()
    {
        rolls = new int[21];
        marks = new char[21];
        rollCount = frame = ball = 0;
        gameOver = false;
        setRack();
    }

    private void setRack()
    {
        for (int i = 0; i < 10; i++)
        {
            standing[i] = true;
        }
    }

    protected void keyPressed(int keyCode)
    {
        int action = getGameAction(keyCode);
        // Keys are ignored during a roll, so the column cannot change mid-roll and FIRE cannot
        // restart it.
        if (tick > 0)
        {
            return;
        }
        if (action == FIRE)
        {
            if (gameOver)
            {
                newGame();
            }
            else
            {
                // Only starts the roll; the thread in run moves it along.
                tick = 1;
            }
        }
        else if ((action == LEFT) && (ballColumn > -3))
        {
            ballColumn--;
        }
        else if ((action == RIGHT) && (ballColumn < 3))
        {
            ballColumn++;
        }
        repaint();
    }

    public void run()
    {
        while (thread == Thread.currentThread())
        {
            if (tick > 0)
            {
                // tick climbs 2..14, 13 steps of about 40 ms, so a roll takes roughly half a
                // second.
                if (++tick == LANE_TICKS)
                {
                    knockPins();
                }
                else if (tick == LANE_TICKS + SHOW_TICKS)
                {
                    endRoll();
                }
                repaint();
            }
            try
            {
                Thread.sleep(40);
            }
            catch (InterruptedException ex){}
        }
    }

    // A standing pin falls when its column is within 3 - |b| of the ball's column b
    private void knockPins()
    {
        knocked = 0;
        for (int i = 0; i < 10; i++)
        {
            // The reach shrinks as the ball moves off centre. Column 0 reaches 3, so all ten fall.
            // Column -2 reaches 1, felling the pins in columns -3..-1 (indices 1, 3, 6 and 7).
            // Column 1 reaches 2 and fells 8 pins. Column 3 reaches 0 and fells only pin 9.
            if (standing[i] && (Math.abs(PIN_COLUMNS[i] - ballColumn) <= 3 - Math.abs(ballColumn)))
            {
                standing[i] = false;
                knocked++;
            }
        }
    }

    private void endRoll()
    {
        int left = 0;
        for (int i = 0; i < 10; i++)
        {
            left += standing[i] ? 1 : 0;
        }
        // A digit while pins remain, X when one ball cleared the whole rack, / when it cleared
        // what was left; for example, 8 then 2 mark '8' and '/'.
        marks[frame * 2 + ball] = (left > 0) ? (char)('0' + knocked) : ((knocked == 10) ? 'X' : '/');
        rolls[rollCount++] = knocked;
        ball++;
        ballColumn = 0;
        // In frames 1 to 9, a strike or the second ball ends the frame and resets the rack.
        if (frame < 9)
        {
            if ((left == 0) || (ball == 2))
            {
                frame++;
                ball = 0;
                setRack();
            }
        }
        else if ((ball == 3) || ((ball == 2) && (rolls[rollCount - 2] + rolls[rollCount - 1] < 10)))
        {
            gameOver = true;
            int[] totals = new int[10];
            // The game is complete, so score fills all ten entries and totals[9] is the final
            // total.
            score(totals);
            ScoreManager.addScore(totals[9]);
            if (ScreenManager.checkScoreLimit())
            {
                ScreenManager.showResult();
            }
        }
        else if (left == 0)
        {
            // After a strike or spare in the tenth the bonus ball gets a fresh rack; otherwise the
            // leftover pins stay.
            setRack();
        }
        // Cleared last, so keyPressed accepts keys again only once the roll is fully booked.
        tick = 0;
    }

    /**
     * Fills the running total of each frame that the rolls so far can score: a strike counts the
     * next two rolls, a spare the next one. Returns how many frames are scored.
     */
    private int score(int[] totals)
    {
        int r = 0;
        int total = 0;
        int f;
        for (f = 0; f < 10; f++)
        {
            boolean strike = rolls[r] == 10;
            boolean bonus = strike || (rolls[r] + rolls[r + 1] == 10);
            // A frame is scored only when its bonus rolls exist. After 8 and 2 (rollCount 2) the
            // spare needs a third roll, so the loop breaks and 0 is returned. Unrolled entries are
            // 0, so frames past the last roll also break here.
            if (r + (bonus ? 3 : 2) > rollCount)
            {
                break;
            }
            // Strike X, X, X adds 30; spare 8, 2 followed by 10 adds 20.
            total += rolls[r] + rolls[r + 1] + (bonus ? rolls[r + 2] : 0);
            totals[f] = total;
            // A strike uses one roll of the frame; every other frame uses two.
            r += strike ? 1 : 2;
        }
        return f;
    }

    protected void paint(Graphics g)
    {
        int width = getWidth();
        int height = getHeight();
        int lineHeight = g.getFont().getHeight();
        // Ten frame boxes, five to a row over two rows, each box two text lines high: marks on the
        // first line, the total on the second.
        int boxWidth = width / 5;
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, width, height);
        g.setColor(0);
        int[] totals = new int[10];
        int scored = score(totals);
        for (int f = 0; f < 10; f++)
        {
            int x = (f % 5) * boxWidth;
            int y = (f / 5) * lineHeight * 2;
            g.drawRect(x, y, boxWidth - 1, lineHeight * 2 - 1);
            for (int i = 0; i < ((f == 9) ? 3 : 2); i++)
            {
                if (marks[f * 2 + i] != 0)
                {
                    // Marks sit at thirds of the box, which leaves room for the tenth frame's
                    // three.
                    g.drawChar(marks[f * 2 + i], x + 2 + i * boxWidth / 3, y, Graphics.TOP | Graphics.LEFT);
                }
            }
            if (f < scored)
            {
                g.drawString(String.valueOf(totals[f]), x + 2, y + lineHeight, Graphics.TOP | Graphics.LEFT);
            }
        }
        // The lane starts below the four text lines of the scoreboard.
        int laneTop = lineHeight * 4 + 4;
        int centre = width / 2;
        int foulLine = height - 8;
        g.setColor(0xDDBB77);
        g.fillRect(centre - 4 * COLUMN_WIDTH, laneTop, 8 * COLUMN_WIDTH, height - laneTop);
        g.setColor(0xCC0000);
        g.drawLine(centre - 4 * COLUMN_WIDTH, foulLine, centre + 4 * COLUMN_WIDTH, foulLine);
        for (int i = 0; i < 10; i++)
        {
            if (standing[i])
            {
                g.drawImage(pinImage, centre + PIN_COLUMNS[i] * COLUMN_WIDTH, laneTop + (3 - PIN_ROWS[i]) * ROW_HEIGHT, Graphics.TOP | Graphics.HCENTER);
            }
        }
        // The ball is hidden from tick 8 on, while the fallen pins show.
        if (tick < LANE_TICKS)
        {
            int rackBottom = laneTop + 4 * ROW_HEIGHT;
            // The ball moves linearly from the foul line at tick 0 towards the rack bottom; at
            // tick 4 it is halfway.
            g.drawImage(ballImage, centre + ballColumn * COLUMN_WIDTH, foulLine - (foulLine - rackBottom) * tick / LANE_TICKS, Graphics.BOTTOM | Graphics.HCENTER);
        }
    }
}
