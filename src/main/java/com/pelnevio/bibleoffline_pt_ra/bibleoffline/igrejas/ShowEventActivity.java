/*
 * Fills the event screen's text views and image from the launch intent's extras. Start and end
 * times are formatted one way for weekly events and another way for one-off events.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.igrejas;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnevio.bibleoffline_ru_synodal_1876.R;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One church event, as EventsMapFragment hands it over in its extras: name, church, address, when
 * it takes place (a weekly event by its weekday) and the description, with the event's picture.
 */
public class ShowEventActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_event);
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            // Without extras, the layout is shown with nothing filled in.
            return;
        }
        setTitle(extras.getString("nome"));
        ((TextView) findViewById(R.id.event_nome)).setText(extras.getString("nome"));
        ((TextView) findViewById(R.id.event_igreja)).setText(extras.getString("igreja"));
        ((TextView) findViewById(R.id.event_endereco)).setText(extras.getString("endereco"));
        ((TextView) findViewById(R.id.event_desc)).setText(extras.getString("desc"));

        boolean weekly = extras.getInt("freq") == 1;
        // A weekly event shows its weekday and time, such as "<weekday>, 19h30"; other events show
        // the full date. Weekday names follow the device locale.
        SimpleDateFormat start = new SimpleDateFormat(weekly ? "EEEE, HH'h'mm" : "dd/MM/yyyy, HH'h'mm", Locale.getDefault());
        SimpleDateFormat end = new SimpleDateFormat(weekly ? " - HH'h'mm" : " - dd/MM/yyyy, HH'h'mm", Locale.getDefault());
        // A missing dataini or datafim reads as 0 ms. The end part begins with " - ", so the two
        // parts join into one range.
        String when = start.format(new Date(extras.getLong("dataini"))) + end.format(new Date(extras.getLong("datafim")));
        ((TextView) findViewById(R.id.event_data)).setText(weekly ? getString(R.string.evento_semanal, when) : when);

        String image = extras.getString("url_image");
        // A null or empty URL skips the load and leaves the image view as the layout defines it.
        if (!TextUtils.isEmpty(image)) {
            Picasso.get().load(image).into((ImageView) findViewById(R.id.event_image));
        }
    }
}
