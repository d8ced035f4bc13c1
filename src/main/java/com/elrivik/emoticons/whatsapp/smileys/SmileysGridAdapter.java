/*
 * Feeds a grid with sticker images. Each cell reuses or inflates a grid_single view and builds an
 * image URI from the sticker's resource id or file path. It attaches a click handler that hands
 * the URI and position to MainActivity. Bitmaps the Universal Image Loader finishes are kept in a
 * map keyed by URI, so later binds of the same URI set that bitmap directly instead of calling the
 * loader again.
 */
package com.elrivik.emoticons.whatsapp.smileys;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.TreeMap;

public class SmileysGridAdapter extends BaseAdapter {
	private Context mContext;
    private DisplayImageOptions options;
    private StickerImage[] mSmileys;
    /**
     * Filled only from the loader's completion callback, so a URI appears here only after its
     * first load has finished; entries are never removed.
     */
    private TreeMap<String, Bitmap> mSmileysLoaded;

    //Constructor
	public SmileysGridAdapter(Context context, StickerImage[] smileys) {
		mContext= context;
        mSmileys = smileys;
        // Every load through this adapter caches on disk and decodes at 32 bits per pixel.
        options = new DisplayImageOptions.Builder()
        .cacheOnDisk(true)
        .bitmapConfig(Bitmap.Config.ARGB_8888)
        .build();
        mSmileysLoaded = new TreeMap<String, Bitmap>();
	}
	
	public int getCount() {

		return mSmileys.length;
	}

	
	public Object getItem(int position) {
		return mSmileys[position];//Esto devuelve el icono
	}

	
	public long getItemId(int position) {
		return position;
	}

	
	public View getView(final int position, View convertView, ViewGroup parent) {
		//Si no hay view, llenamos con el grid_single
		if (convertView== null) 
			convertView = View.inflate(mContext, R.layout.grid_single, null);
        //Cargar la lista con las imagenes
		ImageView ivImage = (SquareImageView) convertView.findViewById(R.id.ivImage);//Atrapar el ImageView
        StickerImage image = mSmileys[position];
        final String smileyUri;
        if(image.isResource())
        	smileyUri = "drawable://" + image.getResId();
        else
        	smileyUri = "file://" + image.getPath();
        // A cell bound again before the first load completes still misses the map and asks the
        // loader again.
        if(!mSmileysLoaded.containsKey(smileyUri)){
			ImageLoader.getInstance().displayImage(smileyUri, ivImage, 
		    options, new SimpleImageLoadingListener() {
		    	@Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		    		super.onLoadingComplete(imageUri, view, loadedImage);
		    		// The loader reports back the URI it was given, so this key matches the
		    		// containsKey check above.
		    		mSmileysLoaded.put(imageUri, loadedImage);
		    	}
      		}); 
        }else{
        	Drawable imageDrawable = new BitmapDrawable(mContext.getResources(), mSmileysLoaded.get(smileyUri));
		    ivImage.setImageDrawable(imageDrawable);
        }
        
        
        // Set on every bind so a recycled view reports its current position and URI rather than
        // those of an earlier item.
        ivImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Outside MainActivity a click does nothing.
				if(mContext instanceof MainActivity)
					((MainActivity) mContext).showSmiley(smileyUri, position);
			}
		});
        
		return convertView;

	}

}
