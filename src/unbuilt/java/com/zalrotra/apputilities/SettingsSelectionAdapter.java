/*
 * Adapter for a list of saved settings files. Each row shows a SettingsFileOption's name, an icon
 * whose clicks go to a shared listener, and a delete button that opens a confirmation dialog
 * handled by DeleteConfirmListener. Rows are recycled through ViewHolder tags. The constructor
 * sets none of mActivity, mData or iconClickListener, so callers must assign them before the list
 * is drawn. getItem and getView read mData rather than the list given to the superclass.
 */
package com.zalrotra.apputilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.callbacks.DeleteConfirmListener;
import app.callbacks.SwitchClickListener;

import com.zalrotra.utilities.SettingsFileOption;

import java.util.List;

public class SettingsSelectionAdapter extends ArrayAdapter {

    public static final int DEFAULT_POSITION = 0;

    public Activity mActivity;
    public List mData;

    public SwitchClickListener iconClickListener;

    public SettingsSelectionAdapter(Context context, int layoutResourceId, List list) {
        super(context, layoutResourceId, list);
    }

    public static class ViewHolder {
        public TextView titleView;
        public ImageView iconView;
    }

    public final void showConfirmDialog(Context context, String settingsFile) {
        DeleteConfirmListener dialogClickListener = new DeleteConfirmListener(this, context,
                1, settingsFile);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The file name fills the placeholder of the confirmation string, and one listener is
        // attached to both buttons.
        builder.setMessage(String.format(context.getResources().getString(
                R.string.plugin_confirm_delete_settings_file), settingsFile))
                .setPositiveButton(context.getResources().getString(
                        R.string.plugin_delete_settings_file),
                        dialogClickListener)
                .setNegativeButton(context.getResources().getString(
                        R.string.plugin_cancel_delete_settings_file),
                        dialogClickListener).show();
    }

    @Override
    public final Object getItem(int position) {
        // Every element of mData must be a SettingsFileOption, or this cast throws
        // ClassCastException.
        return (SettingsFileOption) mData.get(position);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;

        // Inflation and the delete click wiring happen only for new rows; recycled rows reuse the
        // holder stored in their tag.
        if (row == null) {
            int rowId;
            rowId = R.layout.row_settings_file;
            LayoutInflater inflater = this.mActivity.getLayoutInflater();
            row = inflater.inflate(rowId, null, true);

            holder = new ViewHolder();
            holder.titleView = row.findViewById(R.id.tv1);
            holder.iconView = row.findViewById(R.id.img);
            final ImageView iv2 = row.findViewById(R.id.del);
            final ViewHolder rowHolder = holder;
            iv2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The name is read from the title view at click time, so a recycled row acts
                    // on the file it currently shows.
                    showConfirmDialog(mActivity, rowHolder.titleView.getText().toString());
                }
            });
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        SettingsFileOption file = (SettingsFileOption) mData.get(position);
        // A null entry leaves a recycled row showing its previous text and tag.
        if (file != null) {
            String fileName = file.fileName;
            holder.titleView.setText(fileName);

            try {
                holder.iconView.setOnClickListener(iconClickListener);
                // The icon's tag carries the file name, so the shared iconClickListener receives a
                // view that identifies its file.
                holder.iconView.setTag(fileName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return row;
    }
}
