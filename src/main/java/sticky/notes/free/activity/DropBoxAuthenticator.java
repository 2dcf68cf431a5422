package sticky.notes.free.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;

/** Signs in to Dropbox and returns the token pair to DropboxBackupActivity as ACCESS_KEY and ACCESS_SECRET extras. */
public class DropBoxAuthenticator extends Activity {
    private AndroidAuthSession session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppKeyPair appKeys = new AppKeyPair("YOUR_DROPBOX_APP_KEY", "YOUR_DROPBOX_APP_SECRET");
        session = new AndroidAuthSession(appKeys, DropboxBackupActivity.ACCESS_TYPE);
        session.startAuthentication(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (session.authenticationSuccessful()) {
            session.finishAuthentication();
            AccessTokenPair tokens = session.getAccessTokenPair();
            Intent data = new Intent();
            data.putExtra("ACCESS_KEY", tokens.key);
            data.putExtra("ACCESS_SECRET", tokens.secret);
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
