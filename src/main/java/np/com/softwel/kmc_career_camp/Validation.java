/*
 * Static checks on form widgets: hasText rejects blank or whitespace-only text, and
 * checkValidSelectedItem rejects a missing selection or one whose text equals the given
 * placeholder.
 */
package np.com.softwel.kmc_career_camp;

import android.widget.EditText;
import android.widget.Spinner;

/**
 * The field checks that MainActivity.check_validation runs.
 */
public class Validation {

    /**
     * True when the field holds something besides white space.
     */
    public static boolean hasText(EditText editText) {
        return editText.getText().toString().trim().length() > 0;
    }

    /**
     * True when the spinner shows a real choice rather than its placeholder, such as "Select".
     */
    public static boolean checkValidSelectedItem(Spinner spinner, String placeholder) {
        Object item = spinner.getSelectedItem();
        // The comparison uses the item's toString, so the placeholder must match the shown text
        // exactly.
        return item != null && !item.toString().equals(placeholder);
    }
}
