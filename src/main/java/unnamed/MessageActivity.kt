/*
 * Base activity that shows Toasty messages styled by kind and hides the soft keyboard.
 */
package unnamed

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import es.dmoral.toasty.Toasty

/** Base of the app's screens: short messages by kind, and hiding the keyboard. */
open class MessageActivity : AppCompatActivity() {
    fun showMessage(message: String) = Toasty.normal(this, message).show()

    fun showError(message: String) = Toasty.error(this, message).show()

    fun showInfo(message: String) = Toasty.info(this, message).show()

    fun showSuccess(message: String) = Toasty.success(this, message).show()

    fun showWarning(message: String) = Toasty.warning(this, message).show()

    fun hideKeyboard(view: View) {
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
    }
}
