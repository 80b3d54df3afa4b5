/*
 * Shows a list of fonts for selection. updateFonts refills the name list and reloads every
 * FontItem from FontSdk. getView matches each name to a font through Md5Util.md5 of the font's
 * path, shows the font's name in its own typeface, and turns the special name "more_font" into a
 * button that opens the font category. setSelectedPosition marks one row with a background image.
 * applyTypeface uses the font file when it is on disk and otherwise asks FontSdk to load it,
 * checking the text view's tag on return so a recycled row is not given the wrong typeface.
 */
package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.videomaker.videomusic.R;
import com.torberio.fontsdk.FontSdk;
import com.torberio.fontsdk.model.FontItem;
import com.torberio.fontsdk.callback.FontListener;
import com.obsavel.videoeditor.activity.ActivityLauncher;
import com.obsavel.videoeditor.util.Md5Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * MyFontAdapter 为 ListView 中的选项适配器。
 */

public class MyFontAdapter extends BaseAdapter {

    private PopupWindow popupWindow;
    private List<String> fontNames;
    private List<FontItem> fonts;
    private final Context context;
    /**
     * -1 means no row is highlighted.
     */
    private int selectedPosition = -1;
    /**
     * The screen width given to the constructor; each row's image, button and text take this
     * width.
     */
    private int itemWidth;
    private FontSdk fontManager;

    public MyFontAdapter(Context context, int screenWidth, PopupWindow popupWindow) {
        this.context = context;
        this.itemWidth = screenWidth;
        this.popupWindow = popupWindow;
        fontManager = FontSdk.getInstance();
        fontNames = new ArrayList<String>();
        fonts = new ArrayList<FontItem>();
    }

    @Override
    public int getCount() {
        return fontNames != null ? fontNames.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getFontName(position);
    }

    public String getFontName(int position) {
        return fontNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Redraws so the highlight moves; any value outside the rows, such as -1, clears it.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;

        notifyDataSetChanged();
    }

    /**
     * The font list is refilled from the manager each call; names are cleared first. An empty or
     * null argument leaves the adapter empty.
     */
    public void updateFonts(List<String> myFontNames) {
        if (this.fonts != null) {
            this.fonts.clear();
            this.fonts.addAll(fontManager.getAllFonts());
        }
        if (this.fontNames != null) {
            this.fontNames.clear();
        }
        if (myFontNames != null && myFontNames.size() > 0) {
            this.fontNames.addAll(myFontNames);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are recycled: the holder is kept in the row's tag, and the layout params are set
        // only when a row is first made.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_my_font, null);
            holder.backgroundImage = (ImageView) convertView.findViewById(R.id.itemImageBack);
            holder.addMoreButton = (Button) convertView.findViewById(R.id.btn_add_more_font);
            // One params object is shared by the image, button and text, so all three are the
            // given width, as tall as the font-item dimen, and centred.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(itemWidth, context.getResources()
                    .getDimensionPixelSize(R.dimen.pop_config_text_font_item_height));
            params.gravity = Gravity.CENTER;
            holder.backgroundImage.setLayoutParams(params);
            holder.addMoreButton.setLayoutParams(params);

            holder.typeText = (TextView) convertView.findViewById(R.id.itemType);
            holder.typeText.setLayoutParams(params);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.backgroundImage.setTag(position);

        String fontName = fontNames.get(position);
        // "more_font" is a marker name, not a font: it shows the add button in place of the text.
        if (fontName.equals("more_font")) {
            holder.addMoreButton.setVisibility(View.VISIBLE);
            holder.addMoreButton.setTag("btn_add_more_font");
            holder.typeText.setVisibility(View.GONE);
        } else {
            // If no font matches, the text and typeface are left as they were, which on a recycled
            // row means the previous row's.
            FontItem font = null;
            // Names are matched to fonts by the hash of each font's file (the key getMyFonts
            // gives); if several match, the last one wins.
            for (int i = 0; i < fonts.size(); i++) {
                if (Md5Util.md5(fonts.get(i).getZhLocalPath()).equals(fontName)) {
                    font = fonts.get(i);
                }
            }
            holder.addMoreButton.setVisibility(View.GONE);
            holder.typeText.setVisibility(View.VISIBLE);
            if (font != null) {
                String fontTypeName = font.getFontName();
                holder.typeText.setText(fontTypeName);
                applyTypeface(font, holder.typeText);
            }
        }

        // Set on every bind, though the button is only visible on the marker row. It opens the
        // material category screen at index 4 with the font title.
        holder.addMoreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putInt("categoryIndex", 4);
                bundle.putString("categoryTitle", context.getString(R.string.material_category_font));
                ActivityLauncher.openMaterialCategory(context, bundle);
            }
        });

        // Must run on every bind, since recycled rows keep the visibility from their last
        // position.
        if (position == selectedPosition) {
            holder.backgroundImage.setVisibility(View.VISIBLE);
        } else {
            holder.backgroundImage.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Returns true when the font file exists, even if loading it failed and the default typeface
     * was used. False means a load was requested and the typeface will arrive later.
     */
    protected boolean applyTypeface(final FontItem font, final TextView textView) {
        boolean ready = false;
        // The tag lets the load callback tell whether this view still belongs to this font.
        textView.setTag(font);

        // Uses getFontLocalPath, while getView matches names using getZhLocalPath.
        File file = new File(font.getFontLocalPath());
        if (file.exists()) {
            try {
                textView.setTypeface(Typeface.createFromFile(new File(font.getFontLocalPath())));
            } catch (Exception e) {
                e.printStackTrace();
                textView.setTypeface(Typeface.DEFAULT);
            }
            ready = true;
        }
        else {
            textView.setTypeface(Typeface.DEFAULT);
            // 字体文件不存在时先用默认字体，加载完成后重新设置
            FontListener fontListener = new FontListener() {
                @Override
                public void onFontReady(String fontName, String localPath) {
                }

                @Override
                public void onTypefaceLoaded(String fontName, Typeface typeface) {
                    // Applies the loaded typeface only if the text view still shows this font.
                    if (textView.getTag() == font && typeface != null) {
                        textView.setTypeface(typeface);
                    }
                }
            };
            // onFontReady is empty; only onTypefaceLoaded changes the view.
            FontSdk.getInstance().fetchThumbnail(fontListener, font);
        }

        return ready;
    }

    class ViewHolder {
        public ImageView backgroundImage;
        public Button addMoreButton;
        public TextView typeText;
    }
}
