/*
 * Carries one material's metadata, download status and playback flag as a serializable bean of
 * plain getters and setters. Its only logic finds the local media file. The extension comes from
 * the last dot of material_pic, or is .aac by default. That extension is added to a path built
 * from a FileManager directory and the id. When that file is missing, getMusicOrAudioPath tries
 * the other two of .aac, .m4a and .mp3 in a fixed order, and returns an empty string if neither
 * exists.
 */
package com.obsavel.videoeditor.gsonentity;

import com.torberio.fontsdk.model.FontItem;
import com.obsavel.videoeditor.path.FileManager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class Material implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The five STATUS_ codes mark the stage of a download, with -1 for failure; the status field
	 * below is a plain int and this class never checks it against them.
	 */
	public static final int STATUS_NONE = 0;// 未激活
	public static final int STATUS_PROCESSING = 1;// 正在下载
	public static final int STATUS_UNZIPING = 2;
	public static final int STATUS_DONE = 3;
	public static final int STATUS_FAILED = -1;
	private int id;
	public int music_id;
	private int ver_code;
	private int material_type;
	private String material_detail;
	private String material_icon;
	private int material_sort = 0;
	private String material_name;
	private int is_new;
	private int is_ver_update;
	private String pub_time;
	private double price;
	private String material_paper;
	private String material_pic;
	private int file_size = 0;
	private ArrayList<ItemList> itemlist;
	private String itemlist_str;
	private int is_pro;
	/** 文件本地存放路径 */
	private String save_path;
	/** 广告素材类型 */
	private int adType;

	/** 字体 */
	private FontItem font;

	/**
	 * status, progress and isPlaying change only through their setters; no method in this class
	 * updates them.
	 */
	private int status;
	private int progress;
	private boolean isPlaying;
		
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getMusic_id() {
		return music_id;
	}

	public void setMusic_id(int music_id) {
		this.music_id = music_id;
	}

	public int getVer_code() {
		return ver_code;
	}

	public void setVer_code(int ver_code) {
		this.ver_code = ver_code;
	}

	public int getMaterial_type() {
		return material_type;
	}

	public void setMaterial_type(int material_type) {
		this.material_type = material_type;
	}

	public String getMaterial_name() {
		return material_name;
	}

	public int getIs_new() {
		return is_new;
	}

	public void setIs_new(int is_new) {
		this.is_new = is_new;
	}

	public int getIs_ver_update() {
		return is_ver_update;
	}

	public void setIs_ver_update(int is_ver_update) {
		this.is_ver_update = is_ver_update;
	}

	public String getPub_time() {
		return pub_time;
	}

	public void setPub_time(String pub_time) {
		this.pub_time = pub_time;
	}

	public void setMaterial_name(String material_name) {
		this.material_name = material_name;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getMaterial_paper() {
		return material_paper;
	}

	public void setMaterial_paper(String material_paper) {
		this.material_paper = material_paper;
	}

	public String getMaterial_detail() {
		return material_detail;
	}

	public void setMaterial_detail(String material_detail) {
		this.material_detail = material_detail;
	}

	public String getMaterial_icon() {
		return material_icon;
	}

	public void setMaterial_icon(String material_icon) {
		this.material_icon = material_icon;
	}

	public String getMaterial_pic() {
		return material_pic;
	}

	public void setMaterial_pic(String material_pic) {
		this.material_pic = material_pic;
	}

	public ArrayList<ItemList> getItemlist() {
		return itemlist;
	}

	public void setItemlist(ArrayList<ItemList> itemlist) {
		this.itemlist = itemlist;
	}

	public int getFile_size() {
		return file_size;
	}

	public void setFile_size(int file_size) {
		this.file_size = file_size;
	}
	
	public int getMaterial_sort() {
		return material_sort;
	}

	public void setMaterial_sort(int material_sort) {
		this.material_sort = material_sort;
	}
	
	public String getItemlist_str() {
		return itemlist_str;
	}

	public void setItemlist_str(String itemlist_str) {
		this.itemlist_str = itemlist_str;
	}
	
	public int getIs_pro() {
		return is_pro;
	}

	public void setIs_pro(int is_pro) {
		this.is_pro = is_pro;
	}

	public String getSave_path() {
		return save_path;
	}

	public void setSave_path(String save_path) {
		this.save_path = save_path;
	}

	public int getAdType() {
		return adType;
	}

	public void setAdType(int adType) {
		this.adType = adType;
	}

	public FontItem getFont() {
		return font;
	}

	public void setFont(FontItem font) {
		this.font = font;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}



	public boolean isPlaying() {
		return isPlaying;
	}



	public void setPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}



	/**
	 * 获取音乐的后缀类型
	 */
	public String getMusicExtension() {
		String source_url = getMaterial_pic();
		// Stays .aac when material_pic is null or empty.
		String extension = ".aac";
		if (source_url != null && !"".equals(source_url)) {
			// Keeps everything from the last dot on, so a material_pic of a/song.mp3 gives .mp3.
			extension = source_url.substring(source_url.lastIndexOf("."));
		}
		return extension;
	}
	
	/**
	 * Builds <music dir>/<id>material/music plus the extension, so id 42 with .mp3 gives
	 * .../42material/music.mp3. If that file exists it is returned; otherwise getMusicOrAudioPath
	 * decides, and it may return an empty string.
	 */
	public String getMusicPath() {
		String extension = getMusicExtension();
		String filePath = FileManager.getMusicDownloadDir() + File.separator
				+ getId() + "material" + File.separator + "music";
		String sFilePath = filePath + extension;
		File file = new File(sFilePath);
		if (!file.exists()) {
			return getMusicOrAudioPath(filePath, extension);
		}
		return sFilePath;
	}

	/**
	 * Tries the two extensions other than the given one and returns the first path that exists, or
	 * an empty string if neither does. Any extension other than .aac, .mp3 and .m4a also gives an
	 * empty string, without checking the file system. getMusicPath and getAudioPath both use this
	 * method, so changing the order changes both lookups.
	 */
	public String getMusicOrAudioPath(String filePath, String extension) {
		String sFilePath = "";
		// .aac falls back to .m4a first, then .mp3.
		if (".aac".equals(extension)) {
			sFilePath = filePath + ".m4a";
			File file = new File(sFilePath);
			if (!file.exists()) {
				sFilePath = filePath + ".mp3";
				file = new File(sFilePath);
				if (!file.exists()) {
					sFilePath = "";
				}
			}
		} else if (".mp3".equals(extension)) {
			sFilePath = filePath + ".m4a";
			File file = new File(sFilePath);
			if (!file.exists()) {
				sFilePath = filePath + ".aac";
				file = new File(sFilePath);
				if (!file.exists()) {
					sFilePath = "";
				}
			}
		}else if (".m4a".equals(extension)) {
			sFilePath = filePath + ".aac";
			File file = new File(sFilePath);
			if (!file.exists()) {
				sFilePath = filePath + ".mp3";
				file = new File(sFilePath);
				if (!file.exists()) {
					sFilePath = "";
				}
			}
		}
		return sFilePath;
	}
	
	/**
	 * Same rule as getMusicExtension, except that a non-empty material_pic with no dot keeps the
	 * .aac default.
	 */
	public String getAudioExtension() {
		String source_url = getMaterial_pic();
		String extension = ".aac";
		if (source_url != null && !"".equals(source_url)) {
			int index=source_url.lastIndexOf(".");
			// lastIndexOf gives -1 when there is no dot, and this check keeps the default in that
			// case.
			if(index>-1){
				extension = source_url.substring(index);
			}
		}
		return extension;
	}
	
	/**
	 * Mirrors getMusicPath, but under FileManager's audio directory with the base name audio, so
	 * id 42 with .m4a gives .../42material/audio.m4a; it gets its extension from
	 * getAudioExtension.
	 */
	public String getAudioPath() {
		String extension = getAudioExtension();
		String filePath = FileManager.getAudioDir() + File.separator
				+ getId() + "material" + File.separator + "audio";
		String sFilePath = filePath + extension;
		File file = new File(sFilePath);
		if (!file.exists()) {
			return getMusicOrAudioPath(filePath, extension);
		}
		return sFilePath;
	}
}
