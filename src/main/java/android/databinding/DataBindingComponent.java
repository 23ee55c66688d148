package android.databinding;

/**
 * The binding component that a data binding build would generate. The app's binding adapters
 * (net.evvotec.util.BindingAdapters) are all static, so it offers no adapter instances.
 */
public interface DataBindingComponent {
}
