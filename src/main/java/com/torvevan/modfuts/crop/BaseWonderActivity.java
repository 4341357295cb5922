/*
 * An Activity subclass that overrides nothing and adds no members.
 */
package com.torvevan.modfuts.crop;

import android.app.Activity;

public class BaseWonderActivity extends Activity {
}
