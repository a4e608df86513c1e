package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.R;

/**
 * Adapter for rows of an index, a title and a text. Subclasses fill the three views of a row and
 * receive the position of a tapped row.
 */
public abstract class RecyclerAdapterBase extends RecyclerView.Adapter<RecyclerAdapterBase.RowHolder> {

    public static class RowHolder extends RecyclerView.ViewHolder {
        final TextView index;
        final TextView text;
        final TextView title;

        RowHolder(View view) {
            super(view);
            index = (TextView) view.findViewById(R.id.rowIndex);
            text = (TextView) view.findViewById(R.id.rowText);
            title = (TextView) view.findViewById(R.id.rowTitle);
        }
    }

    protected abstract void onItemClicked(int position);

    protected abstract void bindRow(int position, TextView index, TextView text, TextView title);

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_adapter_row, parent, false);
        final RowHolder holder = new RowHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row that is being removed has no position any more.
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION)
                    onItemClicked(position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        bindRow(position, holder.index, holder.text, holder.title);
    }
}
