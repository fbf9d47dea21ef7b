/*
 * Popup for a search view that recolors itself when notified of a theme change and, when
 * dismissed, passes the current query to an item loader before closing.
 */
package com.h.ui.dialog;

import android.os.Handler;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velraria.adapter.PlaceholderAdapter;
import com.app.data.ItemLoader;
import com.galsaza.skin.ThemeConstants;
import com.galsaza.skin.ThemeResources;
import com.galsaza.skin.ViewThemer;
import com.galsaza.Harman.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.customview.SearchView;

import java.util.Observable;
import java.util.Observer;

public class SearchPopupWindow extends PopupWindow implements Observer {
    public Handler handler;
    private View anchorView;
    ItemLoader presenter;
    TextView titleView;
    PlaceholderAdapter adapter;
    private SearchView searchView;
    private String query;

    public String getQuery() {
        return query;
    }

    /**
     * Does nothing until anchorView is set. Otherwise it reapplies the theme to that view, redraws
     * the adapter's rows if an adapter exists, and recolors the title and the search text.
     */
    public void refreshSearch() {
        if (anchorView != null) {
            ViewThemer.applyTheme(anchorView);
            if (adapter != null)
                adapter.notifyDataSetChanged();
            ViewThemer.applyTextColor(titleView);

            int color = ThemeResources.getThemeColor(
                    WAApplication.instance, R.color.black, "unusable");
            searchView.getEditText().setTextColor(color);
        }
    }

    @Override
    public void dismiss() {
        // loadItems runs on every dismissal, with whatever value query holds at that moment,
        // before the window closes.
        String query = getQuery();
        presenter.loadItems(query);
        super.dismiss();
    }

    @Override
    public void update(Observable observable, Object theme) {
        // Only a ThemeConstants argument triggers a refresh; all other notifications are ignored.
        if (theme instanceof ThemeConstants) {
            refreshSearch();
        }
    }

}
