package ru.quaralix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;

import ru.quaralix.cashboxtouchcs10.R;

/**
 * Launcher activity: shows the splash screen and makes quaralix/logs on external storage, the
 * folder that GhLogger appends to.
 */
public class MainActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        new File(Environment.getExternalStorageDirectory(), "quaralix/logs").mkdirs();
    }
}
