/*
 * Shows the app version on a splash screen for two seconds, then opens MainActivity and closes
 * itself.
 */
package co.gallatro.gallatro;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class Splash extends AppCompatActivity {
    TextView version;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        version = findViewById(R.id.appVersion);
        String versionName = BuildConfig.VERSION_NAME;
        Log.d("TAG", "onCreate: "+versionName);
        version.setText("Version "+versionName);
        // After 2000 ms the main screen starts, and finish removes the splash so Back does not
        // return to it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(getApplicationContext(),MainActivity.class));
                finish();
            }
        },2000);
    }
}
