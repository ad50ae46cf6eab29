/*
 * Start screen built on the inherited StartActivity; its start callback opens HomeActivity and
 * closes this screen.
 */
package dallavan.com.photosquare.activity;

import android.content.Intent;

import com.lorrono.aesadsnetwork.StartActivity;

/**
 * The app's start screen: the ad network's start screen, whose start button opens the home screen.
 */
public class MainActivity extends StartActivity {

    @Override
    public void onStartClick() {
        startActivity(new Intent(this, HomeActivity.class));
        // Leaving the home screen then leaves the app.
        finish();
    }
}
