/*
 * Dialog that shows MenuItem2 entries in a grid and reports the tapped position to a
 * SelectionListener. Its views are looked up and wired in onCreate, so they stay null until the
 * dialog is first created. Tapping a cell calls onSelect with its position and then dismisses. The
 * left button calls onCancel(0) and then dismisses. The close button dismisses only while
 * selectedItem is null.
 */
package com.obsavel.videoeditor.tool;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.videomaker.videomusic.R;
import com.obsavel.videoeditor.adapter.GridDialogAdapter;

import java.util.ArrayList;

/**
 * 选取 对话框
 *
 */
public class GridSelectDialog extends AlertDialog implements android.view.View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Passed to the grid adapter in onCreate.
     */
    private ArrayList<MenuItem2> items;
    private Context context;
    private Button closeButton;

    private GridView gridView;
    private GridDialogAdapter gridAdapter;
    private Button leftButton;
    private RelativeLayout contentLayout;
    private RelativeLayout bottomLayout;
    private TextView titleView;
    private Object selectedItem = null;
    private Object extraItem = null;
    /**
     * May be null; both callbacks check it before calling.
     */
    private SelectionListener listener;
    private LayoutInflater inflater;

    public GridSelectDialog(Context context, ArrayList<MenuItem2> items, SelectionListener listener) {
        super(context, R.style.gridview_dialog);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The two checks are independent ifs, so a view matching both buttons would run both
        // branches.
        if (v.equals(leftButton)) {
            if (listener != null)
                listener.onCancel(0);
            dismiss();
        }

        if (v.equals(closeButton)) {
            if (selectedItem == null)
                dismiss();
        }
    }

    // initiate component
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gridview_dialog_grid);
        closeButton = (Button) findViewById(R.id.btn_dialog_close);
        gridView = (GridView) findViewById(R.id.gridview);
        leftButton = (Button) findViewById(R.id.com_dialog_btn_left);
        bottomLayout = (RelativeLayout) findViewById(R.id.dialog_bottom_layout);
        contentLayout = (RelativeLayout) findViewById(R.id.dialog_content);
        titleView = (TextView) findViewById(R.id.txt_dialog_title);
        closeButton.setOnClickListener(this);
        gridAdapter = new GridDialogAdapter(this, items);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(this);
        leftButton.setOnClickListener(this);
    }

    /**
     * Reports the position before dismissing, so the listener runs while the dialog is still
     * showing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null)
            listener.onSelect(position);
        dismiss();
    }

}
