package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Bridaren.Lab.PIPCamera.R;

/**
 * The text tool's fonts (assets pip_Font), each name shown in its own font, with the file name
 * as the tag.
 */
public class FontAdapter extends BaseAdapter {
    public Context context;
    public String[] fontNames;

    public FontAdapter(Context context, String[] fontNames) {
        this.context = context;
        this.fontNames = fontNames;
    }

    @Override
    public int getCount() {
        return fontNames.length;
    }

    @Override
    public Object getItem(int position) {
        return fontNames[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View item = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.pip_item_font, parent, false);
        TextView text = (TextView) item.findViewById(R.id.itemfont);
        text.setTag(fontNames[position]);
        text.setText(fontNames[position].replace(".ttf", ""));
        text.setTypeface(Typeface.createFromAsset(context.getAssets(), "pip_Font/" + fontNames[position]));
        return item;
    }
}
