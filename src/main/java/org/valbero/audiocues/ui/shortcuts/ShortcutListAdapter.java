/*
 * Shows each KeyboardShortcut as one list row with its action label and its keystroke label, using
 * view binding. Rows are inflated when there is none to reuse and re-bound when Android hands back
 * a recycled view. A tap on a row passes that row's shortcut to the hosting context, which must
 * implement ShortcutListListener.
 */
package org.valbero.audiocues.ui.shortcuts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Objects;

import org.valbero.audiocues.R;
import org.valbero.audiocues.databinding.ShortcutListItemBinding;
import org.valbero.audiocues.model.KeyboardShortcut;

public class ShortcutListAdapter extends ArrayAdapter<KeyboardShortcut> {

    private final Context mContext;
    private final List<KeyboardShortcut> mShortcuts;
    /**
     * Holds the binding of the row most recently returned by getView; every call replaces it, so
     * it is only meaningful within a single call.
     */
    private ShortcutListItemBinding binding;


    public ShortcutListAdapter(@NonNull Context context, @NonNull List<KeyboardShortcut> objects) {
        super(context, R.layout.shortcut_list_item, objects);
        mContext = context;
        mShortcuts = objects;
    }

    @SuppressLint({"ViewHolder"})
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater =
                    (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                binding = ShortcutListItemBinding.inflate(inflater);
                convertView = binding.getRoot();
            }
        } else {
            // A recycled row is re-attached to a binding instead of being inflated again, which
            // keeps scrolling cheap.
            binding = ShortcutListItemBinding.bind(convertView);
        }
        final KeyboardShortcut shortcut = mShortcuts.get(position);
        binding.tvAction.setText(shortcut.getActionLabel());
        binding.tvKeystroke.setText(shortcut.getKeystrokeLabel());
        // The cast requires the adapter's context to implement ShortcutListListener, or a tap
        // throws ClassCastException; the lambda captures this position's shortcut, so a recycled
        // row gets a fresh listener on each bind.
        binding.getRoot().setOnClickListener(v -> ((ShortcutListListener) mContext).onEditButtonClick(shortcut));
        return Objects.requireNonNull(convertView);
    }

    public interface ShortcutListListener {
        void onEditButtonClick(KeyboardShortcut shortcut);
    }
}
