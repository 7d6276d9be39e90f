package vn.alvirix.util;

import android.app.Activity;

/** The host game's own activity, which the launchers enter. */
public class GameActivity extends Activity {
}
