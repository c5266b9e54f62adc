/*
 * A settings row that pairs a text label with a SwitchCompat, inflated from a layout into this
 * FrameLayout. Tapping anywhere on the row flips the switch. Each change of the checked state,
 * whether from a row tap, the switch itself or setChecked, is passed to one optional
 * OnCheckedListener with the new value.
 */
package by.dalviria.android.fragment.preferences;

import by.dalviria.shared.widget.CheckableItem.OnCheckedListener;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import by.dalviria.android.R;

public class SwitchView extends FrameLayout {

    public TextView nameView;
    public SwitchCompat toggle;
    public OnCheckedListener checkedChangedListener;

    public SwitchView(Context context) {
        super(context);
        initView();
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Every constructor calls this. It must run before any other method because it fills nameView
     * and toggle, which the getters and setters dereference without null checks.
     */
    public final void initView() {
        inflate(getContext(), R.layout.list_item_switch_preference, this);
        nameView = (TextView) findViewById(R.id.namePreference);
        toggle = (SwitchCompat) findViewById(R.id.switchPreference);
        setOnClickListener(this::toggleChecked);
        toggle.setOnCheckedChangeListener(this::onCheckChanged);
    }

    public boolean isToggleChecked() {
        return toggle.isChecked();
    }

    public void setChecked(boolean checked) {
        toggle.setChecked(checked);
    }

    public void setCheckedChangedListener(OnCheckedListener checkedChangedListener) {
        this.checkedChangedListener = checkedChangedListener;
    }

    public void setText(int res) {
        nameView.setText(res);
    }

    public void setText(String text) {
        nameView.setText(text);
    }

    /**
     * Row click handler. It only flips the switch; the listener is reached through onCheckChanged,
     * so one tap notifies once rather than twice.
     */
    private void toggleChecked(View view) {
        toggle.setChecked(!toggle.isChecked());
    }

    private void onCheckChanged(CompoundButton compoundButton, boolean b) {
        notifyListener(b);
    }

    public final void notifyListener(boolean checked) {
        // The field is read once into a local so the null check and the call use the same listener
        // even if it is replaced in between.
        OnCheckedListener checkedChangedListener = this.checkedChangedListener;
        if (checkedChangedListener != null) {
            checkedChangedListener.onCheckedChanged(checked);
        }
    }

}
