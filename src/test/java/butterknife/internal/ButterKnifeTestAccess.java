package butterknife.internal;

/** Tests only: ButterKnife re-allows clicks by a post to the main looper of the test that clicked; each test starts allowed. */
public final class ButterKnifeTestAccess {

    private ButterKnifeTestAccess() {
    }

    public static void allowClicks() {
        DebouncingOnClickListener.enabled = true;
    }
}
