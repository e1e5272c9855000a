/*
 * Runs a match-three board: a 10 by 9 grid whose gem types live in gems (127 for empty) and whose
 * matched cells live in matchMarks, shown through one GemSprite per cell. onKey moves a cursor,
 * picks a gem and requests a swap. update then steps through timed states for swap animation (7),
 * removal (8), collapse (9), refill and cascade checks (10), level end (11) and bonus gems (12)
 * before input resumes (5).
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BoardScreen extends Widget
{
    /**
     * Indexed by run length minus one and capped at the last entry: a run of 3 scores 10, 4 scores
     * 20, 6 or longer 50.
     */
    private static final byte matchScores[] = {
        0, 0, 10, 20, 30, 50
    };
    /**
     * Indexed by comboCount minus one and capped: 1 run pays 0, 2 runs 10, 9 or more 200.
     */
    private static final int comboScores[] = {
        0, 10, 20, 30, 50, 70, 100, 150, 200
    };
    /**
     * Timer advance, indexed like comboScores: 1 run gives 0, 4 or more give 5.
     */
    private static final byte bonusTable[] = {
        0, 2, 3, 5
    };
    public static int colorLight;
    public static int colorDark;
    private GameState game;
    private TimerBar timerBar;
    private int cellSize;
    /**
     * Cursor cell, and during a swap the target; selRow and selCol keep the picked cell.
     */
    private int row;
    private int col;
    private int selRow;
    private int selCol;
    private GemSprite cells[][];
    private GemSprite selected;
    private byte gems[][];
    /**
     * 127 for unmatched, otherwise the gem type of the run covering the cell; collapseColumns
     * removes every cell not at 127.
     */
    private byte matchMarks[][];
    private boolean validSwap;
    private byte columnCounts[];
    private int maxColumnCount;
    /**
     * Set by a swap and cleared by the first collapse, so the swap's own removal waits 1000 ms and
     * cascades wait 250 ms.
     */
    private boolean needsRefill;
    /**
     * Runs found since the swap, cascades included; paid out in points and time when the board
     * settles.
     */
    private byte comboCount;
    private byte cascadeCount;
    private static Image bonusImage;
    private static AnimatedSprite bonusSprites[];
    /**
     * Bonus gems still to place, five per bonusLevel, which ranges up to 4.
     */
    private byte bonusCharges;
    private byte bonusLevel;

    public BoardScreen(GameState game, TimerBar timerBar, int size)
    {
        this.game = game;
        this.timerBar = timerBar;
        cellSize = size;
    }

    private void setAllState(byte newState)
    {
        for(int i = 0; i < 10; i++)
        {
            for(int j = 0; j < 9; j++)
                cells[i][j].setState(newState);
        }
    }

    /**
     * The cursor starts at row 4, column 3, with the timer running and input state 5.
     */
    private void startGame()
    {
        setState((byte)5);
        col = 3;
        row = 4;
        selected = cells[row][col];
        selected.setAnimating(true);
        timerBar.start();
    }

    private byte randomGem()
    {
        return (byte)Widget.resources.randomInt(GemSprite.spriteRows);
    }

    private void finishLevel()
    {
        setState((byte)11);
        setAllState((byte)8);
        if(selected != null)
            selected.setAnimating(false);
    }

    /**
     * Deals until there is no ready-made run and at least one move, so play never opens on a free
     * match or a dead board; findMatches(false) scores nothing.
     */
    private void fillBoard()
    {
        setState((byte)1);
        do
        {
            for(int row = 0; row < 10; row++)
            {
                for(int col = 0; col < 9; col++)
                {
                    byte gem = randomGem();
                    cells[row][col].configure(gem, (byte)0);
                    gems[row][col] = gem;
                }
            }

        } while(findMatches(false) > 0 || findHint()[0] == 0);
        setState((byte)2);
    }

    /**
     * Counts equal gems from the cell downward or rightward, so a run is found from its first
     * cell. A length of 3 or more returns true; with markMatches it also stamps the gem type along
     * the run and scores it, e.g. A A A A B gives length 4 and matchScores[3] = 20.
     */
    private boolean checkRun(int rowPos, int colPos, boolean vertical, boolean markMatches)
    {
        int runLength = 1;
        byte gem;
        if((gem = gems[rowPos][colPos]) == 127)
            return false;
        boolean matched = false;
        for(int i = (vertical ? rowPos : colPos) + 1; i < (vertical ? 10 : 9); i++)
        {
            int curRow = vertical ? i : rowPos;
            int curCol = vertical ? colPos : i;
            // In marking mode, a start cell inside an already stamped run stops at its first
            // same-marked neighbour, so that run is not scored again.
            if(gems[curRow][curCol] != gem || matchMarks[rowPos][colPos] != 127 && matchMarks[rowPos][colPos] == matchMarks[curRow][curCol])
                break;
            runLength++;
        }

        if(runLength >= 3)
        {
            matched = true;
            if(markMatches)
            {
                for(int j = 0; j < runLength; j++)
                    matchMarks[vertical ? rowPos + j : rowPos][vertical ? colPos : colPos + j] = gem;

                game.addScore(matchScores[Math.min(runLength, matchScores.length) - 1]);
                if(runLength > game.longestMatch)
                    game.longestMatch = (byte)runLength;
            }
        }
        return matched;
    }

    /**
     * Clears matchMarks and tests every cell as the start of a horizontal and a vertical run,
     * counting cells where at least one starts; only marking mode adds the count to comboCount and
     * game.matchCount.
     */
    private int findMatches(boolean markMatches)
    {
        clearMarks(matchMarks);
        int totalMatches = 0;
        for(int r = 0; r < 10; r++)
        {
            for(int c = 0; c < 9; c++)
            {
                boolean horizontalHit = checkRun(r, c, false, markMatches);
                boolean verticalHit = checkRun(r, c, true, markMatches);
                if(verticalHit || horizontalHit)
                    totalMatches++;
            }
        }

        if(markMatches)
        {
            comboCount += totalMatches;
            game.matchCount += totalMatches;
        }
        return totalMatches;
    }

    /**
     * Swaps in the model, lets findMatches(true) decide and score at once, and sends both sprites
     * toward each other's cell; a failed swap is undone in gems immediately and finished by update
     * after 1100 ms.
     */
    private void trySwap()
    {
        setState((byte)7);
        game.moveCount++;
        comboCount = 0;
        cascadeCount = 0;
        needsRefill = true;
        // onKey steps without wrapping, so left from column 0 arrives as -1 and is refused here,
        // as is an isDone target.
        if(row < 0 || row >= 10 || col < 0 || col >= 9 || cells[row][col].isDone())
        {
            // Restoring the cursor first makes cancelSwap reset just the picked cell.
            row = selRow;
            col = selCol;
            cancelSwap();
            return;
        }
        swapGems(gems, selRow, selCol, row, col);
        validSwap = findMatches(true) > 0;
        cells[selRow][selCol].moveToward(validSwap, row, col);
        cells[row][col].moveToward(validSwap, selRow, selCol);
        if(!validSwap)
        {
            swapGems(gems, row, col, selRow, selCol);
            if(!timerBar.isLowWarning())
                Widget.resources.playSound(2, false, false);
        }
    }

    /**
     * Callers choose what cells[row][col] names: the picked cell after a refused target, the
     * target after a failed animation.
     */
    private void cancelSwap()
    {
        setState((byte)5);
        cells[row][col].setState((byte)2);
        selected.setState((byte)2);
        selected.setAnimating(true);
        game.failedMoveCount++;
    }

    /**
     * From a random cell, walks down each column and on to the next, wrapping to (0,0), until it
     * reaches the first unmarked cell. Marking that cell with its own gem makes the next collapse
     * remove it, and bonusLevel times 10 points are added. When every cell is already marked,
     * nothing is placed but a charge is still used.
     */
    private void placeBonusGem()
    {
        setState((byte)12);
        int startRow = Widget.resources.randomInt(10);
        int startCol = Widget.resources.randomInt(9);
        int curRow = startRow;
        int curCol = startCol;
        while(matchMarks[curRow][curCol] != 127) 
        {
            if(++curRow >= 10)
            {
                curRow = 0;
                if(++curCol >= 9)
                    curCol = 0;
            }
            if(curRow == startRow && curCol == startCol)
                break;
        }
        if(matchMarks[curRow][curCol] == 127)
        {
            matchMarks[curRow][curCol] = gems[curRow][curCol];
            cells[curRow][curCol].setState((byte)6);
            game.addScore(bonusLevel * 10);
        }
        bonusCharges--;
    }

    /**
     * Sets sprite state 6 on every marked cell; only cascade rounds (false) update longestCascade
     * and cascadeTotal, while cascadeCount counts the swap's own round too.
     */
    private void resolveMatches(boolean compactImmediately)
    {
        setState((byte)8);
        for(int row = 0; row < 10; row++)
        {
            for(int col = 0; col < 9; col++)
                if(matchMarks[row][col] != 127)
                    cells[row][col].setState((byte)6);

        }

        cascadeCount++;
        if(!compactImmediately)
        {
            if(cascadeCount > game.longestCascade)
                game.longestCascade = cascadeCount;
            game.cascadeTotal++;
        }
        if(validSwap && !timerBar.isLowWarning())
            Widget.resources.playSound(0, false, false);
    }

    /**
     * Works per column from the bottom: skip unmarked cells, count the next block of marked cells,
     * then move the unmarked cells above down by the running count; each target row has already
     * been read. E.g. with rows 7 and 8 marked and row 9 not, row 9 stays, rows 6 to 0 move to 8
     * to 2, and rows 0 and 1 are emptied.
     */
    private void collapseColumns()
    {
        setState((byte)9);
        maxColumnCount = 0;
        for(int col = 0; col < 9; col++)
        {
            int readRow = 9;
            byte colCount = 0;
            while(readRow >= 0)
            {
                for(; readRow >= 0 && matchMarks[readRow][col] == 127; readRow--);
                for(; readRow >= 0 && matchMarks[readRow][col] != 127; readRow--)
                    colCount++;
                for(; readRow >= 0 && matchMarks[readRow][col] == 127; readRow--)
                {
                    int targetRow = readRow + colCount;
                    byte gemType = gems[readRow][col];
                    cells[targetRow][col].setMoveStep(colCount, gemType);
                    gems[targetRow][col] = gemType;
                }

            }

            for(int emptyRow = 0; emptyRow < colCount; emptyRow++)
            {
                cells[emptyRow][col].configure((byte)127, (byte)7);
                gems[emptyRow][col] = 127;
            }

            columnCounts[col] = colCount;
            if(colCount > maxColumnCount)
                maxColumnCount = colCount;
        }

        needsRefill = false;
    }

    /**
     * Refills the rows each column lost with random gems that fall that many cells.
     */
    private void refillColumns()
    {
        setState((byte)10);
        for(int col = 0; col < 9; col++)
        {
            for(int row = 0; row < columnCounts[col]; row++)
            {
                byte gemType = randomGem();
                cells[row][col].setMoveStep(columnCounts[col], gemType);
                gems[row][col] = gemType;
            }

        }

    }

    /**
     * Tests one move without changing gems: swaps with the cell below (true) or to the right
     * (false), looks for unmarked runs in a window, and swaps back. E.g. true at (4,3) checks
     * vertical starts in rows 2 to 7, columns 3 to 4, then horizontal starts in rows 4 to 6,
     * columns 1 to 5.
     */
    private boolean hasMoveAt(boolean horizontalSwap, int candidateRow, int candidateCol)
    {
        boolean found = false;
        int swapRow = horizontalSwap ? candidateRow + 1 : candidateRow;
        int swapCol = horizontalSwap ? candidateCol : candidateCol + 1;
        if(swapRow < 10 && swapCol < 9)
        {
            int swapStartRow = 0;
            int swapEndRow = 0;
            int swapEndCol = 0;
            swapGems(gems, candidateRow, candidateCol, swapRow, swapCol);
            swapStartRow = Math.max(candidateRow - 2, 0);
            swapEndRow = Math.min(candidateRow + (horizontalSwap ? 3 : 2), 9);
            swapEndCol = Math.min(candidateCol + (horizontalSwap ? 1 : 2), 8);
            for(int curRow = swapStartRow; curRow <= swapEndRow; curRow++)
            {
                for(int curCol = candidateCol; curCol <= swapEndCol; curCol++)
                    if(checkRun(curRow, curCol, true, false))
                    {
                        found = true;
                        break;
                    }

            }

            if(!found)
            {
                int verticalStartCol = Math.max(candidateCol - 2, 0);
                int verticalEndCol = Math.min(candidateCol + (horizontalSwap ? 2 : 3), 8);
                int verticalEndRow = Math.min(candidateRow + (horizontalSwap ? 2 : 1), 9);
                for(int curRow = candidateRow; curRow <= verticalEndRow; curRow++)
                {
                    for(int curCol = verticalStartCol; curCol <= verticalEndCol; curCol++)
                        if(checkRun(curRow, curCol, false, false))
                        {
                            found = true;
                            break;
                        }

                }

            }
            swapGems(gems, swapRow, swapCol, candidateRow, candidateCol);
        }
        return found;
    }

    // Returns {direction, row, col}; direction 0 means no move is left
    private int[] findHint()
    {
        // Clearing keeps checkRun's mark rule from cutting runs short, so pending marks are lost.
        // The first move in row order wins: direction 2 for a partner below, 1 for one to the
        // right.
        clearMarks(matchMarks);
        int hint[] = new int[3];
        hint[0] = 0;
        // The hint slots serve as loop counters, so the array already holds the position.
        for(hint[1] = 0; hint[1] < 10; hint[1]++)
        {
            for(hint[2] = 0; hint[2] < 9; hint[2]++)
            {
                if(hasMoveAt(true, hint[1], hint[2]))
                {
                    hint[0] = 2;
                    return hint;
                }
                if(hasMoveAt(false, hint[1], hint[2]))
                {
                    hint[0] = 1;
                    return hint;
                }
            }

        }

        return hint;
    }

    private void swapGems(byte grid[][], int rowA, int colA, int rowB, int colB)
    {
        byte tmp = grid[rowA][colA];
        grid[rowA][colA] = grid[rowB][colB];
        grid[rowB][colB] = tmp;
    }

    // 127 marks an empty or unmatched cell
    private void clearMarks(byte marks[][])
    {
        for(int row = 0; row < 10; row++)
        {
            for(int col = 0; col < 9; col++)
                marks[row][col] = 127;

        }

    }

    /**
     * A square is light when its row and column share parity, e.g. (0,0) light and (0,1) dark, the
     * same pattern load assigns.
     */
    private void paintCell(Graphics g, int rowPos, int colPos)
    {
        boolean useLight = rowPos % 2 == 0;
        useLight = colPos % 2 == 0 ? useLight : !useLight;
        int pixelX = this.x + colPos * cellSize;
        int pixelY = this.y + rowPos * cellSize;
        g.setColor(useLight ? colorLight : colorDark);
        g.fillRect(pixelX, pixelY, cellSize, cellSize);
    }

    /**
     * Lays 90 sprites on cellSize squares in the same checkerboard as paintCell. The bonus sheet
     * loads once: frames are a third of its width and a sixth of its height, sprites 1 to 3 are
     * centred on the board, and entry 0 is left null.
     */
    public final void load() throws IOException
    {
        colorLight = 7757382;
        colorDark = 3748137;
        cells = new GemSprite[10][9];
        for(byte row = 0; row < 10; row++)
        {
            boolean useLight = row % 2 == 0;
            for(byte col = 0; col < 9; col++)
            {
                GemSprite cell = new GemSprite(this, row, col, y);
                cell.setBounds(this.x + col * cellSize, y + row * cellSize, cellSize, cellSize);
                cell.bgColor = useLight ? colorLight : colorDark;
                cell.load();
                cells[row][col] = cell;
                useLight = !useLight;
            }

        }

        gems = new byte[10][9];
        matchMarks = new byte[10][9];
        columnCounts = new byte[9];
        if(bonusImage == null)
        {
            bonusImage = Widget.resources.loadImage("bonus.png", true);
            bonusSprites = new AnimatedSprite[4];
            bonusSprites[0] = null;
            int frameWidth = bonusImage.getWidth() / (bonusSprites.length - 1);
            int frameHeight = bonusImage.getHeight() / 6;
            int offsetX = this.x + (width - frameWidth) / 2;
            int offsetY = y + (height - frameHeight) / 2;
            for(int i = 1; i < bonusSprites.length; i++)
                bonusSprites[i] = new AnimatedSprite(bonusImage, offsetX, offsetY, frameWidth, frameHeight, (byte)6, frameWidth * (i - 1), 0, 0, frameHeight, 150L, true);

        }
    }

    /**
     * Resets every sprite and gem, deals a fresh playable board and drops bonus progress to level
     * 1.
     */
    public final void onStateChange(byte previousState)
    {
        setState((byte)0);
        setAllState((byte)0);
        clearMarks(gems);
        fillBoard();
        bonusCharges = 0;
        bonusLevel = 1;
    }

    public final void markDirty()
    {
        super.markDirty();
        for(int row = 0; row < 10; row++)
        {
            for(int col = 0; col < 9; col++)
                cells[row][col].markDirty();

        }

    }

    public final void render(Graphics g)
    {
        // During a swap, repaints the picked and target squares before the sprites draw.
        if(state == 7)
        {
            paintCell(g, selRow, selCol);
            paintCell(g, row, col);
        }
        // These loop variables shadow the row and col fields.
        for(int row = 0; row < 10; row++)
        {
            for(int col = 0; col < 9; col++)
                cells[row][col].paint(g);

        }

        if(dirty)
        {
            g.setColor(4210752);
            g.drawRect(this.x - 1, y - 1, width + 1, height + 1);
            dirty = false;
        }
    }

    /**
     * Each state compares the time since lastUpdateTime with its own delay; breaks leave only the
     * switch, so every sprite is still updated on each call.
     */
    public final void update(long timestamp)
    {
        long elapsed = timestamp - lastUpdateTime;
        switch(state)
        {
        case 2: 
            if(elapsed > 2000L)
            {
                setState((byte)3);
                setAllState((byte)1);
            }
            break;

        case 3: 
            if(elapsed > 2000L)
                startGame();
            break;

        case 5:
            // Acts only when the menu flag at GameRecords.hintIndex is set; direction 1 also flags
            // the right neighbour, 2 the one below.
            if(elapsed > 15000L && Widget.resources.getMenu().isFlagSet(GameRecords.hintIndex))
            {
                int hintData[] = findHint();
                if(hintData[0] != 0)
                {
                    int hintRow = hintData[1];
                    int hintCol = hintData[2];
                    cells[hintRow][hintCol].setTiming(true, true);
                    switch(hintData[0])
                    {
                    case 1:
                        cells[hintRow][hintCol + 1].setTiming(true, false);
                        break;

                    case 2:
                        cells[hintRow + 1][hintCol].setTiming(true, false);
                        break;
                    }
                }
                setState((byte)5);
            }
            break;

        case 7:
            // A failed swap waits twice as long as a valid one.
            int swapDelay = validSwap ? 550 : 1100;
            if(elapsed > swapDelay)
            {
                if(validSwap)
                {
                    // The sprites keep their cells, so both reload their gems from the model and
                    // the cursor follows the target.
                    GemSprite oldCell = cells[selRow][selCol];
                    selected = cells[row][col];
                    oldCell.configure(gems[selRow][selCol], (byte)2);
                    selected.configure(gems[row][col], (byte)2);
                    resolveMatches(true);
                } else
                {
                    // Runs while row and col still name the target, resetting it before the cursor
                    // returns.
                    cancelSwap();
                    row = selRow;
                    col = selCol;
                }
            }
            break;

        case 8:
            if(elapsed > (needsRefill ? 1000 : 250))
                collapseColumns();
            break;

        case 9:
            // Waits 100 ms plus 100 per cell of the tallest column drop: three cells give 400 ms.
            if(elapsed > 100 + maxColumnCount * 100)
                refillColumns();
            break;

        case 10:
            int cascadeDelay = maxColumnCount * 100;
            if(elapsed > cascadeDelay)
            {
                if(findMatches(true) > 0)
                {
                    resolveMatches(false);
                    break;
                }
                if(elapsed > cascadeDelay + 150)
                {
                    // Pays the whole move once: a comboCount of 3 advances the timer by 3 and adds
                    // 20 points.
                    if(comboCount > 0)
                    {
                        timerBar.advance(bonusTable[Math.min(comboCount, bonusTable.length) - 1]);
                        game.addScore(comboScores[Math.min(comboCount, comboScores.length) - 1]);
                    }
                    clearMarks(matchMarks);
                    if(findHint()[0] == 0)
                    {
                        game.noMovesCount++;
                        game.showMessage(Strings2.noMovesText);
                        finishLevel();
                        break;
                    }
                    // A nearly full timer raises bonusLevel, so once onStateChange has set it to 1
                    // it is at least 2 here and the null entry 0 is not shown.
                    if(game.remainingPercent > 98)
                    {
                        if(bonusLevel < 4)
                            bonusLevel++;
                        bonusCharges = (byte)(bonusLevel * 5);
                        AnimatedSprite bonusSprite = bonusSprites[bonusLevel - 1];
                        if(bonusSprite != null)
                            game.showAnimation(bonusSprite);
                        placeBonusGem();
                        Widget.resources.playSound(5, false, false);
                    } else
                    {
                        setState((byte)5);
                        selected.setAnimating(true);
                    }
                }
            }
            break;

        case 11:
            // Deals another board while boardsLeft is nonzero, otherwise the game ends.
            if(elapsed > 2000L)
                if(game.boardsLeft != 0)
                    fillBoard();
                else
                    game.endGame();
            break;

        case 12:
            // Once the charges run out, demo mode ends the game; otherwise the level advances and
            // collapsing removes the marked bonus gems, refilling through states 9 and 10.
            if(elapsed > 250L)
            {
                if(bonusCharges > 0)
                {
                    placeBonusGem();
                    break;
                }
                if(Widget.resources.demoMode)
                {
                    game.endGame();
                } else
                {
                    comboCount = 0;
                    cascadeCount = 0;
                    timerBar.restart(false);
                    game.nextLevel();
                    collapseColumns();
                }
            }
            break;
        }
        for(int row = 0; row < 10; row++)
        {
            for(int col = 0; col < 9; col++)
                cells[row][col].update(timestamp);

        }

    }

    /**
     * In state 5 the arrows wrap around (left from column 0 goes to 8) and FIRE picks a cell that
     * is not isDone. In state 6 FIRE drops the pick, while an arrow steps once without wrapping
     * into trySwap.
     */
    public final void onKey(int keyCode)
    {
        int action = Widget.resources.getGameAction(keyCode);
        switch(state)
        {
        case 5:
            if(action == Canvas.LEFT)
                col = col != 0 ? col - 1 : 8;
            else
            if(action == Canvas.RIGHT)
                col = (col + 1) % 9;
            else
            if(action == Canvas.UP)
                row = row != 0 ? row - 1 : 9;
            else
            if(action == Canvas.DOWN)
                row = (row + 1) % 10;
            selected.setAnimating(false);
            selected = cells[row][col];
            selected.setAnimating(true);
            if(action == Canvas.FIRE && !selected.isDone())
            {
                selected.setState((byte)3);
                setState((byte)6);
            }
            break;

        case 6:
            if(action == Canvas.FIRE)
            {
                setState((byte)5);
                selected.setState((byte)2);
            } else
            {
                selRow = row;
                selCol = col;
                selected.setAnimating(false);
                if(action == Canvas.LEFT)
                {
                    col--;
                    trySwap();
                } else
                if(action == Canvas.RIGHT)
                {
                    col++;
                    trySwap();
                } else
                if(action == Canvas.UP)
                {
                    row--;
                    trySwap();
                } else
                if(action == Canvas.DOWN)
                {
                    row++;
                    trySwap();
                }
            }
            break;
        }
    }

    /**
     * Forwards to every cell sprite after the widget.
     */
    public final void resume(boolean fromPlayState, long timestamp)
    {
        super.resume(fromPlayState, timestamp);
        for(int row = 0; row < 10; row++)
        {
            for(int col = 0; col < 9; col++)
                cells[row][col].resume(fromPlayState, timestamp);

        }

    }

    /**
     * Same order as resume.
     */
    public final void pause(long timestamp)
    {
        super.pause(timestamp);
        for(int row = 0; row < 10; row++)
        {
            for(int col = 0; col < 9; col++)
                cells[row][col].pause(timestamp);

        }

    }

}
