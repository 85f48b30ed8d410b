package landator.bedroom.decoration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of every gallery and photo viewer screen. onCreate calls the screen's setContentView()
 * hook, so the screen can look its views up right after super.onCreate. Where the parent screen
 * is reachable the action bar shows Up, which opens that screen and closes this one.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /**
     * Tells whether the parent that a screen's getParentClassNamesArray() names exists in the app.
     */
    public static class ParentHelper {

        public boolean isReachable(Activity activity, String theme) {
            try {
                Class.forName(((AndromoActivity) activity).getParentClassNamesArray()[0]);
                return true;
            } catch (ClassNotFoundException e) {
                return false;
            }
        }
    }

    protected abstract void setContentView();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean isParentReachable();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean getHandleCustomWindowColor();

    protected abstract String getActivityTypeForAnalytics();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        if (isParentReachable() && getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    protected void setToolbarTitle(int titleId) {
        setTitle(titleId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && isParentReachable()) {
            try {
                Intent intent = new Intent(this, Class.forName(getParentClassNamesArray()[0]));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                return true;
            } catch (ClassNotFoundException e) {
                return false;
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
