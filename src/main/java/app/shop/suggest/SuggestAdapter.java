/*
 * Shows suggestions as a list of buttons, one per Reference, each labelled with its code. A button
 * gets a SuggestClickListener only when the Reference's label is non-empty. That listener receives
 * this adapter, the kind, the label and the code, and reaches the search screen through the
 * callback field.
 */
package app.shop.suggest;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import app.model.Reference;

import java.util.List;

import net.velnebex.passport.android.my.R;

public class SuggestAdapter extends RecyclerView.Adapter
{
    public List<Reference> suggestions;
    public Context context;
    public SuggestCallback callback;

    /**
     * Declares no methods. SuggestClickListener casts it to SearchFragment.SuggestCallbackHandler,
     * the implementation SearchFragment passes.
     */
    public interface SuggestCallback
    {
    }

    public SuggestAdapter(Context context, List<Reference> suggestions, SuggestCallback callback)
    {
        super();

        this.suggestions = suggestions;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.suggest_recycler, parent, false);
        return new SuggestViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        SuggestViewHolder viewHolder = (SuggestViewHolder) holder;

        // The code is used both as the visible text and as the accessibility description.
        viewHolder.suggestButton.setText(suggestions.get(position).code);
        viewHolder.suggestButton.setContentDescription(suggestions.get(position).code);

        if(!TextUtils.isEmpty(suggestions.get(position).label))
        {
            // The label goes into the listener's url parameter and the code into its name
            // parameter, and SuggestClickListener opens its destination with those two values.
            viewHolder.suggestButton.setOnClickListener(new SuggestClickListener(this, suggestions.get(position).kind, suggestions.get(position).label,suggestions.get(position).code));
        }
        else
        {
            // Cleared so a recycled button does not keep the previous suggestion's action.
            viewHolder.suggestButton.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount()
    {
        return suggestions.size();
    }

    public static class SuggestViewHolder extends RecyclerView.ViewHolder
    {
        public Button suggestButton;

        public SuggestViewHolder(View itemView)
        {
            super(itemView);
            suggestButton = itemView.findViewById(R.id.suggestion_button);
        }
    }
}
