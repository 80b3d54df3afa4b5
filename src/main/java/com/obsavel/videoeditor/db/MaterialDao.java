package com.obsavel.videoeditor.db;

import android.content.Context;

import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;
import com.obsavel.videoeditor.materialdownload.DownloadTask;
import com.obsavel.videoeditor.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The materials the user has downloaded: the finished records of the download table.
 */
public class MaterialDao {
	private final SiteInfoDao siteInfoDao;

	public MaterialDao(Context context) {
		siteInfoDao = new SiteInfoDao(context);
	}

	/**
	 * The downloaded materials of a type, in their sort order.
	 */
	public List<Material> getMaterialsByType(int type) {
		List<Material> result = new ArrayList<Material>();
		for (SiteInfoBean bean : siteInfoDao.queryAll()) {
			if (bean.materialType != type || bean.state != DownloadTask.STATE_DONE) {
				continue;
			}
			Material material = new Material();
			material.setId(bean.materialID);
			material.setMusic_id(bean.musicID);
			material.setMaterial_type(bean.materialType);
			material.setMaterial_name(bean.materialName);
			material.setMaterial_icon(bean.materialIcon);
			material.setMaterial_pic(bean.materialPic);
			material.setMaterial_paper(bean.materialPaper);
			material.setMaterial_detail(bean.materialDetail);
			material.setPub_time(bean.materialPubTime);
			material.setPrice(bean.materialPrice);
			material.setVer_code(bean.materialVerCode);
			material.setMaterial_sort(bean.materialSort);
			material.setItemlist_str(bean.itemList);
			material.setFile_size(bean.fileSize);
			material.setSave_path(bean.sFilePath);
			material.setStatus(Material.STATUS_DONE);
			int i = 0;
			while (i < result.size() && result.get(i).getMaterial_sort() <= bean.materialSort) {
				i++;
			}
			result.add(i, material);
		}
		return result;
	}

	/** Deletes the record with what its download left: the package and its unpacked folder. */
	public void deleteMaterial(int id) {
		SiteInfoBean bean = siteInfoDao.getSiteInfo(id);
		if (bean != null) {
			FileUtil.deleteFile(new File(bean.sFilePath, bean.sFileName).getPath());
			FileUtil.deleteFile(new File(bean.sFilePath, bean.sFileName + "material").getPath());
		}
		siteInfoDao.deleteSiteInfo(id);
	}
}
