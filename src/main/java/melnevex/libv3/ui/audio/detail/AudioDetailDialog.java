package melnevex.libv3.ui.audio.detail;

import android.support.v4.app.DialogFragment;

/**
 * Dialog of one audiobook's issues. ShopLinkHandler keeps a field of this type but opens audio
 * details through ResultDialog.
 */
public class AudioDetailDialog extends DialogFragment {
}
