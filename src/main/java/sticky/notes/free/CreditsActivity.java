/*
 * Shows the credits screen in the user's saved theme, with one black text line for each entry of
 * the credits string array and web addresses in each entry turned into links.
 */
package sticky.notes.free;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.util.Linkify;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CreditsActivity extends AppCompatActivity {

    /**
     * Must run before super.onCreate; the final setTheme with AppUtils.themeResource(theme) is
     * applied after the 0 to 4 checks and is the theme that takes effect.
     */
    private void applyTheme() {
        SharedPreferences p = getSharedPreferences("sticky_prefs", Context.MODE_PRIVATE);
        int theme = p.getInt("theme", 4);

        if (theme == 0) {
            setTheme(R.style.NewAppTheme1);
        }
        if (theme == 1) {
            setTheme(R.style.NewAppTheme2);
        }
        if (theme == 2) {
            setTheme(R.style.NewAppTheme3);
        }
        if (theme == 3) {
            setTheme(R.style.NewAppTheme4);
        }
        if (theme == 4) {
            setTheme(R.style.NewAppTheme5);
        }

        setTheme(AppUtils.themeResource(theme));

    }

    void addCreditLines() {
        // Needs setContentView already called, or the holder lookup finds nothing.
        LinearLayout holder = (LinearLayout) findViewById(R.id.credits_holder);
        Resources res = getResources();

        String[] credits = res.getStringArray(R.array.credits_list);

        for (int i = 0; i < credits.length; i++) {
            TextView t = new TextView(this);
            t.setText(credits[i]);
            t.setLinkTextColor(Color.BLACK);
            t.setTextColor(Color.BLACK);
            // Only web URLs become links; the link colour is set to black to match the text.
            Linkify.addLinks(t, Linkify.WEB_URLS);
            holder.addView(t);
        }
    }

    @Override
    protected void onCreate(Bundle icicle) {
        // Theme, then super.onCreate, then layout, then the credit lines that depend on the
        // layout.
        applyTheme();
        super.onCreate(icicle);
        setContentView(R.layout.credits);
        addCreditLines();
    }
}
