/*
 * Shows each ShareOption as one styled label row. getView inflates share_option_item only when no
 * recycled view is passed, storing a ViewHolder in the view's tag. Otherwise it takes the holder
 * back from that tag, then sets the label text in both cases.
 */
package io.caldelia.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.audiorave.R;
import io.caldelia.Model.ShareOption;

import java.util.List;

public class ShareOptionsAdapter extends ArrayAdapter<ShareOption> {

    public ShareOptionsAdapter(Context context, List<ShareOption> shareOptions) {
        // Layout resource 0 is passed because getView inflates its own layout and never uses
        // ArrayAdapter's default row.
        super(context, 0, shareOptions);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShareOption shareOption = getItem(position);

        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;
        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.share_option_item, parent, false);

            holder = new ViewHolder(convertView);

            // The typeface is set only when a row is inflated; recycled rows keep it.
            holder.label.setTypeface(Typeface.createFromAsset(getContext().getAssets(), getContext().getString(R.string.FuturaStdCondensedMedium)));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.label.setText(shareOption.label);

        return convertView;
    }

    public class ViewHolder {
        @BindView(R.id.shareLabel) TextView label;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
