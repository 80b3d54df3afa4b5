/*
 * Lists the video files found under the primary DCIM directory, and under a distinct secondary one
 * when present, sorted newest first in a ListView backed by MyStudioAdapter. Loading waits until
 * both the view exists (onCreateView) and the page is visible (setUserVisibleHint), and listLoaded
 * stops repeat loads until the fragment is attached again. Each row is a string map: scanned files
 * carry adType "0", and one ad placeholder row of type "1" or "2" may be inserted after sorting.
 * messageHandler updates or removes rows by index, and a one-time background thread deletes
 * invalid videos and gives the adapter a filtered list.
 */
package com.obsavel.videoeditor.material;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.adapter.MyStudioAdapter;
import com.obsavel.videoeditor.activity.MainActivity;
import com.obsavel.videoeditor.ads.FaceBookNativeAdForMyVideoList;
import com.obsavel.videoeditor.ads.PingStartUtilAdStudioListSolo;
import com.obsavel.videoeditor.data.MediaScanner;
import com.obsavel.videoeditor.path.FileManager;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.tool.PopupStateListener;
import com.obsavel.videoeditor.tool.TitlePopupMenu;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.util.FileUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileFilter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.melvetor.danmaku.helper.SystemUtility;

public class ExportFragment extends Fragment implements View.OnClickListener {
    private Activity activity;
    /**
     * True once refreshList has filled the list, which stops setUserVisibleHint from loading
     * again.
     */
    private boolean listLoaded;
    private TextView infoView;
    String[] menuTitles;
    private FrameLayout titleLayout;
    private TitlePopupMenu titleMenu;
    private TextView titleView;
    private ListView listView;
    private Button backButton;
    private ImageView shaderView = null;
    private Handler handler;

    /**
     * refreshList needs both viewCreated and userVisible, so whichever of onCreateView or
     * setUserVisibleHint(true) comes second triggers the first load.
     */
    private boolean viewCreated;
    private boolean userVisible;
    /**
     * Rows use the keys "name", "path", "icon", "size", "lastmodified" and "adType"; ad
     * placeholder rows hold only "adType".
     */
    private List<HashMap<String, String>> videoList = new ArrayList<HashMap<String,String>>();
    private List<HashMap<String, String>> otherList = new ArrayList<HashMap<String,String>>();
	private List<HashMap<String, String>> audioList = new ArrayList<HashMap<String,String>>();

    private HashMap<String, Bitmap> thumbnailCache = new HashMap<String, Bitmap>();
    MyStudioAdapter adapter;
    private Handler messageHandler = null;
    /**
     * Lets onResume skip the ad refresh on the resume that follows creation.
     */
    private boolean firstResume = true;
    /**
     * Passed to startActivityForResult by launchForResult and matched in onActivityResult; it
     * stays -1 unless a caller sets it.
     */
    public int requestCode = -1;
    
    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        // Cleared on each attach so a reattached fragment builds its list again when shown.
        this.listLoaded = false;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both ad helpers are put in first-display mode here; onResume turns it off on later
        // resumes.
        FaceBookNativeAdForMyVideoList.getInstace().setFirstShowAd(true);
        PingStartUtilAdStudioListSolo.getInstace().setFirstShowAd(true);
        View view = inflater.inflate(R.layout.export_activity, container, false);
        handler = new Handler();
        // Picks the list that matches the current title text, then handles what 0 (log only), 1
        // (rename: msg.obj is a map with "index", "name" and "path") and 2 (delete: msg.obj is an
        // Integer row index). An index past the end of the chosen list is ignored.
        messageHandler = new Handler() {
            public void handleMessage(Message msg) {
                List<HashMap<String, String>> uri;
                if (titleView.getText().toString().equals(menuTitles[0])) {
                    uri = videoList;
                } else if (titleView.getText().toString().equals(menuTitles[1])) {
                	uri = audioList;
                } else {
                    uri = otherList;
                }
                String path;
                switch (msg.what) {
                case 0:
                    if (uri.size() > 0) {
                        LogUtil.debug("UNIPLAYER", "receive update listview msg");
                    }
                    break;
                case 1:
                    HashMap<String, String> videoInfo = (HashMap<String, String>) msg.obj;
                    // Integer.parseInt throws NumberFormatException if "index" is missing or not a
                    // number, and nothing here catches it.
                    int index_ = Integer.parseInt(videoInfo.get("index"));
                    if (index_ <= uri.size() - 1) {
                        HashMap<String, String> map = uri.get(index_);
                        map.put("name", videoInfo.get("name"));
                        map.put("path", videoInfo.get("path"));
                        LogUtil.debug("cxs", "path=" + videoInfo.get("path"));
                        // Asks the media scanner to index the new path, and flags MainActivity
                        // that the studio content changed.
                        new MediaScanner(activity, new File(videoInfo.get("path")));
                        MainActivity.studioChanged = true;
                        MainActivity.studioPath = "";
                    }
                    break;
                case 2:
                    index_ = (Integer) msg.obj;
                    if (index_ <= uri.size() - 1) {
                        // The path is read before removal because remove shifts every later row
                        // down by one.
                        path = uri.get(index_).get("path");
                        uri.remove(index_);
                        new MediaScanner(activity, new File(path));
                        MainActivity.studioChanged = true;
                        MainActivity.studioPath = "";
                        // This check looks only at videoList; the check on the shown list that
                        // follows sets the final visibility and text in both of its branches.
                        if (videoList.size() == 0) {
                            infoView.setVisibility(View.VISIBLE);
                            infoView.setText(getResources().getString(R.string.outputpath_info1));
                        } else {
                            infoView.setVisibility(View.GONE);
                        }

                        if (uri.size() == 0) {
                            infoView.setVisibility(View.VISIBLE);
                            if (titleView.getText().toString().equals(menuTitles[0])) {
                                infoView.setText(getResources().getString(R.string.outputpath_info1));
                            } else if (titleView.getText().toString().equals(menuTitles[1])) {
                            	infoView.setText(getResources().getString(R.string.outputpath_info2));
                            } else {
                                infoView.setText(getResources().getString(R.string.outputpath_info3));
                            }
                        } else {
                            infoView.setVisibility(View.GONE);
                        }
                    }

                    break;
                }
            };
        };

        // initViews must run before viewCreated is set and refreshList is called, because
        // refreshList uses listView and infoView.
        initViews(view);
        viewCreated = true;
        refreshList();

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            userVisible = true;
            // Loads only while nothing has been loaded yet; the activity field is filled from
            // getActivity if onAttach has not set it.
            if (!listLoaded && getActivity() != null) {
                if (activity == null) {
                    if (getActivity() == null) {
                        return;
                    }
                    activity = getActivity();
                }
                refreshList();
            }
        } else {
            userVisible = false;
        }
        // super runs last, so refreshList cannot rely on getUserVisibleHint and reads the
        // userVisible field instead.
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(activity);
        // On every resume except the first, both ad helpers leave first-display mode, and the
        // adapter is redrawn if a native ad is ready, with FaceBookNativeAdForMyVideoList checked
        // before PingStartUtilAdStudioListSolo.
        if(!firstResume){
            FaceBookNativeAdForMyVideoList.getInstace().setFirstShowAd(false);
            PingStartUtilAdStudioListSolo.getInstace().setFirstShowAd(false);
            if(FaceBookNativeAdForMyVideoList.getInstace().material != null && FaceBookNativeAdForMyVideoList.getInstace().getNextNativeAd()!=null){
                  if(adapter != null){
                      adapter.notifyDataSetChanged();
                  }     
              }else if(PingStartUtilAdStudioListSolo.getInstace().getNextNativeAd()!=null){
                  if(adapter != null){
                      adapter.notifyDataSetChanged();
                  }  
              }
          }
          firstResume = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(activity);
    }

    public void initViews(View view) {
        backButton = (Button) view.findViewById(R.id.bt_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        titleView = (TextView) view.findViewById(R.id.tx_export_title);
        titleLayout = (FrameLayout) view.findViewById(R.id.fm_export_title);
        // Tapping the title opens the popup menu of list types, or closes it if it is already
        // open.
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (titleMenu.isShowing()) {
                    titleMenu.dismiss();
                } else {
                    titleMenu.show(view);
                }
            }
        });

        infoView = (TextView) view.findViewById(R.id.tx_export_info);
        menuTitles = activity.getResources().getStringArray(R.array.output_menu_message);
        // Keeps entries 0 and 2 of the resource array, so the popup has two items and
        // menuTitles[1] is the resource's third string.
        menuTitles = new String[]{menuTitles[0], menuTitles[2]};
        titleMenu = new TitlePopupMenu(activity);
        titleMenu.setItems(menuTitles);
        // The shader image is visible only while the popup is open.
        titleMenu.setPopupStateListener(new PopupStateListener() {
            @Override
            public void onDismiss() {
                shaderView.setVisibility(View.GONE);
            }

            @Override
            public void onShow() {
                shaderView.setVisibility(View.VISIBLE);
            }
        });
        titleMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Setting the title also chooses which list messageHandler works on, since that
                // handler compares the title text with menuTitles.
                titleView.setText(menuTitles[i]);

                switch (i) {
                case 0:
                    // Each case shows its empty-list message when its list is empty and hides the
                    // message otherwise.
                    if (videoList.size() == 0) {
                        infoView.setVisibility(View.VISIBLE);
                        infoView.setText(getResources().getString(R.string.outputpath_info1));
                    } else {
                        infoView.setVisibility(View.GONE);
                    }

                    break;
				case 1:
					 if (audioList.size() == 0) {
						 infoView.setVisibility(View.VISIBLE);
						 infoView.setText(getResources().getString(R.string.outputpath_info3));
					 } else  {
						 infoView.setVisibility(View.GONE);
					 }
					break;
                case 2:
                    if (otherList.size() == 0) {
                        infoView.setVisibility(View.VISIBLE);
                        infoView.setText(getResources().getString(R.string.outputpath_info2));
                    } else {
                        infoView.setVisibility(View.GONE);
                    }

                    break;
                }
                titleMenu.dismiss();
            }
        });

        shaderView = (ImageView) view.findViewById(R.id.iv_shader);
        listView = (ListView) view.findViewById(R.id.export_listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            }

        });
    }

    public void refreshList() {
        // Does nothing until the view exists, the page is visible and an activity is attached; an
        // early return leaves listLoaded false so a later call can still load.
        if (viewCreated && userVisible && getActivity() != null) {
            listLoaded = true;
            // videoList is cleared and refilled from the primary DCIM directory on each load, so
            // rows from an earlier load do not pile up.
            String rootpath = FileManager.getDcimDirForStorage(1);
            File rootFile = new File(rootpath);
            videoList.clear();
            scanDirectory(videoList, rootFile);


			// The secondary DCIM directory is scanned only when it exists and its path differs
			// from the primary one; otherwise the code tries to create it. Any exception is
			// swallowed and the primary results stay.
			if (VideoEditorApplication.hasSecondaryStorage) {
				try {
					String backuprootpath = FileManager.getDcimDirForStorage(2);
					if (FileUtil
							.exists(backuprootpath)
							&& !rootpath
									.equals(backuprootpath)) {
						List<HashMap<String, String>> backuplist = new ArrayList<HashMap<String, String>>();
						File backuprootFile = new File(
								backuprootpath);
						scanDirectory(backuplist,backuprootFile);
						if(backuplist!=null && backuplist.size()>0){
							videoList.addAll(backuplist);
						}
					} else {
						FileUtil
								.createDir(backuprootpath);
					}
				} catch (Exception e) {
				}
			}

            // Sorting happens before any ad row is added, so every row compared has a
            // "lastmodified" value.
            final LastModifiedComparator comparator = new LastModifiedComparator();
            Collections.sort(videoList, comparator);
            
            // 添加原生广告
            int i = 0; 
            
            // An ad row is inserted only into a non-empty list, and never at index 0. Example:
            // with 2 videos, Math.random()*2+1 lies in [1,3), so i is 1 or 2; with 10 videos, i is
            // 1 to 4. Both stay within the range 0..size that add allows.
            if(FaceBookNativeAdForMyVideoList.getInstace().material !=null && FaceBookNativeAdForMyVideoList.getInstace().getNextNativeAd()!=null){
                if (videoList.size() >= 1) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    if(videoList.size()<=3){
                        i = (int) (Math.random() * videoList.size() + 1);
                    }else{
                        i = (int) (Math.random() * 4 + 1);
                    }
                    
                    map.put("adType", "1");
                    videoList.add(i, map);
                }
            }else if(PingStartUtilAdStudioListSolo.getInstace().getNextNativeAd() != null){
                // This first random value is replaced below when the list is non-empty and is
                // unused otherwise.
                i = (int) (Math.random() * 3 + 1);  
                if (videoList.size() >= 1) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    if(videoList.size()<=3){
                        i = (int) (Math.random() * videoList.size() + 1);
                    }else{
                        i = (int) (Math.random() * 4 + 1);
                    }
                    
                    map.put("adType", "2");
                    videoList.add(i, map);
                }
            }
            // The adapter is created once; later loads reuse it and set it on the ListView again.
            if(adapter==null){
                adapter=new MyStudioAdapter(getActivity(), videoList,
                        this, MyStudioAdapter.ViewMode.Normal);
            }
            listView.setAdapter(adapter);

            // An inserted ad row counts toward the size here, but one is added only when at least
            // one video exists.
            if (videoList.size() == 0) {
                infoView.setVisibility(View.VISIBLE);
                infoView.setText(getResources().getString(R.string.outputpath_info1));
            } else {
                infoView.setVisibility(View.GONE);
            }
			// Once per process: delete up to the invalid video files found and drop them from the list
			if (!scanThreadStarted) {
				// The flag is static, so this cleanup runs at most once per process, even across
				// new fragment instances.
				scanThreadStarted = true;
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							boolean bExist = false;
							if (videoList != null
									&& VideoEditorApplication
											.needCheckVideos()) {
								List<HashMap<String, String>> listUse2 = new ArrayList<HashMap<String, String>>();

								// Ad rows (adType not "0") are always kept. An invalid video is
								// deleted and dropped only while fewer than 20 rows have been
								// kept; after that, rows are kept without checking.
								for (HashMap<String, String> item1 : videoList) {
									if (listUse2.size() < 20
											&& item1
													.get("adType") != null
											&& item1
													.get("adType")
													.equals("0")
											&& !DeviceUtil
													.isVideoValid(item1
															.get("path"))
											) {
										FileUtil
												.deleteFile(item1
														.get("path"));
										if (bExist == false) {
											bExist = true;
										}
									} else {
										listUse2.add(item1);
									}
								}
								if (bExist) {
									// The field is pointed at the filtered list on the background
									// thread, and the adapter receives it through listView.post so
									// the view changes on the UI thread.
									videoList = listUse2;
									if (listView != null && adapter != null) {
										listView.post(new Runnable() {

											@Override
											public void run() {
												adapter.setItems(videoList);
											}
										});
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
        }
    }
    
    private static boolean scanThreadStarted = false;

    /**
     * Uses listFiles only for its filter callback, which appends supported, non-empty video files
     * to list and recurses into subdirectories; the returned array is ignored, and a missing
     * directory adds no rows.
     */
    private void scanDirectory(final List<HashMap<String, String>> list, File rootFile) {
        rootFile.listFiles(new FileFilter() {

            @Override
            public boolean accept(File file) {
                String filename = file.getName();
                // Names with a dot are tested as files, so a directory whose name contains a dot
                // is never descended into; a name without a dot is recursed only if it is a
                // directory.
                if (filename.indexOf('.') != -1) {
                    String temp = FileUtil.getFileExtension(filename);
                    if (SystemUtility.isSupVideoFormat(temp)) {
                        // Empty files match the format but get no row.
                        if (file.length() == 0) {
                            return true;
                        }
                        String pathString = file.getAbsolutePath();
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("icon", pathString);
                        map.put("name", file.getName());
                        map.put("path", pathString);
                        map.put("size", formatSize(file.length()));
                        map.put("lastmodified", String.valueOf(file.lastModified()));
                        map.put("adType", "0");
                        list.add(map);
                        return true;
                    }
                } else if (file.isDirectory()) {
                    scanDirectory(list, file);
                }
                return false;
            }

        });
    }

    /**
     * Divides by the largest power of 1024 that does not exceed size and prints two decimals.
     * Example: 1572864 is 1.5 × 1048576, giving "1.50M"; 512 gives "512.00B". With "#.00", a value
     * under 1 has no leading zero, so size 0 prints ".00B".
     */
    public String formatSize(long size) {
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (size < 1024) {
            fileSizeString = df.format((double) size) + "B";
        } else if (size < 1048576) {
            fileSizeString = df.format((double) size / 1024) + "K";
        } else if (size < 1073741824) {
            fileSizeString = df.format((double) size / 1048576) + "M";
        } else {
            fileSizeString = df.format((double) size / 1073741824) + "G";
        }
        return fileSizeString;
    }

    /**
     * Orders rows newest first by their numeric "lastmodified" value; Long.valueOf throws
     * NumberFormatException for a row without that key.
     */
    public class LastModifiedComparator implements Comparator<Object> {

        @SuppressWarnings("unchecked")
        @Override
        public int compare(Object lhs, Object rhs) {

            HashMap<String, Object> l = (HashMap<String, Object>) lhs;
            HashMap<String, Object> r = (HashMap<String, Object>) rhs;

            String lm = (String) l.get("lastmodified");
            String rm = (String) r.get("lastmodified");

            Long ll = Long.valueOf(lm);
            Long rr = Long.valueOf(rm);

            // The arguments are swapped to sort in descending order. Equal times fall through to a
            // comparison of two equal strings, which returns 0.
            int ret = rr.compareTo(ll);
            if (ret == 0) {
                return ((String) l.get("lastmodified")).compareTo((String) r.get("lastmodified"));
            } else {
                return ret;
            }
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Starts the intent from the host activity using the requestCode field, so the host activity
     * receives the result.
     */
    public void launchForResult(Intent intent) {
        activity.startActivityForResult(intent, requestCode);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for this fragment's requestCode passes the check, and the
        // branch does nothing further.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases what the adapter holds; the adapter exists only if a load happened.
        if (adapter != null) {
            adapter.release();
        }
    }
}
