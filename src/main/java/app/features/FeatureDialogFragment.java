/*
 * Reads a NewFeature from the arguments and fills the dialog layout with its icon, texts and theme
 * colours. The button click goes through onActionClick, which closes the dialog and passes on the
 * feature's action.
 */
package app.features;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import by.dalviria.android.R;
import by.dalviria.android.fragment.features.NewFeature;

/**
 * Help pop-up presenting one feature: icon, title, optional summary and a button that hands the
 * feature's action to the target fragment, or else to the activity, through Listener.resolve.
 */
public class FeatureDialogFragment extends DialogFragment {

    public interface Listener {
        void resolve(String action);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The feature must be passed under feature.key; requireArguments throws
        // IllegalStateException when no arguments are set.
        NewFeature feature = requireArguments().getParcelable("feature.key");
        View view = inflater.inflate(R.layout.dialog_feature, container, false);
        TypedValue icon = new TypedValue();
        // getIconRes is a theme attribute, not a drawable; resolving it through the theme gives
        // the resource id of the current theme's icon.
        requireContext().getTheme().resolveAttribute(feature.getIconRes(), icon, true);
        ((ImageView) view.findViewById(R.id.icon)).setImageResource(icon.resourceId);
        TextView title = view.findViewById(R.id.title);
        title.setText(feature.getTitleRes());
        TextView summary = view.findViewById(R.id.summary);
        // Background and text take the theme's colours, as the list rows do.
        TypedValue color = new TypedValue();
        // One TypedValue serves both lookups, so the background is set before the second resolve
        // overwrites data.
        requireContext().getTheme().resolveAttribute(R.attr.tutSwipeRefreshBackground, color, true);
        view.setBackgroundColor(color.data);
        requireContext().getTheme().resolveAttribute(R.attr.tutPrimaryTextColor, color, true);
        title.setTextColor(color.data);
        summary.setTextColor(color.data);
        // A summary resource of 0 means there is none, and the field is hidden.
        if (feature.getSummaryRes() != 0) {
            summary.setText(feature.getSummaryRes());
        } else {
            summary.setVisibility(View.GONE);
        }
        TextView action = view.findViewById(R.id.apply);
        action.setText(feature.getActionTitleRes());
        action.setOnClickListener(v -> onActionClick(feature));
        return view;
    }

    private void onActionClick(NewFeature feature) {
        Fragment target = getTargetFragment();
        Listener listener = target instanceof Listener ? (Listener) target
                : getActivity() instanceof Listener ? (Listener) getActivity() : null;
        // The dialog is dismissed before the listener runs, and also when no listener is found, in
        // which case the action is dropped; dismissAllowingStateLoss works even after the state is
        // saved.
        dismissAllowingStateLoss();
        if (listener != null) {
            listener.resolve(feature.getAction());
        }
    }
}
