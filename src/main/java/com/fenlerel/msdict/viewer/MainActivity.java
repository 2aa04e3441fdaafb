package com.fenlerel.msdict.viewer;

import android.app.Activity;

/** The app's main screen, held here only by name: a plain screen. */
public class MainActivity extends Activity
{
}
