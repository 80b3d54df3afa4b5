/*
 * Static helpers that show an action menu for an exported video, audio or picture file and carry
 * out the chosen action. Each menu lists strings from a resource array through StringListAdapter.
 * It maps the tapped position to playing, editing, sharing, deleting or renaming the file, or
 * showing its details, and then dismisses. Delete and rename report back through the caller's
 * Handler: a delete sends what 2 with the list index, and a successful rename sends what 1 with a
 * map of index, new name and new path. The rename input lives in a static field shared by all
 * rename dialogs.
 */
package com.obsavel.videoeditor.tool;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.EditorActivity;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.util.DialogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.dradelor.videoeditor.database.MediaDatabase;

/**
 * 分享对话框
 */
public class ShareDialogs {
    /**
     * Static, so opening a new rename dialog replaces the field that an earlier dialog's confirm
     * button reads.
     */
    private static EditText renameInput = null;

    /**
     * The switch follows the order of the video_dialog_message array: 0 play, 1 edit, 2 share, 3
     * delete, 4 rename, 5 details; other positions only dismiss. The activity argument is what the
     * share action receives.
     */
    public static void showVideoShareDialog(final Context context, final String path,
                                            final Handler handler, final int index, final Activity activity) {
        final Dialog dialog = new Dialog(context, R.style.Transparent);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.export_share_dialog);

        ListView listView = (ListView) window.findViewById(R.id.export_share_listview);

        StringListAdapter adapter;
        String[] strings = context.getResources().getStringArray(R.array.video_dialog_message);
        adapter = new StringListAdapter(strings, context);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse("file://" + path), "video/*");
                        context.startActivity(intent);
                        LogUtil.debug("cxs", "播放=file://" + path);
                        break;

                    case 1:
                        // Builds a new MediaDatabase under the output directory, creating the
                        // directory if it is missing, and adds this file as its clip.
                        String rootPath = VideoEditorApplication.getOutputDirectory();
                        String projectName = VideoEditorApplication.getTempDir();
                        File rootFile = new File(rootPath);
                        if (!rootFile.exists()) {
                            rootFile.mkdirs();
                        }
                        MediaDatabase project = new MediaDatabase(rootPath, projectName);
                        // A result of 1 shows the too-big message and 2 the unrecognised-format
                        // message; both return before dialog.dismiss, so the menu stays open. Any
                        // other value opens the editor.
                        int faultValue = project.addClip(path);
                        if (faultValue == 1) {
                            ToastUtil.show(context.getResources().getString(R.string.too_big_video),
                                    -1, 1);
                            return;
                        } else if (faultValue == 2) {
                            ToastUtil.show(context.getResources().getString(R.string.unregnizeformat),
                                    -1, 1);
                            return;
                        } else {
                            Intent editIntent = new Intent(context, EditorActivity.class);
                            Bundle bundle = new Bundle();
                            // The project is passed to EditorActivity as a serializable extra,
                            // together with a one-item playlist holding the path and a selected
                            // index of 0.
                            bundle.putSerializable("serializableImgData", project);
                            editIntent.putExtras(bundle);
                            ArrayList<String> list = new ArrayList<>();
                            list.add(path);
                            editIntent.putExtra("selected", 0);
                            editIntent.putExtra("playlist", list);
                            context.startActivity(editIntent);
                        }
                        break;

                    case 2:
                        Tools.shareVideo(path, activity);
                        break;

                    case 3:
                        confirmDelete(path, context, index, handler);
                        break;
                    case 4:
                        showRenameDialog(context, path, index, handler);
                        break;
                    case 5:
                        showFileDetails(context, path);
                        break;
                    default:
                        break;
                }
                // Reached for every position except the two failed-edit cases, which return early.
                dialog.dismiss();
            }
        });
    }

    /**
     * Same flow as the video menu with the audio_dialog_message order: 0 play, 1 share, 2 delete,
     * 3 rename, 4 details. There is no edit action, and sharing casts context to Activity, so the
     * context must be an Activity.
     */
    public static void showAudioShareDialog(final Context context, final String path, final Handler handler, final int index) {

        final Dialog dialog = new Dialog(context, R.style.Transparent);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.export_share_dialog);

        ListView listView = (ListView) window.findViewById(R.id.export_share_listview);

        StringListAdapter adapter;
        String[] strings = context.getResources().getStringArray(R.array.audio_dialog_message);
        adapter = new StringListAdapter(strings, context);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                switch (position) {
                    case 0:
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse("file://" + path), "audio/*");
                        context.startActivity(intent);
                        break;
                    case 1:
                        Tools.shareVideo(path, (Activity) context);
                        break;
                    case 2:
                        confirmDelete(path, context, index, handler);
                        break;
                    case 3:
                        showRenameDialog(context, path, index, handler);
                        break;
                    case 4:
                        showFileDetails(context, path);
                        break;
                    default:
                        break;

                }
                dialog.dismiss();
            }
        });

    }

    public static void showPictureShareDialog(final Context context, final String path, final Handler handler, final int index) {

        final Dialog dialog = new Dialog(context, R.style.Transparent);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.export_share_dialog);

        ListView listView = (ListView) window.findViewById(R.id.export_share_listview);

        StringListAdapter adapter;
        String[] strings = context.getResources().getStringArray(R.array.picture_dialog_message);
        adapter = new StringListAdapter(strings, context);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                switch (position) {
                    case 0:
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse("file://" + path), "image/*");
                        context.startActivity(intent);
                        break;
                    case 1:
                        Tools.shareVideo(path, (Activity) context);
                        break;
                    case 2:
                        confirmDelete(path, context, index, handler);
                        break;
                    case 3:
                        showRenameDialog(context, path, index, handler);
                        break;
                    case 4:
                        showFileDetails(context, path);
                        break;
                    default:
                        break;
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Adapter over a fixed string array whose item ids are simply the positions.
     */
    public static class StringListAdapter extends BaseAdapter {

        private final String[] items;
        private final Context context;

        public StringListAdapter(String[] items, Context context) {
            this.context = context;
            this.items = items;
        }

        @Override
        public final int getCount() {
            return items.length;
        }

        @Override
        public final Object getItem(int position) {
            return items[position];
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView with a view holder, so findViewById runs only once per inflated row;
         * each call then just resets the label text.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder = null;
            if (convertView == null) {
                holder = new ItemViewHolder();
                convertView = View.inflate(context, R.layout.export_share_dialog_item, null);
                holder.label = (TextView) convertView.findViewById(R.id.share_item_name);

                convertView.setTag(holder);

            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }

            String item = items[position];
            holder.label.setText(item);
            return convertView;
        }

        class ItemViewHolder {
            TextView label;
        }
    }

    /**
     * Shows the file name from Tools.getFileName and the full path, one per line, in a tip dialog
     * whose click listener is empty.
     */
    public static void showFileDetails(Context context, String filePath) {

        StringBuffer buffer = new StringBuffer();
        buffer.append(context.getString(R.string.file_name)).append(Tools.getFileName(filePath) + "\n");
        buffer.append(context.getString(R.string.file_path)).append(filePath + "\n");

        DialogUtils.showTipDialog(context, context.getString(R.string.detail), buffer.toString(), true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * index is not used here except to pass it through in the handler message.
     */
    public static void confirmDelete(final String path, final Context context, final int index, final Handler handler) {
        final File file = new File(path);
        // Writability is checked before asking, so a read-only file shows the no_write toast with
        // no confirmation.
        boolean canWrite = file.canWrite();
        if (!canWrite) {
            ToastUtil.show(context.getResources().getString(
                    R.string.no_write), -1, 1);
            return;
        }
        DialogUtils.showTipDialog(context, context.getString(R.string.sure_delete), context.getString(R.string.sure_delete_file), true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion runs on a new thread; sendMessage hands the result to the handler's own
                // thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Message 2 carries the index as an Integer and is sent whenever the file
                        // existed, whatever delete returned.
                        if (file.exists()) {
                            file.delete();
                            Message message = new Message();
                            message.what = 2;
                            message.obj = index;
                            handler.sendMessage(message);
                        }

                    }
                }).start();
            }
        });
    }

    /**
     * Does nothing when the file no longer exists; otherwise the input is prefilled with
     * Tools.getFileName of the path.
     */
    private static void showRenameDialog(final Context context, final String filePath, final int index, final Handler handler) {
        final File file = new File(filePath);
        if (file.exists()) {
            // initiate dialog
            View mView = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.dialog_common_input, null);

            final Dialog dialog = new Dialog(context, R.style.Transparent);
            dialog.setContentView(mView);
            TextView titleTV = (TextView) dialog.findViewById(R.id.tv_title);
            TextView contentTV = (TextView) dialog.findViewById(R.id.tv_content);
            titleTV.setText(R.string.rename);
            contentTV.setVisibility(View.GONE);
            renameInput = (EditText) dialog.findViewById(R.id.et_input);
            renameInput.setText(Tools.getFileName(filePath));

            Button confirm = (Button) dialog.findViewById(R.id.bt_dialog_ok);
            confirm.setText(R.string.sure);
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Writability is checked when the user confirms, not when the dialog opens.
                    boolean canWrite = file.canWrite();
                    if (canWrite) {
                        // Whitespace-only input counts as empty, but a non-empty name is used
                        // untrimmed.
                        if (!renameInput.getText().toString().trim().equals("")) {
                            String newFile = null;
                            File f = null;
                            boolean change = false;
                            String ext;
                            // pre keeps the directory including its trailing slash; ext starts at
                            // the last dot of the whole path and includes the dot.
                            String pre = filePath.substring(0, filePath.lastIndexOf("/") + 1);
                            // 重命名不能改变文件扩展名
                            ext = filePath.substring(filePath.lastIndexOf("."));
                            // The extension is appended only when the typed name lacks it: for
                            // /dir/a.mp4, typing b and typing b.mp4 both give /dir/b.mp4.
                            if (renameInput.getText().toString().endsWith(ext)) {
                                newFile = pre + renameInput.getText().toString();
                            } else {
                                newFile = pre + renameInput.getText().toString() + ext;
                            }
                            f = new File(newFile);
                            // Renames only if no file has the target name or the target is the
                            // same file; otherwise renameTo is never called and the failure toast
                            // shows.
                            change = (!f.exists() || f.equals(file)) && file.renameTo(f);
                            if (change) {
                                // The name sent in the message is the text as typed, which may
                                // lack the extension that newFile carries.
                                String newName = renameInput.getText().toString();
                                Message msg = new Message();
                                msg.what = 1;
                                Map<String, String> map = new HashMap<String, String>();
                                // The map holds only strings, so the index goes in as its decimal
                                // text.
                                map.put("index", Integer.toString(index));
                                map.put("name", newName);
                                map.put("path", newFile);
                                msg.obj = map;
                                handler.sendMessage(msg);
                                ToastUtil.show(context.getResources().getString(R.string.rename_success) + " " + newFile,
                                        -1, 1);
                            } else {
                                ToastUtil.show(context.getResources().getString(R.string.rename_fail),
                                        -1, 1);
                            }
                        } else {
                            ToastUtil.show(context.getResources().getString(R.string.input_cannot_empty),
                                    -1, 1);
                        }
                    } else {
                        ToastUtil.show(context.getResources().getString(R.string.no_write),
                                -1,
                                1);
                    }
                }
            });
            Button cancel = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
            cancel.setText(R.string.cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
