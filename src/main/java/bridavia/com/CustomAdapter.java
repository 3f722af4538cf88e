/*
 * Backs a ListView with rows that pair a name and an image resource found at the same index.
 * view_method rows are inflated only when the list supplies no recycled view.
 */
package bridavia.com;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

class CustomAdapter extends BaseAdapter {

    String[] selectMethodName;
    int[] image;
    Context context;
    private LayoutInflater inflater;

    CustomAdapter(Context context, String[] selectMethodName, int [] image){
        this.context = context;
        this.selectMethodName = selectMethodName;
        this.image = image;
    }

    @Override
    public int getCount() {
        // The row count comes from the names alone, so the image array must be at least as long.
        return selectMethodName.length;
    }

    /**
     * Returns null here and id 0 below for every row, so click handlers must look up data by
     * position in their own arrays.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        if(view == null){
            // The inflater is fetched when a row is first inflated and kept in a field for later
            // inflations.
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.view_method,viewGroup,false);
        }

        // Bind every time, recycled rows must show their own item
        ImageView selectImage = view.findViewById(R.id.imageId);
        TextView selectText = view.findViewById(R.id.selectMeText);

        selectImage.setImageResource(image[i]);
        selectText.setText(selectMethodName[i]);

        return view;
    }
}
