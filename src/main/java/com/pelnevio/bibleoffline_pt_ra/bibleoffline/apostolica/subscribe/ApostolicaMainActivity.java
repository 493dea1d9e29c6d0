/*
 * Shows a grid of image cards built from three parallel resource arrays (icon, background string
 * and title), with two columns in portrait and four in landscape. onCreate reads the saved "modo"
 * value from the private "Options" preferences and applies a matching theme before inflating the
 * layout. It then sizes the card list by the background array's length and passes the built items
 * to the adapter. The action bar's up button acts as back.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.pelnevio.bibleoffline_pt_ra.android.resources.ResourceUtils;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.adapter.ImageCardAdapter;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.adapter.SpacingItemDecoration;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.model.MainCardItem;
import com.pelnevio.bibleoffline_ru_synodal_1876.R;

import java.util.ArrayList;
import java.util.List;

public class ApostolicaMainActivity extends AppCompatActivity {

    private ImageCardAdapter adapter;
    /**
     * Holds the list from the last buildItems call, which is the same list given to the adapter.
     */
    private List<MainCardItem> items;

    private BackupManager backupManager;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Theme mode read from preferences in onCreate. 0, the default when nothing is saved, keeps
     * the manifest theme.
     */
    Integer modo;

    /**
     * The same index i picks the icon, background and title of one card, so the three arrays must
     * line up entry by entry. The list is stored in items as well as returned.
     */
    private List<MainCardItem> buildItems(int cnt) {
        items = new ArrayList<>();

        Resources resources = getResources();
        TypedArray iconArray = resources.obtainTypedArray(R.array.apo_image_icon_main);
        TypedArray backgroundArray = resources.obtainTypedArray(R.array.apo_image_fundo_main);
        TypedArray titleArray = resources.obtainTypedArray(R.array.apo_string_titulo_main);

        for (int i = 0; i < cnt; i++) {
            MainCardItem mainCardItem = new MainCardItem();

            // A missing icon entry yields resource id 0 through the default argument.
            mainCardItem.image_icon = VectorDrawableCompat.create(getResources(), iconArray.getResourceId(i, 0), getTheme());
            mainCardItem.image_fundo = backgroundArray.getString(i);
            mainCardItem.string_titulo = titleArray.getString(i);
            items.add(mainCardItem);
        }
        return items;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backupManager = new BackupManager(this);

        prefs = getSharedPreferences("Options", Activity.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        modo = prefs.getInt("modo", 0);
        // setTheme runs before setContentView so that the layout inflates with the chosen theme.
        if (modo >= 1) {
            setTheme(ResourceUtils.themeForMode(modo, true));
        }

        setContentView(R.layout.activity_apostolica_main);
        setTitle(getString(R.string.apo_biblia_menu));

        // action bar display options
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);

        RecyclerView recyclerView = findViewById(R.id.cardList);
        recyclerView.setHasFixedSize(true);
        //set main layout
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 2);
        //set sub layout for landscape orientation
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            layoutManager = new GridLayoutManager(this, 4);
        ((GridLayoutManager) layoutManager).setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        SpacingItemDecoration itemDecoration = new SpacingItemDecoration(getApplicationContext(), R.dimen.item_rec_margin);
        recyclerView.addItemDecoration(itemDecoration);

        // The card count comes from the background array. For example, 6 entries give 6 cards: 3
        // rows of 2 in portrait, or one row of 4 plus one of 2 in landscape.
        int cnt = getResources().getStringArray(R.array.apo_image_fundo_main).length;
        adapter = new ImageCardAdapter(buildItems(cnt), this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up calls onBackPressed, so it returns to whichever screen opened this one. Returning
        // true marks the item as handled, and any other item goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
