package tpc.mobile.inspectores.buscapark.utils;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

/**
 * Diálogo donde se escribe la contraseña nueva; al aceptar se la pasa al listener de cambio
 * sin guardarla.
 */
public class ChangePassPreference extends EditTextPreference {

    public ChangePassPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // super is not called, so the text is never persisted. The listener's boolean return is
        // ignored, and cancelling sends nothing.
        if (positiveResult) {
            callChangeListener(getEditText().getText().toString());
        }
    }
}
