/*
 * Adapts View.OnClickListener to the Listener interface so one binding can serve many clickable
 * views: each instance stores a source id and passes it, with the clicked view, on every click.
 */
package android.databinding.generated.callback;

/**
 * The click listener that a data binding build would generate for a layout's click handlers: it
 * hands each click to its binding with the source id of the view's handler.
 */
public final class OnClickListener implements android.view.View.OnClickListener {

    /**
     * Both fields are set once in the constructor, so the id this instance reports never changes.
     */
    final Listener mListener;
    final int mSourceId;

    public OnClickListener(Listener listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public void onClick(android.view.View callbackArg_0) {
        mListener._internalCallbackOnClick(mSourceId, callbackArg_0);
    }

    public interface Listener {
        void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0);
    }
}
