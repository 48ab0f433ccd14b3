/*
 * Stand-in for the game engine's player activity: startup() shows a plain view standing for the
 * game.
 */
package com.hw.mag;

import android.app.Activity;
import android.widget.TextView;

public class Lanucher extends Activity {

    protected void startup() {
        TextView game = new TextView(this);
        game.setText("Game");
        setContentView(game);
    }
}
