/*
 * Lists the user's fonts on a settings screen, with a remove action on each row. Each row's title
 * is drawn with the font file itself when it exists, or else with a thumbnail typeface fetched
 * from the shared font manager. Tapping the remove area opens a confirmation dialog. Confirming
 * removes the download, clears the application-wide font cache and drops the entry from the list
 * before refreshing the view.
 */
package com.obsavel.videoeditor.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.util.DialogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FontSettingAdapter extends BaseAdapter{
    private com.torberio.fontsdk.FontSdk fontManager;
    private Activity activity;
    private ArrayList<com.torberio.fontsdk.model.FontItem> fonts = new ArrayList<>();
    /**
     * Holds the last confirmation dialog shown, so a second tap cannot open another dialog while
     * one is still visible.
     */
    private Dialog removeDialog = null;
    

    public FontSettingAdapter(Activity activity){
        this.activity = activity;
        fontManager = com.torberio.fontsdk.FontSdk.getInstance();
    }

    @Override
    public int getCount(){
        return fonts !=null ? fonts.size() : 0;
    }

    @Override
    public Object getItem(int position){
        return fonts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public com.torberio.fontsdk.callback.MarkerListener defaultListener = new com.torberio.fontsdk.callback.MarkerListener() {
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SettingViewHolder holder = null;
        final com.torberio.fontsdk.model.FontItem font = fonts.get(position);

        if(convertView == null){
            holder = new SettingViewHolder();
            convertView = View.inflate(activity, R.layout.adapter_font_setting_list_item,null);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.removeLayout = (RelativeLayout) convertView.findViewById(R.id.rl_remove_font_setting_item);
            convertView.setTag(holder);
        }else {
            holder = (SettingViewHolder) convertView.getTag();
        }

        applyFont(font, holder.title);
        holder.removeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog opens only when none has been shown yet or the last one has been
                // dismissed.
                if(removeDialog == null || !removeDialog.isShowing()){
                    confirmRemove(position,font);
                } 
            }
        });
        holder.title.setText(font.getFontName()+"");
        return convertView;
    }

    private void confirmRemove(final int position, final com.torberio.fontsdk.model.FontItem font){
        // Returns without showing a dialog when the position is past the end of the list or the
        // font is null.
        if(fonts == null || position >= fonts.size() || font == null){
            return;
        }
        String msg = activity.getString(R.string.setting_remove_font);
        View.OnClickListener positive = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.torberio.fontsdk.FontSdk.getInstance().removeDownload(font);
                // Setting the shared cache to null makes other screens that read myFontsCache load
                // the fonts again.
                com.obsavel.videoeditor.VideoEditorApplication.myFontsCache = null;
                // The list can change between opening the dialog and confirming, so the index is
                // checked again before removal.
                if(position > -1 && position < fonts.size()){
                    fonts.remove(position);
                }
                notifyDataSetChanged();
            }
        };

        // showTipDialog returns the dialog it shows, which is kept so the open-dialog check in
        // getView can see it.
        removeDialog = DialogUtils.showTipDialog(activity, activity.getString(R.string.editor_exit_title),msg, true, positive);
    }

    /**
     * Same as the title font logic in the download list: use the file if present, else fetch the
     * thumbnail and show it on callback.
     */
    protected boolean applyFont(final com.torberio.fontsdk.model.FontItem font, final TextView textView) {
        // Tagging the view with the font lets the async thumbnail callback skip a view that has
        // since been recycled for another font.
        textView.setTag(font);
        File typefaceFile = new File(font.getFontLocalPath() );
        if (typefaceFile.exists()) {
            try {
                Typeface typeFace = Typeface.createFromFile(new File(font.getFontLocalPath() ));
                textView.setTypeface(typeFace);
                textView.setText(font.getFontName());
            } catch (Exception e) {
                e.printStackTrace();
                // A file that cannot be parsed as a typeface leaves the title in the default
                // typeface, and the method still returns true.
                textView.setTypeface(Typeface.DEFAULT);
                return true;
            }
            return true;
        } else {
            textView.setTypeface(Typeface.DEFAULT);
            // Fetched asynchronously; the title keeps the default typeface until the callback runs
            // and the tag still matches.
            com.torberio.fontsdk.FontSdk.getInstance().fetchThumbnail(new com.torberio.fontsdk.callback.FontListener(){
                @Override
                public void onTypefaceLoaded(String filepath, Typeface type) {
                    // Only the thumbnail was fetched; its typeface is applied while the text view
                    // still shows this font.
                    if (textView.getTag() == font && type != null) {
                        textView.setTypeface(type);
                    }
                }

                @Override
                public void onFontReady(String request, String filepath) {

                }
            },font);
            return false;
        }
    }

    /**
     * Appends without removing duplicates and ignores null or empty input; the caller must call
     * notifyDataSetChanged.
     */
    public void addFonts(List<com.torberio.fontsdk.model.FontItem> fonts) {
        if(fonts != null && fonts.size() > 0){
            this.fonts.addAll(fonts);
        }
    }

    public void clear() {
        fonts.clear();
    }

    class SettingViewHolder{
        TextView title;
        RelativeLayout removeLayout;
    }
}
