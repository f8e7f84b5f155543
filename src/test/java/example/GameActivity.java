/*
 * A bare host activity for the tests: it logs its creation, and after the framework's own handling
 * it passes permission results on to the SDK's permission manager.
 */
package example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.PermissionRequestManager;

/** Stands for the game's own activity: the host's part, and no more. */
public class GameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("Game", "game activity created");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every result is forwarded unfiltered, whatever its request code.
        DBTClient.getManager(PermissionRequestManager.class).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
