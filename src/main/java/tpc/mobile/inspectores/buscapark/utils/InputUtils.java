/*
 * Reads, tests and clears EditText contents, trimming surrounding whitespace so text of only
 * spaces counts as empty.
 */
package tpc.mobile.inspectores.buscapark.utils;

import android.widget.EditText;

public class InputUtils {

    public static String getText(EditText editText) {
        return editText.getText().toString().trim();
    }

    public static boolean isEmpty(EditText editText) {
        return getText(editText).length() == 0;
    }

    public static void clear(EditText editText) {
        editText.setText("");
    }
}
