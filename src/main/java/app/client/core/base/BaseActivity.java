package app.client.core.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's activities that need no network state of their own.
 */
public class BaseActivity extends AppCompatActivity {
}
