/*
 * Binds a list of string-keyed maps to inflated row views. It copies the value under each fromKeys
 * entry into the child view with the matching toViewIds entry, and the same object serves as the
 * list's scroll listener and filter source. Each new row gets an ItemHolder recorded in holders,
 * and getView looks rows up there to track which position a recycled view now shows; click
 * callbacks and background thumbnail loads rely on that. Image loading follows scrolling: onScroll
 * records the visible range and loads the first screen, onScrollStateChanged reloads when
 * scrolling stops, and notifyDataSetChanged posts the same reload.
 */
package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.data.ImageLoader;
import com.obsavel.videoeditor.tool.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BindingListAdapter<T extends Map<String, ?>> extends BaseAdapter implements AbsListView.OnScrollListener, Filterable{
	/**
	 * Prefix that loadImage uses to recognise a local file path; it is read once, when the adapter
	 * is built.
	 */
	private final String sdcardPath=Environment.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * Created without a looper argument, so it posts to the looper of the thread that constructs
	 * the adapter; deferred image loads and thumbnail updates run there.
	 */
	Handler handler=new Handler();
	/**
	 * Holds one holder per inflated row and none are ever removed; lookups scan it linearly,
	 * either by itemView or by position.
	 */
	private List<BindingListAdapter<T>.ItemHolder> holders;
	/**
	 * Replaced by filter results and by setData; every position-based read goes through whichever
	 * list is current.
	 */
	private List<T> data;//数据源
	
	private final int layoutRes;//布局文件ID
	private int dropDownLayoutRes;//布局文件ID
	
	private String[] fromKeys;//将map对象的键在转换后的视图中显示
	
	/**
	 * Index i of both arrays forms one pair; the filter and the binder loop over toViewIds.length
	 * and index fromKeys with the same i, so fromKeys must be at least as long.
	 */
	private int[] toViewIds;//和fromKeys对应,用于显示的view的ID
	
	private Context context;
	
	private LayoutInflater inflater;
	
	/**
	 * Used only to build the footer measure spec in obtainView.
	 */
	private int screenWidth = 0;
	private float screenDensity = 0;
	
	/**
	 * When true, an ImageView whose value is not an Integer shows defaultImageRes instead of
	 * loading the path, and loadVisibleImages also applies the path synchronously.
	 */
	private boolean useDefaultImage;
	private int defaultImageRes;
	private BindingListAdapter<T>.DataFilter dataFilter;
	/**
	 * Filled from data on the first filter pass after construction or setData; later filters
	 * match against this snapshot.
	 */
	private ArrayList<Map<String, ?>> originalData;
	
	/**
	 * Drop-down rows start with the same layout as normal rows; the default image resource is
	 * stored but left switched off, and screen metrics are captured once for footer sizing.
	 */
	public BindingListAdapter(Context context,List<T> data,int layoutRes,String[] fromKeys,int[] toViewIds){
		
		this.data = data;
		this.dropDownLayoutRes = layoutRes;
		this.layoutRes = layoutRes;
		this.fromKeys = fromKeys;
		this.toViewIds = toViewIds;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		holders = new ArrayList<BindingListAdapter<T>.ItemHolder>();
		setDefaultImage(R.drawable.photo, false);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenDensity = dm.density;
		this.context = context;
	}
	
	public void setDefaultImage(int resId,boolean asDefault){
		this.defaultImageRes = resId;
		this.useDefaultImage = asDefault;
	}
	
	public void setOnViewBoundListener(OnViewBoundListener listener){
		this.viewBoundListener = listener;
	}

	@Override
	public int getCount() {
		// Counts the current list, which after filtering is the filtered subset rather than the
		// full data.
		return data.size();
	}
	
	/**
	 * Keeps a row when any mapped field has a word that starts with the filter text, ignoring
	 * case; each row is added at most once.
	 */
	private class DataFilter extends Filter{
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();
			//初始化原始数据的镜像
			if(originalData==null){
				// Snapshot of the list showing at the first pass, so narrowing and then widening
				// the prefix still searches the full set; setData clears it to force a new
				// snapshot.
				originalData = new ArrayList<Map<String,?>>(data);
			}
			//过滤串为空时，直接将原始数据保存到results里面
			if(prefix==null||prefix.length()==0){
				// A null or empty prefix restores the whole snapshot, including null rows.
				ArrayList<Map<String,?>> list = originalData;
				results.values = list;
				results.count = list.size();
			}else{
				// Example: the prefix "Ca" becomes "ca"; a field "My cat video" splits into "My",
				// "cat" and "video", and "cat" starts with "ca", so the row is kept. A prefix
				// containing a space never matches, because split words contain none.
				String prefixString = prefix.toString().toLowerCase();
				ArrayList<Map<String,?>> list = originalData;
				//遍历原始数据
				int count = list.size();
				ArrayList<Map<String,?>> nlist = new ArrayList<Map<String,?>>(count);
				String filterableString ;
				for(int i=0;i<count;i++){
					Map<String, ?> item = list.get(i);
					if(item==null)continue;
					
					//遍历一条数据中用于过滤的字段
					int len = toViewIds.length;
					// The first matching field ends the search for this row, so it is added once.
					fields:
					for(int a=0;a<len;a++){
						// Missing or null values are skipped; any other value is compared through
						// its toString.
						Object value = item.get(fromKeys[a]);
						if(value==null)continue;
						filterableString = value.toString();
						//过滤串按空格分割，分头匹配
						String[] words = filterableString.split(" ");
						final int wordCount = words.length;
						for(int k=0;k<wordCount;k++){
							final String word = words[k];
							if(word.toLowerCase().startsWith(prefixString)){
								nlist.add(item);
								break fields;
							}
						}
					}
					
					
				}
				results.values = nlist;
				results.count = nlist.size();
			}
			
			return results;
		}

		//后台线程--过滤结束--UI线程--刷新列表--界面显示
		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,FilterResults results) {
			//重新设定Adapter中的列表数据
			data = (List<T>) results.values;
			// data now points at the snapshot or at a new filtered list, so getCount and getItem
			// reflect the filter. An empty result goes through notifyDataSetInvalidated, which
			// skips the image reload that notifyDataSetChanged posts.
			if(results.count>0){
				notifyDataSetChanged();
			}else{
				notifyDataSetInvalidated();
			}
			
		}
	}
	

	@Override
	public Object getItem(int position) {
		return data.get(position);
		
	}

	@Override
	public long getItemId(int position) {
		
		// Ids are positions, so they do not stay stable across filtering or setData.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		return obtainView(position, convertView, parent, layoutRes);
		
	}
	/**
	 * Ids of the child views that get the item click listener when a row is first inflated; the
	 * long-click and touch pairs below follow the same pattern.
	 */
	private int[] clickViewIds;
	private OnItemClickListener itemClickListener;
	
	private int[] longClickViewIds;
	private OnItemLongClickListener itemLongClickListener;
	
	private int[] touchViewIds;
	private OnItemTouchListener itemTouchListener;
	
	private void notifyViewBound(View v,int position){
		if(viewBoundListener!=null){
			viewBoundListener.onViewBound(v, position);
		}
	}
	
	/**
	 * Inflates and registers a holder for a new row, then finds the holder that owns the view so
	 * its position and data follow the row being shown now. Binding and the bound callback run on
	 * every call, whether the row is new or recycled.
	 */
	private View obtainView(int position,View convertView,ViewGroup parent,int layoutRes){
		log("start "+position);
		View itemView = convertView;
		if(itemView==null){
			ItemHolder newHolder = new ItemHolder(position, parent, data.get(position));
			itemView = newHolder.itemView;
			holders.add(newHolder);
			bindItemViews(position, itemView);
			notifyViewBound(itemView, position);
		}
		ItemHolder holder = null;
		// The lookup compares views through equals; updating position here lets click callbacks
		// and async thumbnails address the row's current position.
		for(ItemHolder h:holders){
			if(h.itemView.equals(itemView)){
				h.position = position;
				holder = h;
				break;
			}
		}
		//bind views
		bindItemViews(position, itemView);
		notifyViewBound(itemView, position);
		// Refreshes the holder's map so the footer check below reads the row now bound.
		holder.data = data.get(position);
		
		// With the footer enabled, the row layout needs a LinearLayout with id footer whose parent
		// is a LinearLayout, and every row map needs a non-null "type" value.
		if(showFooter){
			LinearLayout footer = (LinearLayout) itemView.findViewById(R.id.footer);
			// Measured at the screen width minus 10 density-independent pixels, with height
			// unspecified; for example, a width of 1080 px at density 2 gives 1060 px.
			footer.measure(View.MeasureSpec.makeMeasureSpec((int) (screenWidth-10*screenDensity), View.MeasureSpec.EXACTLY), 0);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) footer.getLayoutParams();
			lp.bottomMargin = -footer.getMeasuredHeight();
			// When type is "false", a negative bottom margin equal to the measured height pulls
			// the footer out of view; any other value shows it with zero margin.
			if(holder.data.get("type").equals("false")){
				lp.bottomMargin = -footer.getMeasuredHeight();
			}else{
				lp.bottomMargin = 0;
			}
		}
		
		return itemView;
		
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		
		return obtainView(position,convertView,parent,dropDownLayoutRes);
		
		
	}
	
	/**
	 * Fills each mapped child view from the row map: a ViewBinder is asked first, then the value
	 * is applied according to the view's type. Views missing from the row are skipped, and a null
	 * row leaves every view as it was.
	 */
	private void bindItemViews(int position,View itemView){
		//获取要显示的数据
		Map<String,?> dataSet = data.get(position);
		if(dataSet==null)return;
		ViewBinder binder = this.viewBinder;
		//取的要显示的数据 的键值
		final String[] keys = fromKeys;
		//取要显示的view  id
		final int[] ids = toViewIds;
		
		for(int i=0,len = ids.length; i<len; i++){
			final View view = itemView.findViewById(ids[i]);
			
			if(view!=null){
				final Object data = dataSet.get(keys[i]);
				
				CharSequence text;
				if(data == null){
					text = "";
				}else if(data instanceof CharSequence){
					text = (CharSequence)data;
				}else{
					text = data.toString();
				}
				
				if(text == null){
					text = "";
				}
				boolean bound = false;
				if(binder!=null){
					// A binder that returns true has handled the view itself, and the built-in
					// handling below is skipped for that view.
					bound = binder.bindView(view, data, text.toString());
				}
				
				if(!bound){
					// Checkable is tested before TextView because views such as CheckBox are both;
					// a Boolean sets the checked state, and any other value falls back to text.
					if(view instanceof Checkable){
						if(data instanceof Boolean){
							((Checkable)view).setChecked((Boolean)data);
						}else if(view instanceof TextView){
							setText((TextView)view, text);
						}else{
							throw new IllegalStateException(view.getClass().getName()+" should be bound to a Boolean, not a "+(data==null?"<unknown type>":""+data.getClass()));
						}
					}else if(view instanceof TextView){
						setText((TextView)view, text);
					}else if(view instanceof ImageView){
						// An Integer value is taken as a drawable resource id. Otherwise the
						// default image wins when it is enabled, and only then is the text treated
						// as a path.
						if(data instanceof Integer){
							setImageResId((ImageView)view, (Integer)data);
						}else if(useDefaultImage&&defaultImageRes!=0){
							setImageResId((ImageView)view, defaultImageRes);
						}else{
							loadImage((ImageView)view, text.toString(), position);
						}
						
					}else {
						throw new IllegalStateException(view.getClass().getName()+" is not a "
								+" view that can be bounds by this SimpleAdapter");
					}
				}
				
				
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private void setItemValue(int viewId,int position,Object value){
		String key = null;
		for(int a=0;a<toViewIds.length;a++){
			if(toViewIds[a]==viewId){
				key = fromKeys[a];
				break;
			}
		}
		((Map<String, Object>)data.get(position)).put(key, value);
	}
	
	/**
	 * Reads the value under the same paired key; positions past the end give an empty string, and
	 * the stored value must be a String.
	 */
	private String getItemValue(int viewId,int position){
		String key = null;
		for(int a=0;a<toViewIds.length;a++){
			if(toViewIds[a]==viewId){
				key = fromKeys[a];
				break;
			}
		}
		String ret = null;
		if(position>=data.size())return "";
		ret = (String)data.get(position).get(key);
		
		return ret;
	}
	
	public void setImageResId(ImageView imageView,int resId){
		imageView.setImageResource(resId);
	}
	
	public void loadImage(ImageView imageView,String path,int position){
		try {
			int resId = Integer.parseInt(path);
			imageView.setImageResource(resId);
		} catch (NumberFormatException e) {
			if (path.startsWith("http://ads")) {
				if (defaultImageRes != 0) {
					imageView.setImageResource(defaultImageRes);
				}
			} else if (path.startsWith(sdcardPath)) {
				File imageFile = new File(path);
				if (imageFile.exists()) {
					imageView.setImageURI(Uri.parse(path));
				} else {
					if (defaultImageRes != 0) {
						imageView.setImageResource(defaultImageRes);
					}
				}
			}
		}
	}
	
	/**
	 * Asks ImageLoader for a video thumbnail of path, then applies it on the handler's thread to
	 * whichever holder now shows position.
	 */
	private void loadImageAsync(final ImageView imageView,final String path,final int position){
		ImageLoader.loadVideoThumbnail(path, new ImageLoader.ImageCallback() {
			@Override
			public void onSuccess(final String thumbPath) {
				if (thumbPath != null) {
					// If the row already stores thumbPath as its value, the thumbnail was applied
					// earlier and nothing is posted.
					if (!thumbPath.equals(getItemValue(imageView.getId(), position))) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								// Rechecks on the handler's thread that the row still holds the
								// original path, so a thumbnail that arrives after filtering or
								// setData has changed that position is dropped.
								if (!path.equals(getItemValue(imageView.getId(), position))) return;
								for (BindingListAdapter<T>.ItemHolder holder : holders) {
									if (holder.position == position) {
										ImageView iv = (ImageView) holder.itemView.findViewById(imageView.getId());
										iv.setImageURI(Uri.parse(thumbPath));
										break;
									}
								}
								// Storing thumbPath replaces the row's path, so later results for
								// this row fail the check above and are not posted again.
								setItemValue(imageView.getId(), position, thumbPath);
							}
						});
					}
				}
			}
			
			@Override
			public void onFailed(int status, String msg) {
				log("image load fail : " + msg);
			}
		});
	}
	
	public void setText(TextView textView,CharSequence text){
		textView.setText(text);
	}

	@Override
	public Filter getFilter() {
		// Created lazily on first use; later calls return the same instance.
		if(dataFilter==null){
			dataFilter = new DataFilter();
		}
		return dataFilter;
	}
	
	/**
	 * Ties an inflated row view to the position and row map it currently shows; obtainView updates
	 * both when the view is reused.
	 */
	class ItemHolder{
		View itemView;
		int position;
		Map<String,?> data;
		
		ItemHolder(int position,ViewGroup parent,Map<String,?> data){
			// Inflates the adapter's layoutRes field and uses parent only for layout params,
			// without attaching the view.
			itemView = inflater.inflate(layoutRes, parent, false);
			this.position = position;
			this.data = data;
			// Click, long-click and touch listeners are wired only when an item click listener is
			// set, and only once for each inflated view; every listed id must exist in the layout.
			if (itemClickListener != null) {
				if (itemClickListener != null && clickViewIds != null && clickViewIds.length > 0) {
					for (int i = 0; i < clickViewIds.length; i++) {
						int id = clickViewIds[i];
						View v = itemView.findViewById(id);
						v.setOnClickListener(clickListener);
					}
				}
				if (itemLongClickListener != null && longClickViewIds != null && longClickViewIds.length > 0) {
					for (int i = 0; i < longClickViewIds.length; i++) {
						int id = longClickViewIds[i];
						View v = itemView.findViewById(id);
						v.setOnLongClickListener(longClickListener);
					}
				}
				if (itemTouchListener != null && touchViewIds != null && touchViewIds.length > 0) {
					for (int i : touchViewIds) {
						View v = itemView.findViewById(i);
						v.setOnTouchListener(touchListener);
					}
				}
			}
		}
		
		/**
		 * Reads ItemHolder.this.position when the event fires, so a recycled row reports the
		 * position it shows now.
		 */
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BindingListAdapter.this.itemClickListener.onItemClick(v, ItemHolder.this.position);
			}
		};
		View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return BindingListAdapter.this.itemLongClickListener.onItemLongClick(v, ItemHolder.this.position);
			}
		};
		View.OnTouchListener touchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return BindingListAdapter.this.itemTouchListener.onItemTouch(v, event, ItemHolder.this.position);
			}
		};
	}
	
	public static interface OnViewBoundListener{
		public void onViewBound(View v,int position);
	}
	public static interface OnItemClickListener{
		public void onItemClick(View v,int position);
	}
	public static interface OnItemLongClickListener{
		public boolean onItemLongClick(View v,int position);
	}
	public static interface OnItemTouchListener{
		public boolean onItemTouch(View v,MotionEvent e,int position);
	}
	
	/**
	 * Every change notice also posts a reload of images in the last recorded visible range, which
	 * runs in a later turn of the handler's looper.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		handler.post(new Runnable() {
			@Override
			public void run() {
				loadVisibleImages();
			}
		});
	}
	
	private int firstVisible = 0;
	/**
	 * Visible range in data positions, headers excluded, as last reported by onScroll; 15 rows is
	 * the value used before the first callback.
	 */
	private int visibleCount = 15;
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		log("onScrollStateChanged");
		// Images load only when scrolling comes to rest, not on every scroll step.
		if(scrollState==SCROLL_STATE_IDLE){
			loadVisibleImages();
		}
	}
	
	/**
	 * For each position in the recorded range that has a holder, starts a thumbnail load for every
	 * mapped ImageView whose value is non-null. With the default image enabled, it also applies
	 * the path synchronously through loadImage.
	 */
	private void loadVisibleImages(){
		
		for(int i=firstVisible;i<visibleCount+firstVisible;i++){
			for(BindingListAdapter<T>.ItemHolder h:holders){
				if(h.position != i)continue;
				for(int a=0;a<toViewIds.length;a++){
					View v = h.itemView.findViewById(toViewIds[a]);
					if(v instanceof ImageView){
						ImageView imageView = (ImageView)v;
						LogUtil.debug("cxs", "mData=" + data.size());
						if (data.get(i).get(fromKeys[a]) != null) {
							String path = data.get(i).get(fromKeys[a]).toString();
							loadImageAsync(imageView,path,i);
							if(useDefaultImage){
								loadImage(imageView, path, i);
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view,int firstVisibleItem, int visibleItemCount,int totalItemCount) {
		
		int first = firstVisibleItem;
		int visible = visibleItemCount;
		log("onScroll first:"+firstVisibleItem+"  visible:"+visibleItemCount+"  total:"+totalItemCount);
		// Header rows are removed from the range: with headerCount 2, firstVisibleItem 1 and 10
		// visible items, one header is still on screen, which gives first 0 and visible 9.
		if (firstVisibleItem < headerCount) {
			visible = visibleItemCount - (headerCount - firstVisibleItem);
			first = 0;
		} else {
			first = firstVisibleItem - headerCount;
		}
		// -1到-3为列表显示后尚未有滚动状态时的前几次回调，用于加载首屏图片
		if (scrollState == -1) {
			loadImagesInRange(first, visible, totalItemCount);
		}else if(scrollState==-2){
			loadImagesInRange(first, visible, totalItemCount);
		}else if(scrollState==-3){
			loadImagesInRange(first, visible, totalItemCount);
		}
		// Saves the adjusted range for loadVisibleImages, after any first-screen load.
		firstVisible = first;
		visibleCount = visible;
	}
	
	/**
	 * Steps the startup counter from -1 to -2 to -3 and then to 0, so at most three onScroll calls
	 * load images before a real scroll state arrives. 0 equals SCROLL_STATE_IDLE and stops further
	 * loads from onScroll. Unlike loadVisibleImages, it never applies the path synchronously.
	 */
	private void loadImagesInRange(int first,int visible,int totalCount){
		if (scrollState == -3) {
			scrollState = 0;
		} else {
			scrollState--;
		}
		
		for(int i=first;i<visible+first;i++){
			for(BindingListAdapter<T>.ItemHolder h:holders){
				if(h.position != i)continue;
				for(int a=0;a<toViewIds.length;a++){
					View v = h.itemView.findViewById(toViewIds[a]);
					if(v instanceof ImageView){
						ImageView imageView = (ImageView)v;
						if (data.get(i).get(fromKeys[a]) != null) {
							String path = data.get(i).get(fromKeys[a]).toString();
							loadImageAsync(imageView, path, i);
						}
					}
				}
			}
		}
	}
	
	public static interface ViewBinder{
		boolean bindView(View v,Object data,String text);
	}
	
	private OnViewBoundListener viewBoundListener;
	private boolean showFooter;
	private ViewBinder viewBinder;
	
	private void log(String msg){
		LogUtil.debug(BindingListAdapter.class.getSimpleName(), msg);
	}
	
	/**
	 * Clearing originalData makes the next filter pass snapshot the new list instead of the old
	 * one.
	 */
	public void setData(List<T> data){
		this.data = data;
		originalData = null;
		notifyDataSetChanged();
	}
	
	/**
	 * Negative values count the onScroll callbacks that arrive before the first real scroll state;
	 * loadImagesInRange advances them.
	 */
	private int scrollState = -1;
	
	/**
	 * Number of header rows that onScroll subtracts; at 0, list positions are used as data
	 * positions unchanged.
	 */
	private int headerCount = 0;
}
