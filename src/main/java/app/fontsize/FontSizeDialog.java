/*
 * Builds an alert dialog around a list layout. It has a cancel button that only dismisses, and an
 * OptionsAdapter over every FontSize value. The option click closes the dialog before forwarding
 * the chosen size.
 */
package app.fontsize;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Consumer;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.settings3.OptionsAdapter;
import by.dalviria.android.R;

/**
 * Lists the font sizes with the stored one checked. Picking one stores it, closes the dialog and
 * hands the size to onChanged.
 */
public class FontSizeDialog {

    public static void show(FragmentActivity activity, Context context, Consumer<FontSize> onChanged) {
        // Inflated without a parent, since the dialog attaches the view itself.
        View dialogView = LayoutInflater.from(context).inflate(R.layout.view_selectable_setting, null);
        ((TextView) dialogView.findViewById(R.id.title)).setText(R.string.title_font_settings);
        AlertDialog dialog = new AlertDialog.Builder(activity).setView(dialogView).create();
        dialogView.findViewById(R.id.cancel).setOnClickListener(v -> dialog.dismiss());
        RecyclerView list = dialogView.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        // OptionsAdapter applies the size and refreshes its rows before calling this, so onChanged
        // gets a size that is already applied.
        list.setAdapter(new OptionsAdapter<>(context, FontSize.values(), size -> {
            dialog.dismiss();
            onChanged.accept(size);
        }));
        dialog.show();
    }
}
