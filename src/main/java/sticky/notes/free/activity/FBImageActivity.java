/*
 * Empty Activity subclass; shareSticky starts it with an image path extra.
 */
package sticky.notes.free.activity;

import android.app.Activity;

public class FBImageActivity extends Activity {
}
