package com.telredex;

import java.io.IOException;

import unnamed.DemoMidlet;
import unnamed.DemoScreenController;
import unnamed.GameRecords;
import unnamed.GameState;

public final class BejeweledMIDlet extends DemoMidlet
{
    public final void loadResources() throws IOException
    {
        super.gameController.put((byte)0, new DemoScreenController());
        super.gameController.put((byte)1, new GameRecords());
        super.gameController.put((byte)2, new GameState());
    }

    public final void onLoadComplete()
    {
        ((DemoScreenController)super.gameController.get((byte)0)).setMenuValue(((GameRecords)super.gameController.get((byte)1)).highScore);
    }
}
