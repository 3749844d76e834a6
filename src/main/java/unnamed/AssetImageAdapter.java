package unnamed;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.Bridaren.Lab.PIPCamera.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * Lists the images of one assets folder, each in the item layout's image view with its file name
 * as the tag. The selected position is highlighted while selection is enabled.
 */
public class AssetImageAdapter extends BaseAdapter {
    public Context context;
    public String folder;
    public String[] names;
    public int layoutId;
    public int imageId;
    public int selectedPosition = -1;
    public boolean selectionEnabled = true;

    public AssetImageAdapter(Context context, String folder, String[] names, int layoutId, int imageId) {
        this.context = context;
        this.folder = folder;
        this.names = names;
        this.layoutId = layoutId;
        this.imageId = imageId;
    }

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View item = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(layoutId, parent, false);
        ImageView image = (ImageView) item.findViewById(imageId);
        image.setTag(names[position]);
        try {
            InputStream in = context.getAssets().open(folder + "/" + names[position]);
            image.setImageBitmap(BitmapFactory.decodeStream(in));
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        item.setBackgroundColor(selectionEnabled && position == selectedPosition
                ? ContextCompat.getColor(context, R.color.edit_footer_item_selector) : Color.TRANSPARENT);
        return item;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }
}
