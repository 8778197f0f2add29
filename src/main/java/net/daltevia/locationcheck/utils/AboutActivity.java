package net.daltevia.locationcheck.utils;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import net.daltevia.locationcheck.R;

public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        TextView copyright = (TextView) findViewById(R.id.about_text5);
        // Without this movement method, links in the text are drawn but do not react to taps.
        copyright.setMovementMethod(LinkMovementMethod.getInstance());


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_tab_search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        if (item.getItemId() == R.id.menu_about) {
            // already showing the about screen
        } else if (item.getItemId() == R.id.menu_changelog) {
            ChangeLog cl = new ChangeLog(this);
            cl.getFullLogDialog().show();
        } else if (item.getItemId() == R.id.menu_exit) {
            int pid = android.os.Process.myPid();
            // Killing the app's own process ends every screen of the app at once, not just this
            // activity.
            android.os.Process.killProcess(pid);
        } else {
            // Items this screen does not handle go to the superclass, and its answer is returned.
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

}
