/*
 * Empty Activity subclass that adds nothing to Activity's inherited behaviour.
 */
package sticky.notes.free.activity;

import android.app.Activity;

public class FBInviteActivity extends Activity {

}
