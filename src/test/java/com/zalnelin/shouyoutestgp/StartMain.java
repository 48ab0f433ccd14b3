/*
 * Calls launch() once, then prints every message logged under "Unity" during that start, in order,
 * each prefixed with "game <- ".
 */
package com.zalnelin.shouyoutestgp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start (not one of the tests): brings up the account server stand-in on this
 * machine, launches MainActivity under Robolectric, its host here, and prints each message that
 * the game is sent. Run: mvn -B -ntp -q test -Dtest=StartMain
 */
@RunWith(RobolectricTestRunner.class)
public class StartMain {

    @Test
    public void start() throws Exception {
        GameHarness.launch();
        for (String message : GameHarness.unity()) {
            System.out.println("game <- " + message);
        }
    }
}
