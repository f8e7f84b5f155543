package example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/** Stands for the game's own activity: the host's part, and no more. */
public class GameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("Game", "game activity created");
    }
}
