package garteto;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.MenuItem;

import com.squareup.picasso.Picasso;

import singletons.MyApplication;

// Loads a drawer row's icon from its address off the main thread and sets it on the row. No
// address, or a failed load, leaves the row's icon as it is.
public class MenuIconLoader extends AsyncTask<Void, Void, Bitmap> {

    private final MenuItem item;
    private final String iconUrl;

    public MenuIconLoader(MenuItem item, String iconUrl) {
        this.item = item;
        this.iconUrl = iconUrl;
    }

    @Override
    protected Bitmap doInBackground(Void... nothing) {
        if (iconUrl == null || iconUrl.isEmpty()) {
            return null;
        }
        try {
            return Picasso.get().load(iconUrl).get();
        } catch (Exception e) {
            AppLog.debug("menu icon not loaded: " + e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap icon) {
        if (icon != null) {
            item.setIcon(new BitmapDrawable(MyApplication.getAppContext().getResources(), icon));
        }
    }
}
