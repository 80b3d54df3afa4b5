/*
 * Binds FxItem effects into a strip of fixed-width tiles, highlights the selected tile and, when
 * the view type is 0, shows the download or lock state of the material behind each item. On every
 * bind the download state of a row is read from the application's material-state map and task list
 * and copied into that row's holder. A tap on a thumbnail that still needs downloading reaches
 * onClick, which either resumes an existing task at once or posts a message to the handler; the
 * handler then calls downloadMaterial, which builds the request URL and a SiteInfoBean and passes
 * them to MaterialDownloader. onClick sets baseUrl before it posts any message, and
 * downloadMaterial relies on that.
 */
package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.loader.ImageLoader;
import com.obsavel.videoeditor.entity.FxItem;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.path.FileManager;
import com.obsavel.videoeditor.materialdownload.MaterialDownloader;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.tool.VideoEditorPrefs;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.NetworkUtil;
import com.obsavel.videoeditor.view.VerticalProgressBar;

import java.io.File;
import java.util.List;

import org.dradelor.videoeditor.database.ConfigServer;

/**
 * The adapter is its own click listener; getView attaches it only to thumbnails of items in the
 * download branch.
 */
public class SlidingFxAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * A value of -1 means no selection; each setter clears the other field, so only one of the two
	 * rules picks the highlighted tile.
	 */
	private int selectedPosition = -1;
	private int selectedEffectId = -1;
	private boolean showSelection = true;
	
	private final Context context;
	private List<FxItem> effectList;
	/**
	 * Null unless the constructor got isSetIcon true; without it, items that have no icon resource
	 * show the default icon.
	 */
	public ImageLoader imageLoader;
	/**
	 * View type 0 turns on the marker and the download and lock overlays, type 2 only the marker,
	 * and any other value neither.
	 */
	private int viewType;
	/**
	 * Empty until the first thumbnail tap, which builds it from the zone URL.
	 */
	private String baseUrl = "";
	/**
	 * One LayoutParams instance is shared by every inflated tile, so all tiles get the same width.
	 */
	private RelativeLayout.LayoutParams itemLayoutParams;

	@Override
	public Object getItem(int position) {
		return getEffectItem(position);
	}

	public SlidingFxAdapter(Context context, List<FxItem> effectList,
			boolean isSetIcon, int itemShape) {
		this.context = context;
		this.effectList = effectList;
		viewType = itemShape;
		
		if (isSetIcon) {
			imageLoader = new ImageLoader(context);
		}
		// The tile width is the screen width divided by 4.5; for example 1080 / 4.5 gives 240
		// pixels, so four and a half tiles fit across the screen.
		int itemWidth = Math.round(VideoEditorApplication.screenWidth / 4.5f);
		itemLayoutParams = new RelativeLayout.LayoutParams(itemWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
	}

	/**
	 * Clearing the effect id makes the highlight follow this position only, and
	 * notifyDataSetChanged redraws the tiles with it.
	 */
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		this.selectedEffectId = -1;
		notifyDataSetChanged();
	}

	/**
	 * Clearing the position makes every item whose effectId matches this value highlighted, which
	 * may be more than one tile.
	 */
	public void setSelectedEffectId(int selectedEffectId) {
		this.selectedPosition = -1;
		this.selectedEffectId = selectedEffectId;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return effectList == null ? 0 : effectList.size();
	}

	public FxItem getEffectItem(int position) {
		// Returns null for a null list; getView is only called when getCount is above zero, so it
		// never gets that null.
		return effectList == null ? null : effectList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Swaps in a new list reference and redraws; any selection by position stays at the same
	 * index.
	 */
	public void setEffectList(List<FxItem> effectList) {
		this.effectList = effectList;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SlidingFxViewHolder holder;
		// Child views are looked up and the shared width is applied only on first inflation;
		// recycled rows take the holder from the tag.
		if (convertView == null) {
			holder = new SlidingFxViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.conf_filter_slidingview_item, null);
			holder.thumbnail = (ImageView) convertView
					.findViewById(R.id.itemImage);
			holder.marker = (ImageView) convertView
					.findViewById(R.id.iv_marker);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.itemText);
			holder.downIcon = (ImageView) convertView
					.findViewById(R.id.itemDown);
			holder.lockIcon = (ImageView) convertView
					.findViewById(R.id.itemLock);
			holder.downCover = convertView
					.findViewById(R.id.view_down_cover);
			holder.progressBar = (VerticalProgressBar) convertView
					.findViewById(R.id.pb_download);
			holder.progressText = (TextView) convertView
					.findViewById(R.id.tv_process);
			
			((LinearLayout) convertView.findViewById(R.id.ln_editor_effect_item))
			.setLayoutParams(itemLayoutParams);
			convertView.setTag(holder);
		} else {
			holder = (SlidingFxViewHolder) convertView.getTag();
		}
		// The holder is stored on the thumbnail so that onClick can get the row's material and
		// state back from the tapped view.
		holder.thumbnail.setTag(holder);
		FxItem fxItem = getEffectItem(position);
		// The material is kept in the holder because the handler reads it from the holder carried
		// in its message.
		holder.material = fxItem.getMaterial(); 
		// The string tags hold the material id and are rewritten on every bind, because a recycled
		// row may now show a different material.
		holder.progressBar.setTag("pb" + fxItem.getMaterialId());
		holder.downIcon.setTag("iv_down" + fxItem.getMaterialId());
		holder.lockIcon.setTag("iv_lock" + fxItem.getMaterialId());
		holder.downCover.setTag("view_down_cover" + fxItem.getMaterialId());
		holder.progressText.setTag("tv_process" + fxItem.getMaterialId());
		// Only the first tile can show the marker, and only while the VideoEditorPrefs check for
		// the matching view type returns false.
		switch (viewType) {
		case 0:
			holder.nameText.setTag(fxItem);
			if (position == 0
					&& !VideoEditorPrefs.isNewThemeDownload(context)) {
				holder.marker.setVisibility(View.VISIBLE);
			} else {
				holder.marker.setVisibility(View.INVISIBLE);
			}
			break;
		case 2:
			if (position == 0
					&& !VideoEditorPrefs.isNewMultiMusic(context)) {
				holder.marker.setVisibility(View.VISIBLE);
			} else {
				holder.marker.setVisibility(View.INVISIBLE);
			}
			break;

		default:
			break;
		}
		// With no icon resource, the icon is read from disk by plain concatenation: a path of
		// "/fx/a/" tries "/fx/a/icon.png" and then "/fx/a/_icon.png", and if neither exists the
		// default icon is used.
		if (fxItem.iconResId == 0) {
			if (imageLoader != null) {
				File file = new File(fxItem.path + "icon.png");
				if (!file.exists()) {
					file = new File(fxItem.path + "_icon.png");
				}
				if (file.exists()) {
					imageLoader.displayImage(file.getAbsolutePath(),
							holder.thumbnail, "hsview");
				} else {
					holder.thumbnail
							.setImageResource(R.drawable.icon_effect_none);
				}

			} else {
				holder.thumbnail.setImageResource(R.drawable.icon_effect_none);
			}
		} else {
			holder.thumbnail.setImageResource(fxItem.iconResId);
		}

		holder.nameText.setText(fxItem.name);

		// The tile and its name are both marked selected so that their state-list drawables change
		// together; the else branch clears both so a recycled row loses any old highlight.
		if (showSelection
				&& (selectedPosition == position || selectedEffectId == fxItem.effectId)) {
			holder.thumbnail.setSelected(true);
			holder.nameText.setSelected(true);
		} else {
			holder.thumbnail.setSelected(false);
			holder.nameText.setSelected(false);
		}
		// 需要下载
		if (viewType == 0 && fxItem.isDown == 1) {
			// Download branch: the row starts out as not downloaded (state 0, icon and cover
			// shown) with the click listener attached, and the stored material state below may
			// then override this.
			holder.downIcon.setVisibility(View.VISIBLE);
			holder.lockIcon.setVisibility(View.GONE);
			holder.downCover.setVisibility(View.VISIBLE);
			holder.state = 0;
			holder.thumbnail.setOnClickListener(this);
			int materialState;
			// A material with no entry in the state map is treated as state 0.
			if (VideoEditorApplication.getInstance().getMaterialStateMap().get(fxItem.getMaterialId()) != null) {
				materialState = VideoEditorApplication.getInstance().getMaterialStateMap().get(fxItem.getMaterialId());
				// 状态为3但配置文件不存在时，删除记录并按未下载处理
				if (materialState == 3
						&& !FileUtil
								.exists(fxItem.path
										+ "config.json")) {
					// Dropping the database record and the finished task puts the row back in
					// state 0, so it shows the download icon again and a tap starts a new
					// download.
					VideoEditorApplication.getInstance().getDownloadManager().siteInfoDao
							.deleteSiteInfo(fxItem.getMaterialId());
					SiteInfoBean siteInfoBean = VideoEditorApplication
							.getInstance().taskList
							.get(fxItem.getMaterialId());
					if (siteInfoBean != null) {
						//如果存在这种状态则先删除
						if (siteInfoBean.state == 3) {
							VideoEditorApplication
							.getInstance().taskList
							.remove(fxItem
									.getMaterialId());
						}		
					}

					materialState = 0;
				}

			} else {
				materialState = 0;
			}
			// The stored state chooses the overlays: 0 and 5 show the download icon, 1 and 2 show
			// progress, and 3 clears the download flag; holder.state records the value that
			// onClick later branches on.
			switch (materialState) {
			case 0:
				holder.downIcon.setVisibility(View.VISIBLE);
				holder.downCover.setVisibility(View.VISIBLE);
				holder.progressBar.setVisibility(View.GONE);
				holder.progressText.setVisibility(View.GONE);
				holder.state = 0;
				break;
			case 1:
				// When the task list holds state 6 for this material, the row keeps holder.state 0
				// from the start of the branch but shows the download icon, so a tap goes to
				// onClick's state-6 resume path.
				if (VideoEditorApplication.getInstance().taskList
						.get(fxItem.getMaterialId()) != null
						&& VideoEditorApplication.getInstance().taskList
								.get(fxItem.getMaterialId()).state == 6) {
					LogUtil.debug("SlidingFxAdapter", "taskList state=6");
					holder.downIcon.setVisibility(View.VISIBLE);
					holder.downCover.setVisibility(View.VISIBLE);
					holder.progressBar.setVisibility(View.GONE);
					holder.progressText.setVisibility(View.GONE);
				} else {
					holder.state = 1;
					holder.progressBar.setVisibility(View.VISIBLE);
					holder.progressText.setVisibility(View.VISIBLE);
					holder.downIcon.setVisibility(View.GONE);
					holder.downCover.setVisibility(View.GONE);
					SiteInfoBean downTask = VideoEditorApplication
							.getInstance().taskList.get(fxItem.getMaterialId());
					if (downTask != null) {
						// The size of the partial file on disk is preferred to the task's own
						// counter when that file exists.
						File file = new File(downTask.sFilePath
								+ File.separator
								+ downTask.sFileName);
						long downloadLength;
						if (file.exists()) {
							downloadLength = file.length();
						} else {
							downloadLength = downTask.downloadLength;
						}
						// The percentage is cut to one decimal before the int cast; 2,345,678 of
						// 10,000,000 bytes gives floor(234.5678) / 10 = 23.4, shown as 23%. When
						// both the length and the file size are 0 the ratio is NaN, and the cast
						// gives 0.
						float downloadPercent = (float) Math
								.floor(1000f
										* ((float) (downloadLength)
												/ (float) (downTask.fileSize)))
								/ 10;
						holder.progressBar
								.setMax(100);
						holder.progressBar
								.setProgress(((int) downloadPercent));
						holder.progressText
								.setText(((int) downloadPercent)
										+ "%");
					} else {
						// Without a task entry the row still shows progress, at 0%.
						holder.progressBar
								.setMax(100);
						holder.progressBar.setProgress(0);
						holder.progressText
								.setText("0%");

					}
				}
				break;
			case 2:
				LogUtil.debug("SlidingFxAdapter", "case1   View.GONE holder.state = 2  itemposition为"+position);
				// Only visibility changes here; the progress bar and text keep the values they
				// already have.
				holder.state = 2;
				holder.downIcon.setVisibility(View.GONE);
				holder.downCover
						.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.progressText
						.setVisibility(View.VISIBLE);
				break;
			case 3:
				holder.state = 3;
				holder.progressBar.setVisibility(View.GONE);
				holder.downIcon.setVisibility(View.GONE);
				holder.downCover
						.setVisibility(View.GONE);
				holder.progressText.setVisibility(View.GONE);
				// 下载完成
				fxItem.isDown = 0;
				// With isDown cleared, later binds skip the download branch, and removing the
				// listener stops taps from starting downloads.
				effectList.get(position).isDown = 0;
				holder.thumbnail.setOnClickListener(null);
				break;
			case 4:
				// Only the holder state is set; the overlays stay as the start of the branch set
				// them, and a tap then downloads again, passing the stored version code.
				holder.state = 4;
				break;
			case 5:
				holder.state = 5;
				// A tap in this state resumes the existing task if the task list still holds one.
				holder.progressBar.setVisibility(View.GONE);
				holder.downIcon.setVisibility(View.VISIBLE);
				holder.downCover.setVisibility(View.VISIBLE);
				holder.progressText.setVisibility(View.GONE);
				break;
				
			default:
				LogUtil.debug("SlidingFxAdapter", "default  View.GONE    holder.state = 3    itemposition为"+position);
				// The holder gets state 3, which onClick ignores, even though the download icon
				// stays visible.
				holder.state = 3;
				holder.progressBar.setVisibility(View.GONE);
				holder.downIcon.setVisibility(View.VISIBLE);
				holder.downCover
						.setVisibility(View.VISIBLE);
				holder.progressText.setVisibility(View.GONE);
			}

		} 
		else if (viewType == 0 && fxItem.isLock == 1) {
			// Locked items get no listener and show only the lock icon.
			holder.thumbnail.setOnClickListener(null);
			holder.progressBar.setVisibility(View.GONE);
			holder.downCover.setVisibility(View.GONE);
			holder.downIcon.setVisibility(View.GONE);
			holder.lockIcon.setVisibility(View.VISIBLE);
			holder.progressText.setVisibility(View.GONE);
		} else {
			// Every overlay is hidden here because a recycled row may have shown some of them for
			// another item.
			holder.thumbnail.setOnClickListener(null);
			holder.downIcon.setVisibility(View.GONE);
			holder.lockIcon.setVisibility(View.GONE);
			holder.downCover.setVisibility(View.GONE);
			holder.progressBar.setVisibility(View.GONE);
			holder.progressText.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Public so that views tagged with it can be read outside the adapter; state holds the same
	 * codes as the material-state map, and onClick branches on it.
	 */
	public class SlidingFxViewHolder {
		public Material material;
		public ImageView thumbnail;
		public ImageView marker;
		public TextView nameText;
		public ImageView downIcon;
		public ImageView lockIcon;
		public View downCover;
		public VerticalProgressBar progressBar;
		public TextView progressText;
		public int state = 0;
	}

	// 界面处理
	private Handler messageHandler = new Handler() {

		// Created with the no-argument constructor, so messages run on the looper of the thread
		// that built the adapter; posting from onClick starts the download after the click handler
		// has returned.
		@Override
		public void handleMessage(android.os.Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			case 1: {
				// The holder comes from the message, so the download uses the row as it was when
				// the tap posted the message.
				selectedHolder = (SlidingFxViewHolder) msg.obj;
				if (selectedHolder != null && selectedHolder.material != null && msg.getData() != null) {
					LogUtil.debug("SlidingFxAdapter", "holder1.state"
							+ selectedHolder.state);
					// The holder moves to state 1 only when the download is accepted;
					// notifyDataSetChanged then rebinds every row from the shared maps.
					if (downloadMaterial(selectedHolder.material, selectedHolder.material.getMaterial_name(),
							selectedHolder.state, msg.getData().getInt("oldVerCode", 0))) {
						selectedHolder.state = 1;
					}
					notifyDataSetChanged();
				}
			}
				break;
			}
		}
	};
	/**
	 * The tapped holder; a download message carries its own, so a second tap does not replace
	 * the target.
	 */
	private SlidingFxViewHolder selectedHolder;

	@Override
	public void onClick(View v) {
		// Only taps on the thumbnail are handled, and getView attaches the listener only to
		// thumbnails of items that still need downloading.
		int id = v.getId();
		switch (id) {
		case R.id.itemImage: {
			selectedHolder = (SlidingFxViewHolder) v.getTag();
			if (selectedHolder != null) {
				Material item = selectedHolder.material;
				if (item != null) {
					// baseUrl is rebuilt on every tap, before any message is posted, so
					// downloadMaterial always reads a URL set by a tap.
					baseUrl = ConfigServer.getZoneUrl()
							+ "/themeClient/downloadMaterial.htm?";
					// This block only logs the state of the existing task.
					if (VideoEditorApplication.getInstance()
							.taskList
							.get(item.getId()) != null) {
						SiteInfoBean siteInfoBean = VideoEditorApplication
								.getInstance().taskList
								.get(item.getId());
						LogUtil.debug("SlidingFxAdapter",
								"VideoEditorApplication.getInstance().taskList.get(holder1.item.getId()).state"
										+ siteInfoBean.state);
					}
					// 异常状态6处理
					if (VideoEditorApplication.getInstance()
							.taskList.get(item.getId()) != null
							&& VideoEditorApplication
									.getInstance()
									.taskList
									.get(item.getId())
									.state == 6
							&& selectedHolder.state != 3) {
						LogUtil.debug("SlidingFxAdapter", "holder1.item.getId()"
								+ item.getId());
						LogUtil.debug("SlidingFxAdapter", "holder1.state"
								+ selectedHolder.state);
						LogUtil.debug("SlidingFxAdapter", "state == 6");
						// Resume path for a task in state 6: the map entry goes to 1, the task
						// resumes, and the row is updated in place; getProgress is divided by 10
						// for a bar whose maximum is 100, so 456 shows as 45%.
						if (NetworkUtil.isNetworkAvailable(context)) {
							SiteInfoBean siteInfo = VideoEditorApplication
									.getInstance().taskList
									.get(item.getId());
							VideoEditorApplication.getInstance()
									.getMaterialStateMap()
									.put(siteInfo.materialID, 1);
							MaterialDownloader.resumeDownload(siteInfo, context);

							selectedHolder.state = 1;
							selectedHolder.progressBar.setVisibility(View.VISIBLE);
							selectedHolder.progressBar.setMax(100);
							selectedHolder.progressBar
									.setProgress(siteInfo.getProgress() / 10);
							selectedHolder.progressText
									.setText((siteInfo.getProgress() / 10)
											+ "%");
							selectedHolder.downIcon.setVisibility(View.GONE);
							selectedHolder.downCover.setVisibility(View.GONE);
						} else {
							ToastUtil.show(R.string.network_bad, -1, 0);
						}
					} else {
						// State 0 is a new download: the row switches to 0% progress at once, and
						// the message carries an old version code of 0.
						if (selectedHolder.state == 0) {
							// 需要下载
							if (NetworkUtil.isNetworkAvailable(context)) {
								if (item != null) {
									selectedHolder.progressBar.setVisibility(View.VISIBLE);
									selectedHolder.progressBar.setMax(100);
									selectedHolder.downIcon.setVisibility(View.GONE);
									selectedHolder.downCover.setVisibility(View.GONE);
									selectedHolder.progressText.setVisibility(View.VISIBLE);
									selectedHolder.progressText.setText("0%");
									Message msg = Message.obtain();
									// 1代表下载
									msg.what = 1;
									msg.obj = selectedHolder;
									Bundle bundle = new Bundle();
									int oldVerCode = 0;
									bundle.putInt("oldVerCode", oldVerCode);
									msg.setData(bundle);
									messageHandler.sendMessage(msg);
								}
							} else {
								ToastUtil.show(R.string.network_bad, -1, 0);
							}

						} else if (selectedHolder.state == 4) {
							// State 4 downloads again; the version code stored in the database
							// record is sent as the old version, or 0 when there is no record, and
							// downloadMaterial tags the task "supdate".
							if (NetworkUtil.isNetworkAvailable(context)) {
								if (item != null) {
									selectedHolder.progressBar.setVisibility(View.VISIBLE);
									selectedHolder.progressBar.setMax(100);
									selectedHolder.downIcon.setVisibility(View.GONE);
									selectedHolder.downCover.setVisibility(View.GONE);
									selectedHolder.progressText.setVisibility(View.VISIBLE);
									selectedHolder.progressText.setText("0%");
									LogUtil.debug("SlidingFxAdapter",
											"holder1.item.getId()"
													+ item.getId());
									SiteInfoBean siteInfoDB = VideoEditorApplication
											.getInstance().getDownloadManager().siteInfoDao.getSiteInfo(item.getId());
									int oldVerCode = 0;
									if (siteInfoDB != null) {
										oldVerCode = siteInfoDB.materialVerCode;
									}
									Message msg = Message.obtain();
									// 1代表下载
									msg.what = 1;
									msg.obj = selectedHolder;
									Bundle bundle = new Bundle();
									bundle.putInt("oldVerCode", oldVerCode);
									msg.setData(bundle);
									messageHandler.sendMessage(msg);
								}
							} else {
								ToastUtil.show(R.string.network_bad, -1, 0);
							}
						} else if (selectedHolder.state == 1) {
							// A download is already running, so the tap only redraws the progress.
							notifyDataSetChanged();
						} else if (selectedHolder.state == 5) {
							// State 5 resumes only when the task list still holds a task for this
							// material; otherwise the tap does nothing visible.
							if (NetworkUtil.isNetworkAvailable(context)) {
								// 需要下载
								if (VideoEditorApplication
										.getInstance()
										.taskList
										.get(item.getId()) != null) {
									selectedHolder.state = 1;
									SiteInfoBean siteInfo = VideoEditorApplication
											.getInstance().taskList
											.get(item.getId());
									selectedHolder.progressBar.setVisibility(View.VISIBLE);
									selectedHolder.progressBar.setMax(100);
									selectedHolder.progressBar
											.setProgress(siteInfo.getProgress() / 10);
									selectedHolder.progressText.setVisibility(View.VISIBLE);
									selectedHolder.progressText
											.setText((siteInfo.getProgress() / 10)
													+ "%");
									selectedHolder.downIcon.setVisibility(View.GONE);
									selectedHolder.downCover.setVisibility(View.GONE);
									VideoEditorApplication.getInstance()
											.getMaterialStateMap()
											.put(item.getId(), 1);
									MaterialDownloader.resumeDownload(VideoEditorApplication
											.getInstance().taskList
											.get(item.getId()), context);
									notifyDataSetChanged();
								}
							} else {
								ToastUtil.show(R.string.network_bad, -1, 0);
							}

						} else if (selectedHolder.state == 2) {
						} else if (selectedHolder.state == 3) {
						} else {

						}
					}
				}
			}
		}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Builds the download request for a material and starts it, returning true only when
	 * MaterialDownloader reports "0" in the second slot of its result; it reads baseUrl, which
	 * onClick sets.
	 */
	private boolean downloadMaterial(Material item, String materialName,
			int materialState, int oldVerCode) {

		String hasMusic = "0";
		// hasMusic becomes "1" when the linked music has no database record, or has one with an
		// empty music path, which is deleted first; it stays "0" when the path is set or music_id
		// is 0 or less.
		if (item.music_id > 0) {
			SiteInfoBean musicsite = VideoEditorApplication
					.getInstance().getDownloadManager().siteInfoDao
					.getSiteInfo(item.music_id);
			if (musicsite != null) {
				if (TextUtils.isEmpty(musicsite.getMusicPath())) {
					VideoEditorApplication.getInstance().getDownloadManager().siteInfoDao
							.deleteSiteInfo(item.music_id);
					hasMusic = "1";
				} else {
					hasMusic = "0";
				}
			} else {
				hasMusic = "1";
			}
		}

		// For example, a material with id 12 and version 3, downloaded fresh with its music, gives
		// baseUrl + "lang=<language>&osType=1&materialId=12&verCode=0&newVerCode=3&isMusic=1".
		String requrl = baseUrl + "lang=" + VideoEditorApplication.language
				+ "&osType=1&materialId=" + item.getId() + "&verCode="
				+ oldVerCode + "&newVerCode=" + item.getVer_code()
				+ "&isMusic=" + hasMusic;
		// 绑定site信息
		String stNumber = FileManager.getThemeNewDir();
		String stUrl = requrl;
		String stFilePath = stNumber;
		String stFileName = "" + item.getId();
		String materialname = item.getMaterial_name();
		String materialicon = item.getMaterial_icon();
		int materialID = item.getId();
		int materialType = item.getMaterial_type();
		int materialOldVerCode = oldVerCode;
		int materialNewVerCode = item.getVer_code();
		int materialfileSize = item.getFile_size();
		double materialprice = item.getPrice();
		String materialpaper = item.getMaterial_paper();
		String materialdetail = item.getMaterial_detail();
		String materialpubTime = item.getPub_time();
		int materialisNew = item.getIs_new();
		String materialpic = item.getMaterial_pic();
		int materialsort = item.getMaterial_sort();

		// Gson writes a null item list as the text "null", so the toast below appears only when
		// the JSON is blank.
		String itemList = new Gson().toJson(item.getItemlist());
		LogUtil.debug("SlidingFxAdapter", "itemList为" + itemList);
		if (itemList != null && itemList.trim().length() > 0) {
			// The holder state given by the caller becomes the task's initial state, and only
			// state 4 adds the "supdate" tag.
			SiteInfoBean siteBean = new SiteInfoBean(stUrl, stFilePath,
					stFileName, 0, materialname, materialicon, materialID,
					item.music_id, materialType, materialOldVerCode,
					materialNewVerCode, materialprice, materialpaper,
					materialdetail, materialpubTime, materialisNew,
					materialpic, materialsort, itemList, materialfileSize,
					materialState, 1, null, null, null,
					(materialState == 4 ? "supdate" : ""));

			// 下载操作
			String[] dres = MaterialDownloader.startDownload(siteBean, context);
			if (dres[1] != null && dres[1].equals("0")) {
				return true;
			}
		} else {
			ToastUtil.show(R.string.download_fail_try_again, -1, 0);
		}

		return false;
	}


}
