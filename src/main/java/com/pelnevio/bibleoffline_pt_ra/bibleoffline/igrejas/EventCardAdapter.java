/*
 * Turns a list of EventCard objects into event_card rows and reports taps to the
 * OnEventClickListener given at construction. The list is kept by reference, so whoever changes it
 * must notify the adapter afterwards.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.igrejas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_ra.bibleoffline.igrejas.model.EventCard;
import com.pelnevio.bibleoffline_ru_synodal_1876.R;

import java.util.List;

/** The cards of the events list; a tap on a card is handed to the listener with its position. */
public class EventCardAdapter extends RecyclerView.Adapter<EventCardAdapter.CardHolder> {

    /**
     * Receives the tapped card's view and the card's current adapter position.
     */
    public interface OnEventClickListener {
        void onItemClick(View v, int position);
    }

    private final List<EventCard> cards;
    private final Context context;
    private final OnEventClickListener listener;

    public EventCardAdapter(List<EventCard> cards, Context context, OnEventClickListener listener) {
        this.cards = cards;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent only supplies
        // the layout parameters.
        return new CardHolder(LayoutInflater.from(context).inflate(R.layout.event_card, parent, false));
    }

    @Override
    public void onBindViewHolder(final CardHolder holder, int position) {
        EventCard card = cards.get(position);
        holder.icon.setImageResource(card.iconRes);
        holder.nome.setText(card.nome);
        holder.data.setText(card.data);
        holder.igreja.setText(card.placeName);
        holder.endereco.setText(card.endereco);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the card is tapped, not captured at bind time, so it
                // stays right after items move. It can be RecyclerView.NO_POSITION while the card
                // is being removed.
                listener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    /**
     * Looks up the five views once per row, so binding does not search the layout again.
     */
    static class CardHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView nome, data, igreja, endereco;

        CardHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.event_icon);
            nome = view.findViewById(R.id.event_nome);
            data = view.findViewById(R.id.event_data);
            igreja = view.findViewById(R.id.event_igreja);
            endereco = view.findViewById(R.id.event_endereco);
        }
    }
}
