/*
 * Saves video-editing projects as drafts. Each draft is a DraftBoxEntity serialized with Gson into
 * a .xprj file in the external-storage draft folder, with a matching row in DraftBoxDatabase that
 * indexes it for paged listing. One draft at a time is tracked as currentDraft. updateDraft starts
 * it through createDraft on the first save and afterwards rewrites its file and row;
 * clearCurrentDraft or an export ends that tracking. Loading reads a file back and drops clips and
 * sound entries whose files are gone, and rebuildDraftDatabase refills an empty table from the
 * .xprj files on disk.
 */
package org.dradelor.videoeditor.draftbox;

import android.content.Context;
import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.db.DbHelper;
import com.obsavel.videoeditor.tool.LogUtil;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.TimeUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.melvetor.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;

public class DraftBoxManager {

    /**
     * Used for the app version code and, through its application context, for the save-failed
     * toast.
     */
    private Context context = null;
    /**
     * One Gson instance serves both saveDraftFile and loadDraft, so the write and read formats
     * match.
     */
    private Gson gson = null;
    private DraftBoxDatabase database = null;
    /**
     * This constructor leaves context, gson and database null, so on such an instance only methods
     * that touch none of them work, e.g. getDraftDirPath or buildDraftFileName.
     */
    public DraftBoxManager() {

    }
    public DraftBoxManager(Context context) {
        clearCurrentDraft();
        this.context = context;
        this.gson = new Gson();
        this.database=new DraftBoxDatabase(context);
    }

    /**
     * The draft being edited. While it is null, the next updateDraft creates a new draft instead
     * of rewriting one.
     */
    private DraftBoxEntity currentDraft = null;

    public void clearCurrentDraft() {
        currentDraft = null;
    }

    public void setCurrentDraft(DraftBoxEntity draft) {
        this.currentDraft = draft;
    }

    /**
     * Cached by getDraftDirPath after its first call.
     */
    private String draftDirPath = null;

    /**
     * The path is built once and cached, but FileUtil.createDir is called on every call, not just
     * the first.
     */
    public String getDraftDirPath() {
        if (draftDirPath == null) {
            draftDirPath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/.1Videoshow/workspace/DraftBoxPrj"
                    + File.separator;
        }
        FileUtil.createDir(draftDirPath);
        return draftDirPath;
    }

    /**
     * The .xprj suffix is what retainDraftFilesOnly keeps when the table is rebuilt from disk.
     */
    public String buildDraftFileName(long time) {
        return "AutoDraft_" + TimeUtil.formatTimestamp(time, false) + ".xprj";
    }

    /**
     * The row is written first. The largest draf_id is then read back as this draft's id, and only
     * after that is the file written. If the file write fails, that row is deleted again so no row
     * points at a file that was never written. currentDraft is not touched.
     */
    public void saveDraft(DraftBoxEntity draft) {
        if (draft == null) {
            return;
        }
        draft.filePath = getDraftDirPath() + buildDraftFileName(draft.editorTime);
        this.database.insertDraft(draft);
        draft.draftId = this.database.getMaxDraftId();
        if (!saveDraftFile(draft)) {
            this.database.deleteDraftById(draft.draftId);
        }
    }

    /**
     * With no current draft, a new entity is built. Its cover is the first clip, or the second
     * when the first is an append clip, and its editor time, show time and file name all come from
     * one timestamp. Current or new, the draft then gets the project, the next id and a file
     * write. Only if the write succeeds is a row inserted.
     */
    public boolean createDraft(MediaDatabase dataBase, boolean verbose) {

        MediaClip sourceClip = null;

        long createTime = System.currentTimeMillis();
        // no draft is being edited yet, so create a new one
        if (currentDraft == null) {
            currentDraft = new DraftBoxEntity();
            // When slot 0 holds an append clip, the list must contain a second clip; otherwise
            // get(1), like get(0) on an empty list, throws.
            if (dataBase.getClipArray().get(0).isAppendClip) {
                sourceClip = dataBase.getClipArray().get(1);
            } else {
                sourceClip = dataBase.getClipArray().get(0);
            }
            currentDraft.showPicPath = sourceClip.path;
            //草稿展示裸视频检测
            if (SystemUtility.isSupVideoFormatPont(currentDraft.showPicPath)) {
                if (!DeviceUtil.isVideoValid(currentDraft.showPicPath)) {
                    // An invalid video cover aborts creation and resets currentDraft, so the next
                    // call starts again from scratch.
                    currentDraft = null;
                    return false;
                }
            }
            currentDraft.editorTime = createTime;
            currentDraft.showTime = createTime;
            // The same createTime feeds the file name and editorTime, so a draft's name matches
            // its recorded time.
            currentDraft.filePath = getDraftDirPath()
                    + buildDraftFileName(createTime);
            //草稿箱添加版本号

            currentDraft.versionCode = DeviceUtil.getVersionCode(context);
        }
        currentDraft.previewProjectDatabase = dataBase;
        // The id is the current maximum plus one, e.g. max 4 gives 5. It is passed to insertDraft
        // explicitly, so the file written below and the row carry the same id.
        int draftId = this.database.getMaxDraftId();
        currentDraft.draftId = draftId + 1;
        // The file is written before the row, so a failed write leaves no row behind. verbose only
        // decides whether the user sees a toast.
        boolean saved = saveDraftFile(currentDraft);
        if (!saved) {
            currentDraft = null;
            if (verbose) {
                ((VideoEditorApplication) context.getApplicationContext()).showSaveFailedToast();
            }
        }else {
            // If the insert throws, the table is upgraded from version 0 to 6 through a fresh
            // DbHelper and the insert is tried once more. A second failure is only logged, so the
            // method still returns true with the file saved and no row.
            try {
                database.insertDraft(currentDraft);
            }catch (Exception e){
                // upgrade the draft table and retry the insert
                try {
                    DbHelper dbHelpe = new DbHelper(VideoEditorApplication.instance);
                    dbHelpe.upgradeDatabase(dbHelpe.openDatabase(), 0, 6);
                    database.insertDraft(currentDraft);
                    }catch (Exception e1){
                    e1.printStackTrace();
                }
            }

        }
        return saved;
    }

    /**
     * This passes no toast flag and goes through updateDraft. It creates a draft only when none is
     * current; otherwise it rewrites the current one.
     */
    public boolean createDraft(MediaDatabase previewProjectDatabase) {
        return updateDraft(previewProjectDatabase,false);
    }

    /**
     * A null project returns false, and with no current draft the work passes to createDraft.
     * Otherwise the cover path (same append-clip rule), show time, project and version code are
     * refreshed, while filePath, editorTime and draftId stay. The file is rewritten, and the row
     * is updated only after a successful write. Any exception, e.g. an empty clip list, is logged
     * and gives false.
     */
    public boolean updateDraft(MediaDatabase previewProjectDatabase, boolean verbose) {
        if (previewProjectDatabase == null) {
            return false;
        }
        try {
            boolean ret;
            if (currentDraft == null) {
                ret = createDraft(previewProjectDatabase,verbose);
                return ret;
            }
            MediaClip sourceClip = null;

            if (previewProjectDatabase.getClipArray().get(0).isAppendClip) {
                sourceClip = previewProjectDatabase.getClipArray().get(1);
            } else {
                sourceClip = previewProjectDatabase.getClipArray().get(0);
            }
            currentDraft.showPicPath = sourceClip.path;
            currentDraft.showTime = System.currentTimeMillis();
            currentDraft.previewProjectDatabase = previewProjectDatabase;

            //草稿箱添加版本号
            currentDraft.versionCode = DeviceUtil.getVersionCode(context);

            ret = saveDraftFile(currentDraft);
            if (ret) {
                this.database.updateDraftRecord(currentDraft);
            } else {
                if (verbose) {
                    ((VideoEditorApplication) context.getApplicationContext()).showSaveFailedToast();
                }
            }
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Keeps only clips whose file exists. A non-append clip gets its position in the original list
     * as its index, e.g. clips a, missing b and c give a index 0 and c index 2. Sound and voice
     * lists are filtered the same way. If no clip survives, the draft file is deleted and null
     * returned. A null or empty clip list returns null without deleting anything. A null argument,
     * or one without a media database, comes back unchanged.
     */
    public DraftBoxEntity pruneMissingClips(DraftBoxEntity d) {
        if(d != null) {
            MediaDatabase newPreviewProjectDatabase = d.getMediaDatabase();
            if (newPreviewProjectDatabase != null) {
                ArrayList<MediaClip> newClipList = newPreviewProjectDatabase.getClipArray();
                ArrayList<MediaClip> truePrjClipList = new ArrayList<MediaClip>();
                if (newClipList != null && newClipList.size() > 0) {
                    for(int i = 0; i < newClipList.size(); i++) {
                        MediaClip clip = newClipList.get(i);
                        if (FileUtil.exists(clip.path)) {
                            if (!clip.isAppendClip) {
                                clip.index = i;
                            }
                            truePrjClipList.add(clip);
                        }
                    }
                    if (newPreviewProjectDatabase.getSoundList() != null) {
                        ArrayList<SoundEntity> list = new ArrayList<SoundEntity>();
                        for (SoundEntity soundEntity : newPreviewProjectDatabase.getSoundList()) {
                            if (FileUtil.exists(soundEntity.path)) {
                                list.add(soundEntity);
                            }
                        }
                        newPreviewProjectDatabase.setSoundList(list);
                    }
                    if (newPreviewProjectDatabase.getVoiceList() != null) {
                        ArrayList<SoundEntity> list = new ArrayList<SoundEntity>();
                        for (SoundEntity soundEntity : newPreviewProjectDatabase.getVoiceList()) {
                            if (FileUtil.exists(soundEntity.path)) {
                                list.add(soundEntity);
                            }
                        }
                        newPreviewProjectDatabase.setVoiceList(list);
                    }
                    if (truePrjClipList.size() == 0) {
                        FileUtil.deleteFile(d.filePath);
                        return null;
                    } else {
                        newPreviewProjectDatabase.setClipArray(truePrjClipList);
                    }
                } else {
                    return null;
                }
            }
        }
        return d;
    }

    /**
     * The row is deleted before the file, and the result reflects only the file deletion. An
     * exception gives false, possibly after the row is already gone.
     */
    public boolean deleteDraft(DraftBoxEntity d) {
        boolean deleted = false;
        if (d == null) {
            return false;
        }
        try {
            this.database.deleteDraftById(d.draftId);
            deleted = FileUtil.deleteFile(d.filePath);
        } catch (Exception e) {
            e.printStackTrace();
            deleted = false;
        }
        return deleted;
    }

    /**
     * After a finished export the draft that was being edited is deleted (file and row).
     */
    public void deleteDraftBoxAfterExport() {
        if (currentDraft != null) {
            deleteDraft(currentDraft);
            // Clearing here makes the next updateDraft start a new draft instead of writing to the
            // deleted one.
            clearCurrentDraft();
        }
    }

    /**
     * The whole entity becomes Gson JSON, and its UTF-8 bytes go through an ObjectOutputStream
     * over a truncating FileOutputStream. The ObjectOutputStream writes its stream header first,
     * so the file must be read back through an ObjectInputStream, as loadDraft does. Any exception
     * is logged and gives false.
     */
    private boolean saveDraftFile(DraftBoxEntity draft) {
        boolean saved = false;
        if (draft == null) {
            return false;
        }
        try {
            long saveDraftBoxDataFullPathJsonStartTime = System.currentTimeMillis();
            FileOutputStream out = new FileOutputStream(draft.filePath,
                    false);
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(out);
            String gsonString = gson.toJson(draft);
            objectOutputStream.write(gsonString.getBytes("UTF-8"));
            out.flush();
            objectOutputStream.close();
            out.close();
            long saveDraftBoxDataFullPathJsonEndTime = System
                    .currentTimeMillis();
            LogUtil.info("DraftBoxEntity",
                    "saveDraftBoxDataFullPathJson: "
                            + (saveDraftBoxDataFullPathJsonEndTime - saveDraftBoxDataFullPathJsonStartTime));
            saved = true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return saved;
    }

    /**
     * A null or nonexistent path gives null. The ObjectInputStream consumes the header written by
     * saveDraftFile, StreamUtil.readString supplies the JSON and Gson maps it onto a
     * DraftBoxEntity. Any failure is logged and returns null. No clip files are checked here.
     */
    public DraftBoxEntity loadDraft(String filePath) {
        if (filePath == null || !(new File(filePath)).exists()) {
            return null;
        }

        DraftBoxEntity d = null;
        try {
            long getDraftBoxDataFullPathJsonStartTime = System
                    .currentTimeMillis();
            FileInputStream in = new FileInputStream(filePath);
            ObjectInputStream objectInputStream = new ObjectInputStream(in);
            String jsonString = com.obsavel.videoeditor.stream.StreamUtil
                    .readString(objectInputStream);
            // For a non-generic class like DraftBoxEntity, this Type is simply that class.
            Type type = new TypeToken<DraftBoxEntity>() {
            }.getType();
            d = gson.fromJson(jsonString, type);
            objectInputStream.close();
            in.close();
            LogUtil.info("DraftBoxEntity", filePath);
            long getDraftBoxDataFullPathJsonEndTime = System
                    .currentTimeMillis();
            LogUtil.info("DraftBoxEntity",
                    "getDraftBoxDataFullPathJson: "
                            + (getDraftBoxDataFullPathJsonEndTime - getDraftBoxDataFullPathJsonStartTime));

        } catch (Exception e) {
            e.printStackTrace();

        }
        return d;
    }


    /**
     * Applies the same pruning as pruneMissingClips to a freshly loaded draft, deleting filePath
     * when no clip survives. It then resets the cover to the first surviving clip so the list
     * shows a file that exists.
     */
    public DraftBoxEntity loadValidDraft(String filePath) {
        DraftBoxEntity draft = loadDraft(filePath);
        if (draft != null) {
            MediaDatabase dataBase = draft.getMediaDatabase();
            if (dataBase != null) {
                //将文件不存在ClipArray的进行剔除
                ArrayList<MediaClip> newClipList = dataBase.getClipArray();
                ArrayList<MediaClip> truePrjClipList = new ArrayList<MediaClip>();
                if (newClipList != null && newClipList.size() > 0) {
                    for (int i = 0; i < newClipList.size(); i++) {
                        MediaClip clip = newClipList.get(i);
                        if (FileUtil.exists(clip.path)) {
                            if (!clip.isAppendClip) {
                                clip.index = i;
                            }
                            truePrjClipList.add(clip);
                        }
                    }
                    if (dataBase.getSoundList() != null) {
                        ArrayList<SoundEntity> list = new ArrayList<SoundEntity>();
                        for (SoundEntity soundEntity : dataBase.getSoundList()) {
                            if (FileUtil.exists(soundEntity.path)) {
                                list.add(soundEntity);
                            }
                        }
                        dataBase.setSoundList(list);
                    }
                    if (dataBase.getVoiceList() != null) {
                        ArrayList<SoundEntity> list = new ArrayList<SoundEntity>();
                        for (SoundEntity soundEntity : dataBase.getVoiceList()) {
                            if (FileUtil.exists(soundEntity.path)) {
                                list.add(soundEntity);
                            }
                        }
                        dataBase.setVoiceList(list);
                    }
                    if (truePrjClipList.size() == 0) {
                        // delete the draft file
                        FileUtil.deleteFile(filePath);
                        return null;
                    } else {
                        dataBase.setClipArray(truePrjClipList);
                    }

                } else {
                    return null;
                }
            }
            //如果第一段被删除恢复草稿箱页面展示图片保持一致
            draft.showPicPath = dataBase.getClipArray().get(0).path;
        }

        return draft;
    }

    /**
     * Runs only when the table is empty. It lists the draft folder, keeps .xprj files, loads each
     * with missing clips pruned and inserts it with its stored draftId, where 0 lets the table
     * pick. Unreadable files and files with no clips left are skipped, and all errors are only
     * logged.
     */
    public void rebuildDraftDatabase() {
        try {
            if (this.database.getDraftCount() == 0) {
                List<String> draftPathList = listDraftFiles();
                retainDraftFilesOnly(draftPathList);
                for (String draftPath : draftPathList) {
                    try {
                        DraftBoxEntity draft = loadValidDraft(draftPath);
                        if (draft == null) {
                            continue;
                        }
                        this.database.insertDraft(draft);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Of the two lists FileUtil.listFiles fills, only the first is returned; draftPathList is
     * discarded.
     */
    private List<String> listDraftFiles() {
        ArrayList<String> draftPathList = new ArrayList<String>();
        ArrayList<String> tempPathList = new ArrayList<String>();
        FileUtil.listFiles(tempPathList, draftPathList, getDraftDirPath(), true);
        return tempPathList;
    }

    /**
     * Removes entries in place through the iterator, so the caller's list shrinks, e.g. a.xprj and
     * b.jpg leave only a.xprj.
     */
    private void retainDraftFilesOnly(List<String> filePathList) {
        if (filePathList == null || filePathList.size() <= 0) {
            return;
        }
        Iterator<String> it = filePathList.iterator();
        while (it.hasNext()) {
            if (!it.next().endsWith(".xprj")) {
                it.remove();
            }
        }
    }

    /**
     * A direct pass-through: no pruning or file checks, and exceptions reach the caller, unlike
     * getDraftCount.
     */
    public List<DraftBoxEntity> listDrafts(int offset, int numberPerPage) {
        return this.database.queryDrafts(offset, numberPerPage);
    }

    /**
     * Any database failure is reported as a count of 0.
     */
    public int getDraftCount() {
        try {
            return this.database.getDraftCount();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
