package app.start;

import app.launch.LaunchActivity;

/**
 * The launcher: fetches the config, signs in and opens the home screen.
 */
public class Launch extends LaunchActivity {
}
