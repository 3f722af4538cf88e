/*
 * Holds the cardViewText view, looked up once per row, so an adapter can rebind it without
 * searching the layout again.
 */
package bridavia.com;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class ViewHolder extends RecyclerView.ViewHolder {
    TextView cardViewText;


    public ViewHolder(View itemView) {
        super(itemView);

        cardViewText = itemView.findViewById(R.id.cardViewText);
    }

}
