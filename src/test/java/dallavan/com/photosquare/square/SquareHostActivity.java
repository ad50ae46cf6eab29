package dallavan.com.photosquare.square;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import com.photomix.photosquare.R;

/**
 * Hosts the Square editor the way HomeActivity does: a containerFrag frame, back handed to the
 * editor while it is on top, and a bottom menu the editor shows again when it closes.
 */
public class SquareHostActivity extends AppCompatActivity {
    boolean bottomMenuShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.containerFrag);
        setContentView(container);
    }

    @Override
    public void onBackPressed() {
        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.containerFrag);
        if (frag instanceof SquareFragment) {
            ((SquareFragment) frag).handleBack();
        } else {
            super.onBackPressed();
        }
    }

    public void showBottomMenu() {
        bottomMenuShown = true;
    }
}
