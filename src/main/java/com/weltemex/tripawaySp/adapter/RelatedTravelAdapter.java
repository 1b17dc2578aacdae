/*
 * Backs a photo grid whose cells show remote images by key, remote ImageInfo urls or local
 * Bitmaps, followed by one extra trailing add-photo cell. Which source is used depends on which
 * lists are non-empty: a non-empty picKeyList wins; otherwise imageInfos come first and picList
 * follows; otherwise picList alone. getCount, getItem and getView apply this same precedence, so
 * the setters must leave the lists consistent. Remote images load through ImageLoader, with
 * Url.imgHost prefixed to the stored path.
 */
package com.weltemex.tripawaySp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.weltemex.tripawaySp.AppConfig;
import com.weltemex.tripawaySp.R;
import com.weltemex.tripawaySp.bean.ImageInfo;
import com.weltemex.tripawaySp.net.Url;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class RelatedTravelAdapter extends BaseAdapter{

	private List<Bitmap> picList;
	private List<String> picKeyList;
	private Context mContext;
	private List<ImageInfo> imageInfos;

	public List<Bitmap> getPicList() {
		return picList;
	}	
	public void setPicList(List<Bitmap> picList) {
		this.picList = picList;
	}
	public RelatedTravelAdapter(List<Bitmap> list,
			List<String> pKeyList, Context context,List<ImageInfo> imageInfo) {
		picList = list;
		picKeyList = pKeyList;
		mContext = context;
		imageInfos=imageInfo;
	}
	public List<ImageInfo> getImageInfos() {
		return imageInfos;
	}
	public List<String> getPicKeyList() {
		return picKeyList;
	}
	public void setPhotoList(List<String> photoList) {
		this.picKeyList = photoList;
	}
	public void setImageInfos(List<ImageInfo> imageInfos) {
		this.imageInfos = imageInfos;
	}
	@Override
	public int getCount() {
		//长度取决于picKeyList
		int count = 0;
		// The +1 is the add-photo cell; e.g. no keys, 2 imageInfos and 3 bitmaps give 6: positions
		// 0-1 remote, 2-4 bitmaps, 5 add. In the else branches picList must be non-null.
		if (picKeyList!=null&&picKeyList.size()>0) {
			count = picKeyList.size()+1;
		}else {
			if (imageInfos!=null&&imageInfos.size()>0) {
				count = imageInfos.size()+picList.size()+1;
			}else {
				count = picList.size()+1;
			}
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		Object item = null;
		if (picKeyList!=null&&picKeyList.size()>0) {
			item = picKeyList.get(position);
		}else {
			if (imageInfos!=null&&imageInfos.size()>0) {
				if (position<imageInfos.size()) {
					item = imageInfos.get(position);
				}else {
					// Bitmaps follow the ImageInfo entries; e.g. position 3 with 2 infos returns
					// picList[1].
					item = picList.get(position-imageInfos.size());
				}
			}else {
				item = picList.get(position);
			}
		}
		return item;
	}

	@Override
	public long getItemId(int position) {	
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is ignored, so no cell keeps the
		// previous cell's image or background.
		ViewHolder holder = new ViewHolder();
		convertView = LayoutInflater.from(mContext).inflate(
				R.layout.item_trip_blog_photo, parent, false);
		holder.img = (ImageView) convertView.findViewById(R.id.item_blog_photo);		
		convertView.setTag(holder);
		// This draws a placeholder background under every image cell; it reads all three lists, so
		// none may be null here.
		if (position<picList.size()+imageInfos.size()||position<picKeyList.size()) {
			holder.img.setBackgroundResource(R.drawable.default_photo);
		}
		if (picKeyList.size()>0) {
			if (position<picKeyList.size()) {
				ImageLoader.getInstance().displayImage(Url.imgHost+picKeyList.get(position), holder.img,
						AppConfig.options(R.drawable.ic_launcher));
			}else {
				// In key mode the single position past the keys is the add-photo cell.
				holder.img.setBackgroundResource(R.drawable.addphoto);
			}
		}else {
			if (position<picList.size()+imageInfos.size()) {
				if (imageInfos.size()>0) {
					if (position<imageInfos.size()) {
						ImageLoader.getInstance().displayImage(Url.imgHost+imageInfos.get(position).getUrl(), holder.img,
								AppConfig.options(R.drawable.ic_launcher));
					}else {						
						holder.img.setImageBitmap(picList.get(position-imageInfos.size()));
					}
				}else {
					holder.img.setImageBitmap(picList.get(position));
				}
			}else {
				// The position just past all images is the add-photo cell.
				holder.img.setBackgroundResource(R.drawable.addphoto);
			}
		}
		return convertView;
	}
	class ViewHolder {
		private ImageView img;
	}

}
