/*
 * Adapts a list of Genre for list views, inflating genre_item rows or reusing recycled ones. Each
 * bind sets the title and asks Glide to load the artwork URL into the row's image, with the
 * placeholder drawable shown meanwhile.
 */
package io.caldelia.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import io.audiorave.R;
import io.caldelia.Model.Genre;

import java.util.List;

/**
 * Genre rows: the genre's title over its artwork (a placeholder until the artwork is known).
 */
public class GenreAdapter extends ArrayAdapter<Genre> {

    public GenreAdapter(Context context, List<Genre> genres) {
        super(context, 0, genres);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The asset typeface is set only when a row is inflated; recycled rows keep it, so binding
        // need only set the text.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.genre_item, parent, false);
            ((TextView) convertView.findViewById(R.id.genreTitle)).setTypeface(Typeface.createFromAsset(getContext().getAssets(), getContext().getString(R.string.BebasNeueBold)));
        }
        Genre genre = getItem(position);
        ((TextView) convertView.findViewById(R.id.genreTitle)).setText(genre.genreTitle);
        // Glide gets the row's ImageView on each bind, so an earlier load for a recycled row is
        // replaced by this one.
        Glide.with(getContext())
                .load(genre.artworkUrl)
                .placeholder(R.drawable.placeholder_icon)
                .into((ImageView) convertView.findViewById(R.id.genreImage));
        return convertView;
    }
}
