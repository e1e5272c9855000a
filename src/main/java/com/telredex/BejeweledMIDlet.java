/*
 * Registers three scenes under ids 0, 1 and 2 with the inherited controller; after loading, the
 * highScore of scene 1 is passed into scene 0's menu value.
 */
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
        super.gameController.registerScene((byte)0, new DemoScreenController());
        super.gameController.registerScene((byte)1, new GameRecords());
        super.gameController.registerScene((byte)2, new GameState());
    }

    /**
     * Needs scenes 0 and 1 already registered by loadResources, since both are cast here.
     */
    public final void onLoadComplete()
    {
        ((DemoScreenController)super.gameController.getScene((byte)0)).setMenuValue(((GameRecords)super.gameController.getScene((byte)1)).highScore);
    }
}
