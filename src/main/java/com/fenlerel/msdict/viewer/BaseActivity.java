/*
 * Base screen that opens the card payment page and expects its result under request code 4101.
 */
package com.fenlerel.msdict.viewer;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity
{
    protected void startCardPayment()
    {
        this.startActivityForResult(new Intent(this, PayWithCardWebActivity.class), 4101);
    }
}
