/*
 * Shows the about screen and fills its aboutVersion text with the build's version name, prefixed
 * by "Version ", taken from BuildConfig at compile time.
 */
package co.gallatro.gallatro;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the app's name and version.
 */
public class About extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        TextView version = findViewById(R.id.aboutVersion);
        version.setText("Version " + BuildConfig.VERSION_NAME);
    }
}
